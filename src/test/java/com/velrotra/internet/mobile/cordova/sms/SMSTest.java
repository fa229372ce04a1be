/*
 * Checks that the SMS plugin's sendSMS action, given a number and a body, opens the messaging
 * composer through an ACTION_SENDTO intent in a new task, and that it fails when the body is
 * missing or the action name is unknown.
 */
package com.velrotra.internet.mobile.cordova.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrotra.mobile.application.android.CordovaHostExample;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSTest {
    private Activity activity;
    private CordovaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = CordovaHostExample.createPlugin("SMS", activity);
    }

    @Test
    public void sendSMSOpensComposer() throws Exception {
        CallbackContext callbackContext = new CallbackContext();
        // Args are [number, body]; this number holds a plus sign and spaces to show how it is
        // encoded.
        assertTrue(plugin.execute("sendSMS", new JSONArray("[\"+33 6 12 34 56 78\",\"Hello\"]"), callbackContext));
        assertTrue(callbackContext.isSuccess());

        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // The number is URL-encoded in the smsto: URI, "+" becoming %2B and each space %20, while
        // the body travels in the sms_body extra.
        assertEquals("smsto:%2B33%206%2012%2034%2056%2078", started.getDataString());
        assertEquals("Hello", started.getStringExtra("sms_body"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void missingBodyOrUnknownActionFails() throws Exception {
        CallbackContext callbackContext = new CallbackContext();
        // The return value is not checked here, only that the context finished with an error when
        // the second argument is missing.
        plugin.execute("sendSMS", new JSONArray("[\"+33 6 12 34 56 78\"]"), callbackContext);
        assertTrue(callbackContext.isFinished());
        assertFalse(callbackContext.isSuccess());

        assertFalse(plugin.execute("sendMMS", new JSONArray(), new CallbackContext()));
    }
}
