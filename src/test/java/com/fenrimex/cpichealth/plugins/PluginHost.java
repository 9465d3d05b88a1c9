package com.fenrimex.cpichealth.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import belletec.libraries.LibCordovaHandler;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** A Cordova host with the plugins of res/xml/config.xml; calls reach them as the page's exec does. */
public class PluginHost extends CordovaActivity {

    public static PluginHost start() {
        LibCordovaHandler.setLibCordovaInterface(null);
        PluginHost host = Robolectric.buildActivity(PluginHost.class).setup().get();
        host.init();
        return host;
    }

    public CordovaPlugin plugin(String service) {
        return appView.pluginManager.getPlugin(service);
    }

    /** exec(service, action, [args]) with a fresh callback. */
    public CallbackContext exec(String service, String action, Object... args) {
        return exec(appView, service, action, args);
    }

    /** exec on another host's page, such as MainActivity's. */
    public static CallbackContext exec(CordovaWebView web, String service, String action, Object... args) {
        CallbackContext cb = new CallbackContext(service + "." + action, web);
        web.pluginManager.exec(service, action, new JSONArray(Arrays.asList(args)), cb);
        return cb;
    }

    /** Runs the main looper until the call has its answer (up to 10 s); null when none came. */
    public static PluginResult await(CallbackContext cb) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (cb.getResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            cb.awaitResult(10);
        }
        return cb.getResult();
    }

    /** The answer once the main looper has run what is due; for calls that answer nothing. */
    public static PluginResult now(CallbackContext cb) {
        shadowOf(Looper.getMainLooper()).idle();
        return cb.getResult();
    }

    /** exec and wait for the answer's message; the status must be the one expected. */
    public String call(PluginResult.Status status, String service, String action, Object... args) throws InterruptedException {
        PluginResult r = await(exec(service, action, args));
        if (r == null || r.getStatus() != status) {
            throw new AssertionError(service + "." + action + " answered " + r + ", expected " + status);
        }
        return r.getMessage();
    }
}
