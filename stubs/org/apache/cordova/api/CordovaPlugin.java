/*
 * Stand-in for Apache Cordova 2.x's CordovaPlugin, which no registry serves: a plugin that the
 * web page calls by its service name through DroidGap's bridge.
 */
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class CordovaPlugin
{
	/** The activity that hosts the plugin; DroidGap sets it when it creates the plugin. */
	public CordovaInterface cordova;

	/**
	 * Abstract here; Cordova's returns false by default and may throw JSONException.
	 */
	public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext);
}
