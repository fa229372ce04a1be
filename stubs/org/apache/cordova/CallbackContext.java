// Stand-in for Apache Cordova's Android plugin API (see README): only the members these plugins call.
package org.apache.cordova;

import org.json.JSONObject;

/**
 * Carries one action's result back to the page. The first result sent is the one the page gets;
 * later ones are dropped.
 */
public class CallbackContext {
    private boolean finished;
    private boolean success;
    private String message;

    public void success() {
        send(true, null);
    }

    public void success(JSONObject message) {
        send(true, message.toString());
    }

    public void error(String message) {
        send(false, message);
    }

    public void error(JSONObject message) {
        send(false, message.toString());
    }

    private synchronized void send(boolean success, String message) {
        // A later result is dropped silently here, whereas Cordova also logs a warning.
        if (finished) {
            return;
        }
        this.finished = true;
        this.success = success;
        this.message = message;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public synchronized boolean isSuccess() {
        return success;
    }

    public synchronized String getMessage() {
        return message;
    }
}
