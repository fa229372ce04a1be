/*
 * Exercises the GPSStatus plugin against Robolectric's simulated location manager, with the GPS
 * and network providers both enabled at the start of each test. Tests send actions through
 * execute, which asserts each action is known, push fixes with fix, and move the main looper's
 * clock with idle, so timed results are checked at exact millisecond points. Together they pin
 * down the provider status report, how startLocation ends on a GPS fix, on a late network fix or
 * on a 10 s timeout, the cleanup after a failed registration, and what getCurrentLocation returns
 * before, during and after tracking.
 */
package com.velrotra.internet.mobile.cordova.gpsstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.velrotra.mobile.application.android.CordovaHostExample;

import java.time.Duration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSStatusTest {
    /**
     * Shadow of the activity's location manager, rebuilt in setUp for each test; tests use it to
     * switch providers, inject fixes and inspect registered listeners.
     */
    private ShadowLocationManager locationManager;
    private CordovaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        plugin = CordovaHostExample.createPlugin("GPSStatus", activity);
    }

    /**
     * Asserts that execute returned true and hands back the context, so the caller can check a
     * result that may arrive later.
     */
    private CallbackContext execute(String action) throws Exception {
        CallbackContext callbackContext = new CallbackContext();
        assertTrue(plugin.execute(action, new JSONArray(), callbackContext));
        return callbackContext;
    }

    /**
     * Only the latitude varies between calls, which lets tests tell a GPS fix (48.85) from a
     * network fix (1); longitude, altitude and accuracy stay at 2.35, 35 and 5.
     */
    private void fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setAltitude(35);
        location.setAccuracy(5);
        locationManager.simulateLocation(location);
        // The fix reaches the listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock and runs the delayed callbacks due in that span; timing
     * tests add these up, e.g. 9900 + 100 = 10000 ms.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void getGPSStatusFollowsProviders() throws Exception {
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The status is a JSON object with one boolean per provider, read at the time of the call.
        assertEquals("{\"gps\":true,\"network\":false}", execute("getGPSStatus").getMessage());

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("{\"gps\":false,\"network\":true}", execute("getGPSStatus").getMessage());
    }

    @Test
    public void startLocationSucceedsOnGpsFix() throws Exception {
        CallbackContext started = execute("startLocation");
        fix(LocationManager.GPS_PROVIDER, 48.85);
        // After a GPS fix, 100 ms of looper time is enough for startLocation to report success.
        idle(100);
        assertTrue(started.isSuccess());

        // getCurrentLocation returns the fix's latitude, longitude, altitude and accuracy
        // unchanged.
        JSONObject location = new JSONObject(execute("getCurrentLocation").getMessage());
        assertEquals(48.85, location.getDouble("latitude"), 0);
        assertEquals(2.35, location.getDouble("longitude"), 0);
        assertEquals(35, location.getDouble("altitude"), 0);
        assertEquals(5, location.getDouble("accuracy"), 0);

        // Both listeners run, so a second start succeeds at once.
        assertTrue(execute("startLocation").isSuccess());
    }

    @Test
    public void startLocationTakesNetworkFixOnlyInLastSeconds() throws Exception {
        CallbackContext started = execute("startLocation");
        fix(LocationManager.NETWORK_PROVIDER, 1);
        // The network fix arrives at about 0 ms, yet the call is still open at 7400 ms and done by
        // 7600 ms, so a network fix only ends the wait late in it.
        idle(7400);
        assertFalse(started.isFinished());
        idle(200);
        assertTrue(started.isSuccess());
    }

    @Test
    public void startLocationWithoutFixTimesOut() throws Exception {
        CallbackContext started = execute("startLocation");
        // With no fix at all, the call stays open through 9900 ms and fails at 10000 ms with code
        // 3 in a JSON object.
        idle(9900);
        assertFalse(started.isFinished());
        idle(100);
        assertFalse(started.isSuccess());
        assertEquals("{\"code\":3}", started.getMessage());
    }

    /** A device without a network provider: registering for it throws. */
    @Implements(LocationManager.class)
    public static class ShadowLocationManagerWithoutNetwork extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // Only the network provider is refused; every other provider registers through the
            // normal shadow.
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                throw new IllegalArgumentException("provider doesn't exist: " + provider);
            }
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    /**
     * The custom shadow replaces LocationManager's for this test only, so startLocation's network
     * registration throws.
     */
    @Test
    @Config(shadows = ShadowLocationManagerWithoutNetwork.class)
    public void failedStartLocationRemovesGpsListener() throws Exception {
        CallbackContext started = execute("startLocation");
        assertFalse(started.isSuccess());
        // The exception's message reaches the page unchanged as the error.
        assertEquals("provider doesn't exist: network", started.getMessage());
        // No listener may stay registered after the failure, so the later GPS fix updates nothing
        // and getCurrentLocation still fails.
        assertTrue(locationManager.getRequestLocationUpdateListeners().isEmpty());

        fix(LocationManager.GPS_PROVIDER, 48.85);
        assertFalse(execute("getCurrentLocation").isSuccess());
    }

    @Test
    public void getCurrentLocationPrefersGpsAndErrorsAfterEnd() throws Exception {
        CallbackContext none = execute("getCurrentLocation");
        assertFalse(none.isSuccess());
        // Before any startLocation there is no stored location, and the error carries this fixed
        // text.
        assertEquals("error : no current location", none.getMessage());

        execute("startLocation");
        fix(LocationManager.NETWORK_PROVIDER, 1);
        assertEquals(1, new JSONObject(execute("getCurrentLocation").getMessage()).getDouble("latitude"), 0);
        // A GPS fix arriving after the network fix replaces it in getCurrentLocation's answer.
        fix(LocationManager.GPS_PROVIDER, 48.85);
        assertEquals(48.85, new JSONObject(execute("getCurrentLocation").getMessage()).getDouble("latitude"), 0);

        // After endLocation the stored location is gone, and "getLocation" is not a known action
        // name.
        assertTrue(execute("endLocation").isSuccess());
        assertFalse(execute("getCurrentLocation").isSuccess());
        assertFalse(plugin.execute("getLocation", new JSONArray(), new CallbackContext()));
    }
}
