/*
 * Stand-in for the Baidu map SDK (served by no registry): what an overlay is made from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
