/*
 * Stand-in for ActiveAndroid's Model (served by no registry): the app's entities extend it and
 * use none of its storage.
 */
package com.external.activeandroid;

public class Model {
}
