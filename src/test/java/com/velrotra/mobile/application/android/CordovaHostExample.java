package com.velrotra.mobile.application.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the host's part: finds a service's class in config.xml, creates and initializes it, runs
 * each action and prints its result. Runs only when named, e.g.
 * mvn -q test -Dtest=CordovaHostExample -Dservice=SMS -Daction=sendSMS -Dargs='["+33 6 12 34 56 78","Hello"]'
 * -Dlocation=gps:48.85,2.35 (or network:...) stands in for the device: that provider is on, and
 * that fix arrives right after each action.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHostExample {
    /**
     * This path is relative, so it is resolved against the working directory, which must be the
     * project root.
     */
    private static final File CONFIG = new File("src/main/res/xml/config.xml");

    /**
     * Creates the plugin that config.xml registers under the service name and initializes it with
     * the given activity, as the host does.
     */
    public static CordovaPlugin createPlugin(String service, final Activity activity) throws Exception {
        // The first feature whose name matches wins; any later duplicates are ignored.
        NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(CONFIG).getElementsByTagName("feature");
        for (int i = 0; i < features.getLength(); i++) {
            Element feature = (Element) features.item(i);
            if (feature.getAttribute("name").equals(service)) {
                // Only the first param is read, and its value is taken as the class name. A
                // feature with no param fails with a NullPointerException.
                Element param = (Element) feature.getElementsByTagName("param").item(0);
                // The class needs a no-argument constructor.
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(param.getAttribute("value")).getDeclaredConstructor().newInstance();
                // A lambda fits because CordovaInterface has one method. The web view is null.
                plugin.initialize(() -> activity, null);
                return plugin;
            }
        }
        // This also happens when -Dservice is not set.
        throw new IllegalArgumentException("no feature " + service + " in " + CONFIG);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        Location fix = null;
        // "gps:48.85,2.35" splits into ["gps","48.85","2.35"]. Anything else, including no
        // property (which gives [""]), enables no provider and sends no fix.
        String[] location = System.getProperty("location", "").split("[:,]");
        if (location.length == 3) {
            locationManager.setProviderEnabled(location[0], true);
            fix = new Location(location[0]);
            fix.setLatitude(Double.parseDouble(location[1]));
            fix.setLongitude(Double.parseDouble(location[2]));
        }

        CordovaPlugin plugin = createPlugin(System.getProperty("service"), activity);
        // The actions run in order on one plugin instance, so state carries over, as in
        // startLocation,getCurrentLocation. The same args go to every action.
        for (String action : System.getProperty("action").split(",")) {
            CallbackContext callbackContext = new CallbackContext();
            boolean valid = plugin.execute(action, new JSONArray(System.getProperty("args", "[]")), callbackContext);
            // The fix is sent after execute, so a listener registered by the action receives it
            // once the looper runs.
            if (fix != null) {
                locationManager.simulateLocation(fix);
            }
            // At most the 10 s that GPSStatus waits for a fix.
            for (int waited = 0; valid && !callbackContext.isFinished() && waited < 10000; waited += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            String result = "invalid action";
            if (valid) {
                result = !callbackContext.isFinished() ? "no result" : callbackContext.isSuccess() ? "success" : "error";
                if (callbackContext.getMessage() != null) {
                    result += " " + callbackContext.getMessage();
                }
            }
            // This takes one started intent off the queue; if an action starts more, the rest show
            // up after later actions.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            System.out.println(action + ": " + result + (started == null ? "" : " " + started.toUri(0)));
        }
    }
}
