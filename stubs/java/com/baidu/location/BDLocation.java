/*
 * Stand-in for the Baidu location SDK (served by no registry): one position fix as LocationClient
 * reports it.
 */
package com.baidu.location;

public class BDLocation {
	double latitude, longitude;
	float radius;
	String city, cityCode;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
