/*
 * Stand-in for Baidu's OverlayManager helper (served by no registry): adds the overlays of
 * getOverlayOptions() to a BaiduMap and centres the map on their markers.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class OverlayManager {
	protected BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public abstract boolean onMarkerClick(Marker marker);

	public abstract boolean onPolylineClick(Polyline polyline);

	public final void addToMap() {
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions o : options) {
				mBaiduMap.addOverlay(o);
			}
		}
	}

	/** Centres on the bounding box of the markers, zoomed so that its larger side fits. */
	public void zoomToSpan() {
		List<OverlayOptions> options = getOverlayOptions();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		int n = 0;
		if (options != null) {
			for (OverlayOptions o : options) {
				LatLng p = o instanceof MarkerOptions ? ((MarkerOptions) o).getPosition() : null;
				if (p != null) {
					minLat = Math.min(minLat, p.latitude);
					maxLat = Math.max(maxLat, p.latitude);
					minLng = Math.min(minLng, p.longitude);
					maxLng = Math.max(maxLng, p.longitude);
					n++;
				}
			}
		}
		if (n == 0) {
			return;
		}
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		float zoom = span <= 0 ? 17F : (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2))));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}
}
