/*
 * Stand-in for Cordova 3's org.apache.cordova.PluginManager: creates every plugin named in
 * res/xml/config.xml (<feature name="Service"><param name="android-package" value="class"/>),
 * initializes it, sends exec calls to the named plugin and posts page messages to all of them.
 */
package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private final CordovaWebView app;
    private final CordovaInterface ctx;

    public PluginManager(CordovaWebView app, CordovaInterface ctx) {
        this.app = app;
        this.ctx = ctx;
    }

    /** Reads config.xml and creates and initializes each plugin, in the order of the file. */
    public void init() {
        int id = ctx.getActivity().getResources().getIdentifier("config", "xml", ctx.getActivity().getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = ctx.getActivity().getResources().getXml(id);
        try {
            String service = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    add(service, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "config.xml cannot be read", ex);
        } finally {
            xml.close();
        }
    }

    private void add(String service, String className) {
        try {
            CordovaPlugin plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            plugin.id = service;
            plugins.put(service, plugin);
            plugin.initialize(ctx, app);
        } catch (Exception | LinkageError ex) {
            Log.e(TAG, "plugin " + service + " (" + className + ") cannot be created", ex);
        }
    }

    public CordovaPlugin getPlugin(String service) {
        return plugins.get(service);
    }

    /** A call from the page: runs action of the plugin named service; the answer goes through callbackContext. */
    public void exec(String service, String action, JSONArray args, CallbackContext callbackContext) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    /** Posts a message to each plugin, then to the activity; the first non-null answer is returned. */
    public Object postMessage(String id, Object data) {
        Object answer = null;
        for (CordovaPlugin plugin : plugins.values()) {
            Object o = plugin.onMessage(id, data);
            if (answer == null) answer = o;
        }
        Object o = ctx.onMessage(id, data);
        return answer != null ? answer : o;
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
