// Stand-in for Apache Cordova's Android plugin API (see README): only the members these plugins call.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base class of a plugin. The host creates it, calls initialize once, then execute for each action
 * that the page asks for.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * Returns whether the action is known; the result reaches the page through callbackContext.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
