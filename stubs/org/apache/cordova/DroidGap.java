/*
 * Stand-in for Apache Cordova 2.x's DroidGap, which no registry serves: the activity that hosts
 * the web page, shows the splash while it loads, and answers the page's calls to the plugins
 * that res/xml/config.xml registers.
 */
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DroidGap extends Activity implements CordovaInterface
{
	protected WebView appView;
	private Dialog splashDialog;
	/** Plugin class names by service name, from config.xml. */
	private final Map<String, String> services = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (splashDialog != null)
				{
					splashDialog.dismiss();
					splashDialog = null;
				}
			}
		});
		// The page calls exec through this name.
		appView.addJavascriptInterface(this, "cordovaBridge");
		setContentView(appView);

		XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("config", "xml", getPackageName()));
		try
		{
			for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next())
			{
				if (event == XmlResourceParser.START_TAG && xml.getName().equals("plugin"))
					services.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Can't read config.xml", e);
		}
	}

	public Activity getActivity()
	{
		return this;
	}

	public void setIntegerProperty(String name, int value)
	{
		getIntent().putExtra(name, value);
	}

	public void loadUrl(String url)
	{
		int splashscreen = getIntent().getIntExtra("splashscreen", 0);
		if (splashscreen != 0)
		{
			ImageView image = new ImageView(this);
			image.setImageResource(splashscreen);
			splashDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
			splashDialog.setContentView(image);
			splashDialog.setCancelable(false);
			splashDialog.show();
		}
		appView.loadUrl(url);
	}

	/**
	 * Called by the page: runs the action of the service's plugin, which answers the call with
	 * callbackId. The plugin is created on first use.
	 */
	@JavascriptInterface
	public synchronized void exec(String service, String action, String callbackId, String argsJson)
	{
		CallbackContext callbackContext = new CallbackContext(callbackId, appView);
		if (!services.containsKey(service))
		{
			callbackContext.error("Class not found: " + service);
			return;
		}
		try
		{
			CordovaPlugin plugin = plugins.get(service);
			if (plugin == null)
			{
				plugin = (CordovaPlugin) Class.forName(services.get(service)).getDeclaredConstructor().newInstance();
				// Only cordova is set here, unlike Cordova, which also calls the plugin's
				// initialize with the activity and web view.
				plugin.cordova = this;
				plugins.put(service, plugin);
			}
			// The boolean that execute returns is ignored here, unlike Cordova, which answers
			// false with an invalid-action error; the plugin must answer every call itself.
			plugin.execute(action, new JSONArray(argsJson), callbackContext);
		}
		catch (ReflectiveOperationException | JSONException e)
		{
			callbackContext.error(e.toString());
		}
	}
}
