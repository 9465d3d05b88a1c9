/* Stand-in for Cordova 3's org.apache.cordova.CordovaPlugin: the base of a native plugin named in res/xml/config.xml. */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public String id;
    public CordovaWebView webView;
    public CordovaInterface cordova;

    /** Called once, when the web view creates the plugin. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Runs action; false means the action is unknown. Results go through callbackContext. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** The result of an activity started by cordova.startActivityForResult(this, ...). */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** A message posted through the web view: onPageStarted, onPageFinished, onReceivedError, onProgressChanged. */
    public Object onMessage(String id, Object data) {
        return null;
    }

    public void onDestroy() {
    }
}
