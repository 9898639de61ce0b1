/*
 * Stand-in for Apache Cordova 2.x's CallbackContext, which no registry serves: sends a plugin's
 * answer back into the web view, on the UI thread, as cordova.callback(id, success, result).
 */
package org.apache.cordova.api;

import android.webkit.WebView;

import org.json.JSONObject;

public class CallbackContext
{
	private final String callbackId;
	private final WebView webView;

	public CallbackContext(String callbackId, WebView webView)
	{
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success()
	{
		send(true, "null");
	}

	public void success(JSONObject message)
	{
		send(true, message.toString());
	}

	public void error(String message)
	{
		send(false, JSONObject.quote(message));
	}

	/**
	 * Every call sends again, unlike Cordova, which drops a second answer to a finished callback
	 * id.
	 */
	private void send(boolean success, String result)
	{
		final String script = "javascript:cordova.callback(" + JSONObject.quote(callbackId) + ","
				+ success + "," + result + ")";
		webView.post(new Runnable()
		{
			public void run()
			{
				webView.loadUrl(script);
			}
		});
	}
}
