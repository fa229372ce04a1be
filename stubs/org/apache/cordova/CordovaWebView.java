// Stand-in for Apache Cordova's Android plugin API (see README): only the members these plugins call.
package org.apache.cordova;

/**
 * The web view that runs the page; the plugins here only hand it on.
 */
public interface CordovaWebView {
}
