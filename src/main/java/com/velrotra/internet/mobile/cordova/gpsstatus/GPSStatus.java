/*
 * Gives the web layer device location through four actions: check whether the GPS and network
 * providers are enabled, start updates from both, read the latest fix, and stop updates.
 * "startLocation" registers one listener per provider. Each listener writes its newest fix into a
 * field, and a countdown timer polls those fields to complete the call once a usable fix exists.
 * "getCurrentLocation" reads the same fields, so it returns data only between "startLocation" and
 * "endLocation". The listener fields also record which providers are registered.
 */
package com.velrotra.internet.mobile.cordova.gpsstatus;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSStatus extends CordovaPlugin {
    /**
     * Set in initialize; every action dereferences it, so execute relies on initialize having run
     * first.
     */
    private LocationManager locationManager;

    /**
     * Holds the newest fix from each provider, or null until one arrives or after endLocation
     * clears it. The listeners write these fields, and the timer and getCurrentLocation read them.
     */
    private Location currentGpsLocation;
    private LocationListener gpsLocationListener;
    private Location currentNetworkLocation;
    private LocationListener networkLocationListener;

    /**
     * Holds the context of the latest "startLocation" call. The timer reads this field when it
     * fires instead of capturing its own argument, so it answers whichever context was stored
     * last.
     */
    private CallbackContext callbackContext;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public boolean execute(String action,
                           JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

        if (action.equals("getGPSStatus")) {
            final JSONObject res = new JSONObject();
            // Reports whether each provider is switched on, not whether it has a fix; no listener
            // is needed for this.
            boolean gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            res.put("gps", gpsEnabled);

            boolean networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            res.put("network", networkEnabled);

            callbackContext.success(res);
            return true;
        }

        if (action.equals("startLocation")) {
            try {
                // If both listeners are already registered, the call succeeds immediately without
                // waiting for a fix.
                if (gpsLocationListener != null && networkLocationListener != null) {
                    callbackContext.success();
                } else {
                    final GPSStatus gpsStatus = this;

                    // Each provider is handled separately, so when only one listener exists only
                    // the other is created. The stale fix is cleared so the timer waits for a
                    // fresh one.
                    if (gpsLocationListener == null) {
                        currentGpsLocation = null;
                        gpsLocationListener = new LocationListener() {
                            public void onLocationChanged(Location location) {
                                gpsStatus.currentGpsLocation = location;
                            }

                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            public void onProviderEnabled(String provider) {
                            }

                            public void onProviderDisabled(String provider) {
                            }
                        };

                        // A minimum time of zero and a minimum distance of zero ask for every
                        // update the provider delivers.
                        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
                    }
                    if (networkLocationListener == null) {
                        currentNetworkLocation = null;
                        networkLocationListener = new LocationListener() {
                            public void onLocationChanged(Location location) {
                                gpsStatus.currentNetworkLocation = location;
                            }

                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            public void onProviderEnabled(String provider) {
                            }

                            public void onProviderDisabled(String provider) {
                            }
                        };
                        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
                    }

                    this.callbackContext = callbackContext;
                    // Waits up to 10 s; a network fix is only accepted during the last 2.5 s
                    new CountDownTimer(10000, 100) {
                        public void onTick(long millisUntilFinished) {
                            // Ticks arrive about every 100 ms. A GPS fix succeeds on any tick, but
                            // a network fix counts only once fewer than 2500 ms remain. For
                            // example, a network fix present with 3000 ms left waits until the
                            // tick near 2400 ms. Cancelling stops later ticks and onFinish, so
                            // success is sent only once.
                            if (gpsStatus.currentGpsLocation != null || (gpsStatus.currentNetworkLocation != null && millisUntilFinished < 2500)) {
                                gpsStatus.callbackContext.success();
                                this.cancel();
                            }
                        }

                        public void onFinish() {
                            // The timer ends in error only when neither provider produced a fix;
                            // a fix that arrived after the last tick succeeds.
                            if (gpsStatus.currentGpsLocation == null && gpsStatus.currentNetworkLocation == null) {
                                JSONObject res = new JSONObject();
                                try {
                                    // The error payload is a JSON object whose "code" is 3.
                                    res.put("code", 3);
                                } catch (JSONException e) {

                                }
                                gpsStatus.callbackContext.error(res);
                            } else {
                                gpsStatus.callbackContext.success();
                            }
                        }
                    }.start();
                }
            } catch (Exception exp) {
                Log.d("GPS", "Failed to start location: " + exp.getMessage());

                // On failure, the GPS listener, set before anything here can throw, is removed and
                // both listener references are dropped so the next "startLocation" attempts
                // registration again.
                this.locationManager.removeUpdates(gpsLocationListener);
                gpsLocationListener = null;
                networkLocationListener = null;
                this.callbackContext = null;

                // The error goes to the method's own argument, because the shared field was just
                // cleared.
                callbackContext.error(exp.getMessage());
            }
            return true;
        }

        if (action.equals("endLocation")) {
            // Each listener is removed only if registered, and its fix is dropped with it, so
            // getCurrentLocation fails until a new start produces a fix. Success is sent even when
            // nothing was registered.
            if (gpsLocationListener != null) {
                this.locationManager.removeUpdates(gpsLocationListener);
                gpsLocationListener = null;
                currentGpsLocation = null;
            }
            if (networkLocationListener != null) {
                this.locationManager.removeUpdates(networkLocationListener);
                networkLocationListener = null;
                currentNetworkLocation = null;
            }
            callbackContext.success();
            return true;
        }

        if (action.equals("getCurrentLocation")) {
            Location locationToSend;
            // A GPS fix is preferred; the network fix is used only when no GPS fix is held.
            if (currentGpsLocation != null) {
                locationToSend = currentGpsLocation;
            } else {
                locationToSend = currentNetworkLocation;
            }

            if (locationToSend != null) {
                JSONObject res = new JSONObject();

                // Latitude and longitude are in degrees; altitude and accuracy are in meters, as
                // the Location API returns them.
                res.put("latitude", locationToSend.getLatitude());
                res.put("longitude", locationToSend.getLongitude());
                res.put("altitude", locationToSend.getAltitude());
                res.put("accuracy", locationToSend.getAccuracy());

                callbackContext.success(res);
            } else {
                callbackContext.error("error : no current location");
            }
            return true;
        }

        // Unknown action names return false so Cordova reports them as invalid.
        return false;
    }

}
