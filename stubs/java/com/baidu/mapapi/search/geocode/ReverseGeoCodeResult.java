// Plain stand-in for the Baidu Map SDK (a map renderer, not rebuilt): an empty reverse geocode result (no address found).
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    public String getAddress() {
        return "";
    }
}
