/*
 * Stand-in for the Baidu map SDK (served by no registry): the great-circle distance in metres
 * (haversine, earth radius 6378137 m).
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	public static double getDistance(LatLng p1, LatLng p2) {
		double la1 = Math.toRadians(p1.latitude), la2 = Math.toRadians(p2.latitude);
		double dLat = la2 - la1, dLng = Math.toRadians(p2.longitude - p1.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
