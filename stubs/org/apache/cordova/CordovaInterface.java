/* Stand-in for Cordova 3's org.apache.cordova.CordovaInterface: what a plugin may ask of its host activity. */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    /** Starts an activity whose result goes to command.onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** The plugin that receives the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** A message posted to every plugin (page events); the activity sees it last. */
    Object onMessage(String id, Object data);

    /** Threads for plugin work off the main thread. */
    ExecutorService getThreadPool();
}
