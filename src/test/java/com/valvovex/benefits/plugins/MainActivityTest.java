package com.valvovex.benefits.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valvovex.benefits.MainActivity;
import com.valvovex.benefits.R;

import java.security.Permission;

import org.apache.cordova.DroidGap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ActivityController<MainActivity> controller;
	private WebView webView;
	private int calls;

	@Before
	public void start()
	{
		// The plugins keep static state, which outlives an activity.
		NewLoader.counter = 0;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Calls a plugin as the page does; returns "success,result" of its answer, or null for none. */
	private String call(String service, String action, String args)
	{
		String id = "cb" + ++calls;
		((DroidGap) shadowOf(webView).getJavascriptInterface("cordovaBridge")).exec(service, action, id, args);
		shadowOf(Looper.getMainLooper()).idle();
		String prefix = "javascript:cordova.callback(\"" + id + "\",";
		String url = shadowOf(webView).getLastLoadedUrl();
		return url.startsWith(prefix) ? url.substring(prefix.length(), url.length() - 1) : null;
	}

	@Test
	public void startLoadsThePageBehindTheSplash() throws Exception
	{
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		controller.get().getAssets().open("www/index.html").close();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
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
		assertEquals("false,\"Invalid action called\"", call("Exit", "quit", "[]"));
		final int[] status = { -1 };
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
}
