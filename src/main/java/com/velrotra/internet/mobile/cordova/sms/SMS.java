/*
 * Handles "sendSMS" by opening the device's messaging app with the recipient and message text
 * filled in. Success means the compose screen was launched, not that a message was sent.
 */
package com.velrotra.internet.mobile.cordova.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SMS extends CordovaPlugin {
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(final String action,
                           final JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        if (action.equals("sendSMS")) {
            // Reading the arguments and starting the activity run on the UI thread. execute
            // returns true before this work runs, so the result arrives asynchronously.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String numTel = "";
                    String body = "";
                    try {
                        // Both arguments must be strings at indexes 0 and 1. A missing index or a
                        // non-string value throws, and its message is returned as the error
                        // without launching anything.
                        numTel = (String) args.get(0);
                        body = (String) args.get(1);
                    }catch (Exception exp){
                        callbackContext.error(exp.getMessage());
                        return;
                    }

                    sendSMS(numTel,body);
                    callbackContext.success();
                }
            });
            return true;
        }
        return false;
    }

    public void sendSMS(String numTel, String body){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The number is URI-encoded so characters such as '+' or spaces survive inside the smsto:
        // URI.
        intent.setData(Uri.parse("smsto:" + Uri.encode(numTel)));
        intent.putExtra("sms_body", body);
        // The new-task flag is required because the activity is started from the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = this.cordova.getActivity().getApplicationContext();
        context.startActivity(intent);
    }
}
