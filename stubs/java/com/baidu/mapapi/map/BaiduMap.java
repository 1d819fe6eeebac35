// Plain stand-in for the Baidu Map SDK (a map renderer, not rebuilt): takes overlays and map status updates and keeps the centre and zoom it is given.
package com.baidu.mapapi.map;

public class BaiduMap {
    BaiduMap() {
    }

    public void addOverlay(OverlayOptions options) {
    }

    private MapStatus status = new MapStatus(null, 12);

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /** Keeps the new centre and zoom (an update holds one or the other). */
    public void setMapStatus(MapStatusUpdate update) {
        status = new MapStatus(update.target != null ? update.target : status.target, update.zoom != 0 ? update.zoom : status.zoom);
    }

    public MapStatus getMapStatus() {
        return status;
    }
}
