/*
 * Stand-in for the Baidu map SDK (served by no registry): a plain View holding one BaiduMap,
 * which keeps the overlays it is given; nothing is drawn.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	/** The SDK frees the map's native resources here; this view holds none. */
	public void onDestroy() {
	}
}
