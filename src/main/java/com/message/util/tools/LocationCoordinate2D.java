/*
 * Holds a point as latitude and longitude doubles; the constructor takes latitude first.
 */
package com.message.util.tools;

public class LocationCoordinate2D {

    public double latitude; // 纬度
    public double longitude; // 经度
    public LocationCoordinate2D(double lati,double longi){
        latitude=lati;
        longitude=longi;

    }
}
