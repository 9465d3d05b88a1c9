/*
 * Drives the CPICDevice plugin through PluginHost as the page's exec would, checking location
 * answers, device info, network state, GPS switches, the Wi-Fi SSID and the HTTP GET relay. Each
 * test gets a fresh host from setUp, with both location permissions granted, the GPS provider on
 * and a simulated fix. A location call is answered only once the geocoder inside the plugin's
 * mLocationClient holds an address, so locate issues the call first and fills the geocoder before
 * awaiting. The HTTP test stores a file on StandInServer, which is started once for the class, and
 * reads it back through the plugin.
 */
package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenrimex.cpichealth.util.Coatans;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/** H11 device information: location, device info, network, GPS, Wi-Fi and the GET proxy. */
@RunWith(RobolectricTestRunner.class)
public class PluginDeviceTest {
    /**
     * Made fresh by setUp for each test, and every exec and call goes through it.
     */
    private PluginHost host;
    /**
     * Kept so a test can turn the GPS provider off after setUp has turned it on.
     */
    private LocationManager lm;

    @BeforeClass
    public static void server() throws Exception {
        // Started once, before any host exists, so httpGetRequest has a server that accepts the
        // PUT and serves /files/.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        host = PluginHost.start();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // GPS on is the starting state that the first isGpsEnable and gpsEnable checks expect.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix at 31.2304, 121.4737 is the point that both location tests compare against
        // within 0.01 degrees; it is stamped with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Runs a location action, the device knowing the address of the fix. */
    private JSONObject locate(String action) throws Exception {
        // The call goes out before the geocoder has an address and is answered only when await
        // runs the main looper, so filling the geocoder afterwards still reaches it.
        CallbackContext cb = host.exec("CPICDevice", action);
        // Reads the plugin's private mLocationClient and then its geocoder field, so the address
        // is set on the very geocoder the plugin queries.
        Object client = field(host.plugin("CPICDevice"), "mLocationClient");
        // getLoactionInfo answers the address line as result, the sub-locality as district and the
        // sub-thoroughfare as streetNumber.
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("上海市");
        a.setLocality("上海市");
        a.setSubLocality("黄浦区");
        a.setThoroughfare("人民大道");
        a.setSubThoroughfare("200号");
        a.setAddressLine(0, "上海市黄浦区人民大道200号");
        shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(a));
        // Status must be OK, and the message must parse as a JSON object.
        PluginResult r = PluginHost.await(cb);
        assertEquals(Status.OK, r.getStatus());
        return new JSONObject(r.getMessage());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the name is not there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void offline() {
        // A null active network is how these tests model no connection: isNetwork then answers
        // false, and location actions report the disconnected message.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String dialogMessage() {
        // Reads the latest alert dialog of the test, so each check must come right after the call
        // that raises it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void locationAnswersTheAddressAndThePoint() throws Exception {
        JSONObject full = locate("getLoactionInfo");
        assertEquals("上海市黄浦区人民大道200号", full.getString("result"));
        assertEquals("黄浦区", full.getString("district"));
        assertEquals("200号", full.getString("streetNumber"));
        assertEquals(1, full.getInt("type"));
        // Points arrive as strings. The two actions convert the same fix differently: both
        // latitudes stay within 0.01 of 31.2304 yet differ by more than 0.001, so a shared
        // conversion fails the last assertion.
        double bdLat = Double.parseDouble(full.getJSONObject("point").getString("latitude"));

        JSONObject simple = locate("getSimpleLoactionInfo");
        // getSimpleLoactionInfo leaves result empty and sends no district, even though the
        // geocoder has an address.
        assertEquals("", simple.getString("result"));
        assertFalse(simple.has("district"));
        double gcjLat = Double.parseDouble(simple.getJSONObject("point").getString("latitude"));
        assertEquals(31.2304, gcjLat, 0.01);
        assertEquals(31.2304, bdLat, 0.01);
        assertNotEquals(bdLat, gcjLat, 0.001);
    }

    @Test
    public void aLocationAnswersItsOwnCallAfterALaterAction() throws Exception {
        // The location call is left open while isNetwork is made and answered; the later answer
        // must still reach this first callback.
        CallbackContext where = host.exec("CPICDevice", "getSimpleLoactionInfo");
        assertEquals("true", host.call(Status.OK, "CPICDevice", "isNetwork"));
        PluginResult r = PluginHost.await(where);
        // Null here means await's 10 second limit passed with no answer.
        assertNotNull("the location call is answered", r);
        assertEquals(31.2304, new JSONObject(r.getMessage()).getJSONObject("point").getDouble("latitude"), 0.01);
    }

    @Test
    public void locationRefusesWithoutAddressOrNetwork() throws Exception {
        // With no address in the geocoder, getLoactionInfo answers OK with the text false and
        // shows an alert rather than giving an ERROR status.
        assertEquals("false", host.call(Status.OK, "CPICDevice", "getLoactionInfo"));
        assertEquals("无法获取定位信息", dialogMessage());
        offline();
        assertEquals("false", host.call(Status.OK, "CPICDevice", "getLoactionInfo"));
        assertEquals("网络已断开", dialogMessage());
        // Offline, the simple action still answers a JSON object, with type 0 and the disconnected
        // message in result.
        JSONObject simple = new JSONObject(host.call(Status.OK, "CPICDevice", "getSimpleLoactionInfo"));
        assertEquals(0, simple.getInt("type"));
        assertEquals("网络已断开", simple.getString("result"));
        assertEquals("false", host.call(Status.OK, "CPICDevice", "isNetwork"));
    }

    @Test
    public void deviceInfoNetworkGpsAndWifi() throws Exception {
        // commit writes channelId and userId synchronously, so they are stored before
        // getDeviceInfo reads them.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("channelId", "ch1").putString("userId", "u1").commit();
        JSONObject info = new JSONObject(host.call(Status.OK, "CPICDevice", "getDeviceInfo"));
        assertEquals("ch1", info.getString("channelId"));
        assertEquals("u1", info.getString("userId"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals("Android" + Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals("healthapp", info.getString("from"));
        // Width and height from Coatans, joined by an asterisk.
        assertEquals(Coatans.DisplayWidth + "*" + Coatans.DisplayHeight, info.getString("screenResolution"));
        assertEquals("true", host.call(Status.OK, "CPICDevice", "isNetwork"));

        assertEquals("true", host.call(Status.OK, "CPICDevice", "isGpsEnable"));
        // An empty argument answers the last value set, not the provider state: after false it
        // answers false even though GPS is still on.
        assertEquals("true", host.call(Status.OK, "CPICDevice", "gpsEnable", "true"));
        assertEquals("true", host.call(Status.OK, "CPICDevice", "gpsEnable", ""));
        assertEquals("false", host.call(Status.OK, "CPICDevice", "gpsEnable", "false"));
        assertEquals("false", host.call(Status.OK, "CPICDevice", "gpsEnable", ""));
        // With the provider off, asking for true answers false and raises the GPS-not-enabled
        // dialog, and the empty query stays false.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("false", host.call(Status.OK, "CPICDevice", "isGpsEnable"));
        assertEquals("false", host.call(Status.OK, "CPICDevice", "gpsEnable", "true"));
        assertTrue(dialogMessage().startsWith("设备GPS未启用"));
        assertEquals("false", host.call(Status.OK, "CPICDevice", "gpsEnable", ""));

        WifiManager wifi = (WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("home");
        shadowOf(wifi).setConnectionInfo(connected);
        wifi.setWifiEnabled(true);
        // The answer wraps the SSID in double quotes.
        assertEquals("\"home\"", host.call(Status.OK, "CPICDevice", "getWifiSsid"));
        wifi.setWifiEnabled(false);
        // With Wi-Fi off the answer is empty, even though the connection info still names home.
        assertEquals("", host.call(Status.OK, "CPICDevice", "getWifiSsid"));
    }

    @Test
    public void httpGetRequestAnswersTheBodyOrTheError() throws Exception {
        // The base comes from the httpUrl entry of the config bundle and is resolved to the
        // server's /files/ path.
        String files = URI.create(ResourceBundle.getBundle("config").getString("httpUrl")).resolve("/files/").toString();
        // nanoTime makes the name new on each run, so a file from an earlier upload cannot satisfy
        // the read.
        String url = files + "notice-" + System.nanoTime() + ".txt";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("今日体检通知".getBytes(StandardCharsets.UTF_8));
        }
        // 201 shows the server stored the body before the plugin asks for it.
        assertEquals(201, put.getResponseCode());

        assertEquals("今日体检通知", host.call(Status.OK, "CPICDevice", "httpGetRequest", url));
        // A missing file and a URL with no scheme both give ERROR with the error text as message;
        // no protocol: none is the MalformedURLException text from java.net.URL.
        assertEquals("not found: /files/none.txt", host.call(Status.ERROR, "CPICDevice", "httpGetRequest", files + "none.txt"));
        assertEquals("no protocol: none", host.call(Status.ERROR, "CPICDevice", "httpGetRequest", "none"));
    }
}
