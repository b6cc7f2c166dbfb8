/*
 * Stand-in for the Baidu map SDK (served by no registry): a line on a BaiduMap (only named by
 * OverlayManager's callbacks).
 */
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
	Polyline() {
	}
}
