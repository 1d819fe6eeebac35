// Plain stand-in for the Baidu Location SDK (a device service, not rebuilt): the callback LocationClient delivers fixes to.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
