/*
 * Runs EstarApplication's location start and stop against Robolectric's location manager and
 * geocoder. Permissions, a reverse-geocoded address and a GPS fix are set first, and initLocal
 * then publishes converted coordinates, a location type and the address preference. Fixes are
 * picked up on a three-second cycle driven by the main looper, and a zero fix changes the type but
 * keeps the coordinates. After stopLocal no further fix is applied.
 */
package cn.com.fenrimex.estar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;

/** C14: EstarApplication.initLocal/stopLocal over the location stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CoreLocationTest {

    /**
     * Builds a fix with the provider, coordinates and timestamp that the location client reads
     * from the last known location.
     */
    private static Location fix(String provider, double lat, double lon, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        return l;
    }

    @Test
    public void fixesEveryThreeSecondsUntilStopped() throws Exception {
        EstarApplication app = (EstarApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        // The client's geocoder is reached through its private "geocoder" field so the shadow can
        // be given the address to return.
        Field f = app.mLocationClient.getClass().getDeclaredField("geocoder");
        f.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道200号");
        ((ShadowGeocoder) Shadow.extract((Geocoder) f.get(app.mLocationClient)))
                .setFromLocation(Arrays.asList(address));
        long now = System.currentTimeMillis();
        // Only a GPS fix exists when initLocal runs, so the first reading comes from GPS.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737, now));

        app.initLocal();
        shadowOf(Looper.getMainLooper()).idle();

        // bd09ll: moved from the device's WGS84 by the usual few hundred metres
        double lon = Double.parseDouble(EstarApplication.longitude);
        double lat = Double.parseDouble(EstarApplication.latitude);
        // Published coordinates are shifted from the device fix: longitude by about +0.0110 and
        // latitude by about +0.0040, each within 0.003.
        assertEquals(121.4737 + 0.0110, lon, 0.003);
        assertEquals(31.2304 + 0.0040, lat, 0.003);
        assertEquals("61", app.locType);
        assertEquals("上海市黄浦区人民大道200号", new SharedPreferencesUtil(app).getAttribute("address"));

        // three seconds later a zero network fix: coordinates kept, locType follows
        String keptLon = EstarApplication.longitude;
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 0, 0, now + 1000));
        // 2900 ms of looper time is just short of the three-second cycle, so the type still shows
        // the GPS reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("61", app.locType);
        // The last 100 ms completes three seconds, and the network fix is taken: the type changes
        // while the zero coordinates are not published.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("161", app.locType);
        assertEquals(keptLon, EstarApplication.longitude);

        // after stopLocal no more fixes arrive
        app.stopLocal();
        // A non-zero fix set after stopLocal, with ten seconds of looper time run, must leave the
        // published longitude unchanged.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.0, 120.0, now + 2000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(keptLon, EstarApplication.longitude);
        assertNotEquals("", EstarApplication.latitude);
    }
}
