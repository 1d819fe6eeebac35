// Plain stand-in for the Baidu Map SDK (a map renderer, not rebuilt): a (never delivered) forward geocode result.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
