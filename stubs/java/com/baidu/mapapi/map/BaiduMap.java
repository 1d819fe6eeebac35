// Plain stand-in for the Baidu Map SDK (a map renderer, not rebuilt): takes overlays and map status updates and draws nothing.
package com.baidu.mapapi.map;

public class BaiduMap {
    BaiduMap() {
    }

    public void addOverlay(OverlayOptions options) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }
}
