// Plain stand-in for the Baidu Map SDK (a map renderer, not rebuilt): makes marker icons without loading them.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
