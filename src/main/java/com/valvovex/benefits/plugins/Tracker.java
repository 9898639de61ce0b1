package com.valvovex.benefits.plugins;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.Calendar;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Este plugin obtiene la localización del dispositivo a nivel nativo.</p>
 * <p>Devuelve la última localización conocida si tiene menos de 30 minutos; en otro caso no devuelve nada.</p>
 *
 */
public class Tracker extends CordovaPlugin {

	/**
	 * 30 minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
	 */
	final static int THIRTYMIN = 1000 * 60 * 30;
	
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "SINGLE_LOCATION_UPDATE_ACTION";
	
	protected static Activity activity = null;
	
	/**
	 * Obtiene la última posición conocida del dispositivo grabada. Si esta posición
	 * tiene más de 30 minutos, o no hay proveedor ni posición conocida, no hace nada.
	 * @param action : El nombre del método a llamar.
	 * @param callbackContext : El callback.
	 * @param args : Los argumentos.
	 */
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
	{
		activity = this.cordova.getActivity();
		
		int diffInMs = 0; //Por defecto diferencia de tiempo de cero.
		// With no argument, or a non-integer one, diffInMs stays 0.
		if(args.length() > 0)
		{
			// Se obtiene en argumento
			try 
			{
				diffInMs = args.getInt(0); //Diferencia en milisegundos entre momento actual y momento de la última localización posible
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
    	
		LocationManager locationManager;
	    String provider;
		
	    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	    boolean gps_en = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    boolean net_en = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	   
	    provider = null;
	    // Network is preferred over GPS when both are enabled.
	    if (net_en) {
	      provider = LocationManager.NETWORK_PROVIDER;
	      Log.e("Tracker", "Using network location provider");
	    } else if (gps_en) {
	      provider = LocationManager.GPS_PROVIDER;
	      Log.e("Tracker", "Using gps location provider");
	    } else {
	      Log.e("Tracker", "No provider available!");
	    }
	    
	    // Returns without touching the callback, so the caller gets no response when no provider
	    // is enabled or no fix is cached.
	    if (provider == null)
	      return true;
	    
	    Location location = locationManager.getLastKnownLocation(provider);
	    if (location == null)
	      return true;
	    // Epoch milliseconds, the same scale as now below.
	    final long t = location.getTime(); //Momento en millisegundos desde 1 de enero de 1970.
	    
	    // Obtenemos la hora actual
	    Calendar c = Calendar.getInstance(); 
	    final long now = c.getTimeInMillis();
	    
	    // A fix exactly 1,800,000 ms old is still returned; anything older returns nothing, while
	    // a fix time ahead of now gives a negative difference and passes.
	    Log.e("Tracker", "Current time: " + now + ", location time: " + t);
	    
	    
	    // Determina si la ubicación conocida es menor a 30 min.
	    if((now - t) <= THIRTYMIN)
	    {
	    	// La ultima locación conocida tiene menos de 30 min. Se devuelve esta posición.
	    		Log.e("Tracker", "Returning last known location: " + location.toString());
		    	// The coordinates are nested under "coords", mirroring the position shape of the
		    	// browser geolocation API.
		    	JSONObject obj = new JSONObject();
	    	  try 
	    	  {
			    JSONObject coords = new JSONObject();
			    coords.put("latitude", location.getLatitude());
			    coords.put("longitude", location.getLongitude());
			    obj.put("coords", coords);
			  } 
			  catch (JSONException e) 
			  {
			    e.printStackTrace();
			    callbackContext.error("Error");
			  }
			  callbackContext.success(obj);
	    	}
	    
	    // Always true, whether or not the callback was called.
	    return true;
	  }
}
