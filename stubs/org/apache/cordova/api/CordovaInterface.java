/*
 * Stand-in for Apache Cordova 2.x's CordovaInterface, which no registry serves: what a plugin
 * reaches of the activity that hosts it.
 */
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface
{
	/**
	 * Only getActivity here; Cordova's interface declares more.
	 */
	Activity getActivity();
}
