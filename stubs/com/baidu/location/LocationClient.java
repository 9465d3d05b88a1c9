/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which is not on Maven
 * Central. It works over Android's own LocationManager (GPS and network providers) and Geocoder
 * (for the address): start() listens to the providers and delivers a BDLocation to the registered
 * listeners at once and then every scan span; requestLocation() delivers one more fix while
 * started; stop() ends both. Coordinates are turned from the device's WGS84 into the option's
 * coordinate type (gcj02, bd09ll). Fixes are delivered on the thread that called start().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final LocationManager manager;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private Handler handler;
    private boolean started;
    private Location latest;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private final Runnable once = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
                        updates, looper);
            } catch (RuntimeException e) {
                // no permission or no such provider: the last known fixes are used alone
            }
        }
        handler.post(tick);
    }

    /** Asks for one more fix; 0 when it will come, 1 when the client is not started (as the SDK). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(once);
        return 0;
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(once);
        manager.removeUpdates(updates);
    }

    private String[] providers() {
        return option.openGps
                ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER };
    }

    private void deliver() {
        if (!started) {
            return;
        }
        BDLocation fix = fix();
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }

    private BDLocation fix() {
        Location best = latest;
        for (String provider : providers()) {
            try {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (RuntimeException e) {
                // no permission or no such provider
            }
        }
        BDLocation loc = new BDLocation();
        if (best == null) {
            // With no fix the latitude and longitude stay 0.0 here, while the Baidu SDK reports
            // 4.9E-324 for both when it fails to locate.
            return loc;
        }
        loc.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        double[] p = convert(best.getLatitude(), best.getLongitude(), option.coorType);
        loc.latitude = p[0];
        loc.longitude = p[1];
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = geocoder.getFromLocation(best.getLatitude(),
                        best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    loc.province = a.getAdminArea();
                    loc.city = a.getLocality();
                    loc.district = a.getSubLocality();
                    loc.street = a.getThoroughfare();
                    loc.streetNumber = a.getSubThoroughfare();
                    loc.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
                            : join(loc.province, loc.city, loc.district, loc.street,
                                    loc.streetNumber);
                }
            } catch (Exception e) {
                // no address this time
            }
        }
        return loc;
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            if (s != null) {
                sb.append(s);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    // ---- WGS84 -> GCJ-02 -> BD-09 (the published conversion formulas) ----

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    static double[] convert(double lat, double lon, String coorType) {
        if (!"gcj02".equalsIgnoreCase(coorType) && !"bd09ll".equalsIgnoreCase(coorType)
                && !"bd09".equalsIgnoreCase(coorType) || outsideChina(lat, lon)) {
            return new double[] { lat, lon };
        }
        double[] g = toGcj02(lat, lon);
        if ("gcj02".equalsIgnoreCase(coorType)) {
            return g;
        }
        // A coorType of "bd09" gets the same bd09ll degrees here, whereas the Baidu SDK gives
        // Baidu Mercator metres for "bd09".
        double x = g[1], y = g[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
    }

    /** The offsets apply inside China only; elsewhere every type keeps the device's values. */
    private static boolean outsideChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] toGcj02(double lat, double lon) {
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLon += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLon += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLon += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] { lat + dLat, lon + dLon };
    }
}
