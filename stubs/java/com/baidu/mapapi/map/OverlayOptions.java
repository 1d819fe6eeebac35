// Plain stand-in for the Baidu Map SDK (a map renderer, not rebuilt): an overlay description.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
