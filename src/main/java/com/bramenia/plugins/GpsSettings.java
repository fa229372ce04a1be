/*
 * Opens the system location-settings screen when the web layer calls "launch", then reports
 * success at once, without waiting for or checking any change the user makes.
 */
package com.bramenia.plugins;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GpsSettings extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean ok = false;
        if (action.equals("launch")) {
            ok = true;
            this.launchGpsSettings();
            callbackContext.success();
        }
        // Any other action returns false, which Cordova reports to the caller as an invalid
        // action.
        return ok;
    }
	
	
	public void launchGpsSettings(){
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The activity is started from the application context rather than an activity, so Android
        // requires the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Context context = this.cordova.getActivity().getApplicationContext();
        context.startActivity(intent);
	}
}
