package com.valvovex.benefits.plugins;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * <p>Clase que soporta la localización del dispositivo.</p>
 */
public class LocationMonitor 
{
	/**
	 * Package-visible so Locater can read it directly; only getInstance assigns it.
	 */
	static LocationMonitor _instance = null;
	
	private LocationListener locationListener = null;
	
	private LocationManager locationManager = null;
	
	private Location location = null;
	
	private LocationLooper looper = null;
	
	/**
	 * Devuelve la instancia del monitor de localización. Si no hay instancia, la crea.
	 * @return La instancia.
	 */
	public static LocationMonitor getInstance() {
        if (_instance == null) {
            _instance = new LocationMonitor();
        }
        return _instance;
    }
	
	/**
	 * Arranca las actualizaciones de localización por GPS.
	 * @param ctx : El contexto desde donde se arranca.
	 */
	public void startGPSActivity(Context ctx)
	{
		// A second start ends the first, whose listener and thread would otherwise be lost.
		if(looper != null)
			stopGPSActivity();
		// Location updates need a thread with a Looper; this dedicated thread receives the
		// listener callbacks instead of the caller's thread.
		looper = new LocationLooper();
		looper.start();
		
		// Spins until run() has assigned handler, because posting earlier would dereference a null
		// handler.
		while(!looper.isReady())
		{
			// Espera activa hasta que el looper tenga su handler.
		}
		
		looper.handler.post(new LocationBootstrapper(ctx));
	}
	
	/**
	 * Detiene las actualizaciones de localización.
	 */
	public void stopGPSActivity()
	{
		// Requires the bootstrapper to have run, otherwise locationManager and locationListener
		// are still null.
		locationManager.removeUpdates(locationListener);		
		looper.handler.getLooper().quit();
	}
	
	/**
	 * Devuelve la última posición conocida.
	 * @return La última posición conocida. Si nunca hubo un arranque, devuelve nulo.
	 */
	public Location getLocation()
	{
		return this.location;
	}
	
	/**
	 * Listener que controla los cambios de localización del dispositivo.
	 */
	private class LocationListenerImpl implements LocationListener 
	{

		public void onLocationChanged(Location location) 
		{
			// Written on the looper thread and read through getLocation from other threads.
			LocationMonitor.this.location = location;

			Log.i("LocationMonitor", "New location: lat= " + location.getLatitude() + " lng="
					+ location.getLongitude() + " acc=" + location.getAccuracy());
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		public void onProviderEnabled(String provider) 
		{
		}

		public void onProviderDisabled(String provider) 
		{
		}
	}
	
	
	/**
	 * Inicia el loop del posicionamiento. Crea un handler que correrá en el loop.
	 */

	private class LocationLooper extends Thread 
	{
		// Volatile, so that the spin in startGPSActivity sees the write from this thread.
		private volatile Handler handler;
		public void run()
		{
			Looper.prepare();
			handler = new Handler();
			Looper.loop();
		}

		public boolean isReady() 
		{
			return handler != null;
		}
	}
	
	/**
	 * Bootstrap del proceso de búsqueda de localización.
	 */
	private class LocationBootstrapper implements Runnable
	{
		private Context context;

		private LocationBootstrapper(Context context)
		{
			this.context = context;
		}

		public void run()
		{
			locationListener = new LocationListenerImpl();
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// Minimum time 0 ms and minimum distance 1 metre: every move of one metre or more is
			// reported, however soon after the last.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 1.0F,
					locationListener);
		}
	}
	
}
