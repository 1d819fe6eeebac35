// Plain stand-in for the Baidu Map SDK (a map renderer, not rebuilt): a marker icon (only its resource id is kept).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
