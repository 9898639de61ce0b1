/*
 * Robolectric tests that start MainActivity and call its plugins as the page does. call hands a
 * service, action and JSON arguments to DroidGap's cordovaBridge, runs the main looper so the
 * posted answer loads, and reads that answer back from the web view's last URL. Every test gets a
 * fresh activity and reset plugin statics. LocationMonitor works on its own thread, so location
 * tests poll with await before asserting.
 */
package com.valvovex.benefits.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valvovex.benefits.MainActivity;
import com.valvovex.benefits.R;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.apache.cordova.DroidGap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ActivityController<MainActivity> controller;
	private WebView webView;
	private ShadowLocationManager locations;
	private int calls;

	@Before
	public void start()
	{
		// The plugins keep static state, which outlives an activity.
		NewLoader.counter = 0;
		LocationMonitor._instance = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The content frame's first child is the WebView that DroidGap.onCreate passed to
		// setContentView.
		webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		locations = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Waits up to five seconds for what LocationMonitor's own thread does. */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// 500 tries of 10 ms each give the five seconds. On timeout it returns quietly, so the
		// caller's next assertion is what fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
	}

	private static Location fix(String provider, int minutesOld, double latitude, double longitude)
	{
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The L makes the product a long; 31 minutes gives a time 1,860,000 ms in the past.
		location.setTime(System.currentTimeMillis() - minutesOld * 60000L);
		return location;
	}

	/** Calls a plugin as the page does; returns "success,result" of its answer, or null for none. */
	private String call(String service, String action, String args)
	{
		// Ids run cb1, cb2 and so on within a test, so the prefix below matches only the answer to
		// this call.
		String id = "cb" + ++calls;
		((DroidGap) shadowOf(webView).getJavascriptInterface("cordovaBridge")).exec(service, action, id, args);
		// CallbackContext posts its answer to the web view, so the answer is loaded only once the
		// main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		String prefix = "javascript:cordova.callback(\"" + id + "\",";
		String url = shadowOf(webView).getLastLoadedUrl();
		// For the URL javascript:cordova.callback("cb1",true,null), cutting the prefix and the
		// closing parenthesis leaves true,null; any other last URL means no answer came.
		return url.startsWith(prefix) ? url.substring(prefix.length(), url.length() - 1) : null;
	}

	@Test
	public void startLoadsThePageBehindTheSplash() throws Exception
	{
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		// open throws if the asset is missing, so this shows the loaded page exists.
		controller.get().getAssets().open("www/index.html").close();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// DroidGap.loadUrl builds the splash from the splashscreen intent extra, so this checks
		// which drawable that extra names.
		assertEquals(R.drawable.launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newLoaderShowsAndHidesTheProgressDialog()
	{
		assertEquals("true,null", call("NewLoader", "showLoader", "[]"));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Club de benefits", shadowOf(dialog).getTitle());
		assertEquals("Cargando...", shadowOf(dialog).getMessage());
		assertEquals("true,null", call("NewLoader", "hideLoader", "[]"));
		assertFalse(dialog.isShowing());
		assertEquals("false,\"Bad request\"", call("NewLoader", "reload", "[]"));
	}

	@Test
	public void stopDismissesAShowingLoader()
	{
		call("NewLoader", "showLoader", "[]");
		Dialog dialog = ShadowDialog.getLatestDialog();
		controller.pause().stop();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitEndsTheProcessWithStatusZero()
	{
		// An unknown action gets an error answer instead of ending the process.
		assertEquals("false,\"Invalid action called\"", call("Exit", "quit", "[]"));
		final int[] status = { -1 };
		// checkExit records the status and throws, so System.exit unwinds back into the test
		// instead of ending the JVM. The empty checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int code)
			{
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try
		{
			// DroidGap.exec catches only reflection and JSON errors, so the SecurityException from
			// checkExit reaches the catch below.
			call("Exit", "exit", "[]");
			fail("exit returned");
		}
		catch (SecurityException expected)
		{
		}
		finally
		{
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
	}

	@Test
	public void locaterAnswersTheMonitorsGpsFix() throws Exception
	{
		assertNull(call("Locater", "getLocation", "[]"));
		// The monitor registers its GPS listener on its own thread; a fix simulated before that
		// would reach no listener.
		await(() -> !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 0, 40.4, -3.7));
		await(() -> LocationMonitor.getInstance().getLocation() != null);
		assertEquals("true,{\"latitude\":40.4,\"longitude\":-3.7}", call("Locater", "getLocation", "[]"));
	}

	@Test
	public void trackerAnswersAFreshFixOfNetworkElseGps()
	{
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 40.4, -3.7));
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 41.4, 2.2));
		// With both fixes one minute old, the network one is answered.
		assertEquals("true,{\"coords\":{\"latitude\":40.4,\"longitude\":-3.7}}", call("Tracker", "getLocation", "[]"));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals("true,{\"coords\":{\"latitude\":41.4,\"longitude\":2.2}}", call("Tracker", "getLocation", "[]"));
		// A 31-minute-old fix gets no answer while a one-minute-old one does, so the age limit
		// lies between the two.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31, 41.4, 2.2));
		assertNull(call("Tracker", "getLocation", "[]"));
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 41.4, 2.2));
		// A disabled provider gives no answer even with a fresh last fix.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertNull(call("Tracker", "getLocation", "[]"));
	}

	@Test
	public void destroyRemovesTheMonitorsLocationUpdates() throws Exception
	{
		await(() -> !locations.getLocationUpdateListeners().isEmpty());
		// Asserted again because await does not fail by itself.
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}
