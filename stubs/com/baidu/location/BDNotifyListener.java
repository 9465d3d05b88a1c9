/*
 * Stand-in for the Baidu location SDK's BDNotifyListener (com.baidu.location): the callback for
 * "arrived near a point" notices. Only the overridable onNotify is used by the app, and nothing
 * registers one, so the stand-in holds just that hook.
 */
package com.baidu.location;

public class BDNotifyListener {

    /** Called with the fix and its distance in metres from the watched point. */
    public void onNotify(BDLocation location, float distance) {
    }
}
