/*
 * Immutable value object: the address and coordinates are fixed in the constructor and only read
 * afterwards, and unlike LOCATION the latitude and longitude stay strings.
 */
package com.talralio.bubudao.event;

/**
 * 定位完成事件：地址与经纬度
 */
public class OnLocationEvent {
    private String address;
    private String lat;
    private String lng;

    public OnLocationEvent(String address, String lat, String lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
