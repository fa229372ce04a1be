/*
 * Checks that the GpsSettings plugin, built from config.xml the way the host builds it, answers
 * "launch" by opening the system location settings screen in a new task, and rejects other action
 * names.
 */
package com.bramenia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.velrotra.mobile.application.android.CordovaHostExample;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsSettingsTest {
    @Test
    public void launchOpensLocationSettings() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaPlugin plugin = CordovaHostExample.createPlugin("GpsSettings", activity);

        // True means the action is known; the started screen is then read back from the
        // application's record of started activities.
        assertTrue(plugin.execute("launch", new JSONArray(), new CallbackContext()));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // Compares the whole flag set, so NEW_TASK must be the only flag on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // An unknown action name makes execute return false.
        assertFalse(plugin.execute("open", new JSONArray(), new CallbackContext()));
    }
}
