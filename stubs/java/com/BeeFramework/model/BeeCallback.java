/*
 * Stand-in for BeeFramework's BeeCallback (served by no registry): the callback type the models
 * subclass for each call.
 */
package com.BeeFramework.model;

import com.external.androidquery.callback.AjaxCallback;

public class BeeCallback<T> extends AjaxCallback<T> {
}
