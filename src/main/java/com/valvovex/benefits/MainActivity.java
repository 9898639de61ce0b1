package com.valvovex.benefits;

import android.os.Bundle;

import com.valvovex.benefits.plugins.LocationMonitor;
import com.valvovex.benefits.plugins.NewLoader;

import org.apache.cordova.DroidGap;

public class MainActivity extends DroidGap 
{

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        LocationMonitor.getInstance().startGPSActivity(this);

        super.setIntegerProperty("splashscreen", R.drawable.launcher);
        super.loadUrl("file:///android_asset/www/index.html");
    }
    
    @Override
    protected void onStop()
    {
    	// Clearing the static reference and the count matters because NewLoader.execute only shows
    	// a new dialog while dialog is null, and showLoader only builds one while counter is zero.
    	if(NewLoader.dialog != null)
		{
			NewLoader.dialog.dismiss();
			NewLoader.dialog = null;
		}
    	NewLoader.counter = 0;
    	
    	super.onStop();
    }

    @Override
    protected void onDestroy()
    {
    	LocationMonitor.getInstance().stopGPSActivity();
    	super.onDestroy();
    }
    
}
