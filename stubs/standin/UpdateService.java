/*
 * Stand-in for the app's update service: /app/update answers the newest version
 * (lastestVersionNo) and where to get it (downloadUrl, beside the update URL); the download path
 * serves the APK file. Both come from the settings (updateVersionNo, updateApk) and can be
 * changed while the server runs, as a new release would.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ResourceBundle;

public class UpdateService implements HttpHandler {
    private static final ResourceBundle SETTINGS = ResourceBundle.getBundle("config");
    private static final String APK_NAME = "cpicjkglapp.apk";

    /** The version the service offers. */
    public static volatile String lastestVersionNo = SETTINGS.getString("updateVersionNo");
    /** The APK file it serves for that version. */
    public static volatile File apk = new File(SETTINGS.getString("updateApk"));

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        URI update = URI.create(SETTINGS.getString("updateUrl"));
        if (path.equals(update.getPath())) {
            StandInServer.body(ex);
            JsonObject answer = new JsonObject();
            answer.addProperty("lastestVersionNo", lastestVersionNo);
            answer.addProperty("downloadUrl", update.resolve("download/" + APK_NAME).toString());
            StandInServer.reply(ex, answer.toString());
        } else if (path.equals(update.resolve("download/" + APK_NAME).getPath()) && apk.isFile()) {
            StandInServer.reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        } else {
            StandInServer.reply(ex, 404, "text/plain", "not found".getBytes());
        }
    }
}
