/*
 * Cordova plugin whose "exit" action ends the process with System.exit(0); any other action sends
 * an error to the callback.
 */
package com.valvovex.benefits.plugins;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;

public class Exit extends CordovaPlugin {
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
	{
		// Ve al método correspondiente
		if(action.equals("exit"))
			System.exit(0);
		
		else 
			callbackContext.error("Invalid action called");
		
		return true;
	}
	
}
