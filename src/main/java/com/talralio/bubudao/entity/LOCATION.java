/*
 * Mutable bean pairing an address string with latitude and longitude doubles; until the setters
 * run they read as null, 0.0 and 0.0.
 */
package com.talralio.bubudao.entity;

//保存的常用地址
public class LOCATION {
	private String address;
	private double lat;
	private double lng;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
