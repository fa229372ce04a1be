// Stand-in for Apache Cordova's Android plugin API (see README): only the members these plugins call.
package org.apache.cordova;

import android.app.Activity;

/**
 * What the host hands to a plugin: the activity that shows the web page.
 */
public interface CordovaInterface {
    Activity getActivity();
}
