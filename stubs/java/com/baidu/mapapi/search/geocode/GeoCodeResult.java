/*
 * Stand-in for the Baidu search SDK (served by no registry): a geocode answer; it carries the
 * asked address only (no point is looked up).
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
	private final String address;

	GeoCodeResult(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
