package com.valvovex.benefits.plugins;

import android.app.Activity;
import android.location.Location;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Locater extends CordovaPlugin {
	
	protected static Activity activity = null;
	
	/**
	 * Obtiene la última posición conocida del dispositivo grabada. 
	 * @param action : El nombre del método a llamar.
	 * @param callbackContext : El callback.
	 * @param args : Los argumentos.
	 */
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
	{
		activity = this.cordova.getActivity();
		
		// Reads the fix cached by LocationMonitor; it stays null until the GPS listener has
		// reported at least once.
		Location loc = LocationMonitor._instance.getLocation();
		
		// With no fix yet, neither success nor error is called.
		if(loc != null)
		{
			
			JSONObject obj = new JSONObject();
			try 
			{
				// Keys sit at the top level here, unlike Tracker, which nests them under "coords".
				obj.put("latitude", loc.getLatitude());
				obj.put("longitude", loc.getLongitude());
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				callbackContext.error("Error");
			}
			
			callbackContext.success(obj);
		}
		return true;
	}

}
