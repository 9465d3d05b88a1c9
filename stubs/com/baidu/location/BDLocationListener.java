/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which is not on
 * Maven Central: the callback a LocationClient calls with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
