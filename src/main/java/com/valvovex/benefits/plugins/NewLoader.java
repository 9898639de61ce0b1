/*
 * Shows and hides one shared progress dialog for nested loading requests from the web page, using
 * a static count of outstanding shows. Only the show that raises the count from zero posts a
 * runnable that builds the dialog on the UI thread; later shows only raise the count. Each hide
 * lowers the count and dismisses the dialog once the count is at most one. The two showLoader
 * overloads differ only in which context builds the dialog.
 */
package com.valvovex.benefits.plugins;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;

public class NewLoader extends CordovaPlugin 
{
	public static volatile int counter = 0;
	public static ProgressDialog dialog = null;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
	{
		Log.d(NewLoader.class.getName(), ">>> Ejecutando Loader: " + action);
		// Any action reaches hideLoader while a dialog exists, even "showLoader". For example,
		// with the dialog shown and counter 1, a second "showLoader" dismisses it and leaves
		// counter at 0.
		if(!action.equals("hideLoader") && dialog == null)
		{
			if(action.equals("showLoader")) 
			{
				showLoader(this.cordova);
				callbackContext.success();
			}
			else 
			{
				Log.d(NewLoader.class.getName(), ">>> Bad request en Loader: " + action);
				callbackContext.error("Bad request");
			}
		} 
		else 
		{
			hideLoader();
			callbackContext.success();
		}
		return true;
	}
	
	public static void showLoader(final CordovaInterface cordova)
	{
		if(counter++ == 0)
		{
			// The dialog must be built on the UI thread; counter is incremented before the post,
			// so the runnable builds none if a hide came in between or an earlier show's runnable
			// has already built it.
			cordova.getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(counter == 0 || dialog != null)
						return;
					dialog = new ProgressDialog(cordova.getActivity());
		            dialog.setCancelable(false);
		            dialog.setIndeterminate(true);
		            dialog.setMessage("Cargando...");
		            dialog.setTitle("Club de benefits");
		            dialog.show();
		            Log.d(NewLoader.class.getName(), ">>> Visualizamos Loader");
				}
			});
		}
	}
	
		public static void showLoader(final CordovaInterface cordova, final Context context)
		{
			if(counter++ == 0)
			{
				cordova.getActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(counter == 0 || dialog != null)
							return;
						dialog = new ProgressDialog(context);
			            dialog.setCancelable(false);
			            dialog.setIndeterminate(true);
			            dialog.setMessage("Cargando...");
			            dialog.setTitle("Club de benefits");
			            dialog.show();
			            Log.d(NewLoader.class.getName(), ">>> Visualizamos Loader");
					}
				});
			}
		}

		public static void hideLoader()
		{
			
			if( dialog != null )
			{
				// Only the last outstanding show dismisses the dialog. For example, counter 2
				// drops to 1 and the dialog stays; the next hide dismisses it and leaves counter
				// at 0.
				if(counter <= 1)
				{
					Log.d(NewLoader.class.getName(), ">>> Ocultamos Loader");
					dialog.dismiss();
					dialog = null;		
				}

			}
			counter--;
			
			// Extra hides would push the count below zero. Clamping keeps the next show's
			// counter++ == 0 test able to build a dialog.
			if( counter < 0 )
				counter = 0;
		}
}
