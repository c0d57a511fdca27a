/*
 * Wraps the AppsFlyer SDK for event tracking. onCreate reads the development key from a string
 * resource, initializes the SDK with a listener that ignores conversion data, turns off IMEI and
 * Android ID collection, starts tracking and sets s_initialized. The public track_* methods build
 * an AppsFlyer value map and pass it to the private track_event, which drops events when onCreate
 * has not succeeded or when the name is empty. set_customer_id calls the SDK directly without
 * checking initialization.
 */
package com.drarotra;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class GCAppsFlyer {
	
	/**
	 * Set only at the end of a successful onCreate and never reset; it is the gate that
	 * track_event checks.
	 */
	private static boolean s_initialized = false;
	
	/**
	 * Reads the key from the string resource "AppsFlyerDevelopmentKey". A missing or empty key returns
	 * before s_initialized is set, so every later track call is logged and dropped.
	 */
	public static void onCreate(Bundle bundle) {
		Activity activity = NativeUtilities.get_activity();
		// getIdentifier returns 0 when no such string resource exists, which is mapped to a null
		// key below.
		int res_id = activity.getResources().getIdentifier("AppsFlyerDevelopmentKey", "string", activity.getPackageName());
		String appsflyer_dev_key = res_id == 0 ? null : activity.getString(res_id);
		
		if( TextUtils.isEmpty(appsflyer_dev_key) ) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Initializing GCAppsFlyer failed!  AppsFlyerDevelopmentKey could not be read.");
			return;
		}
		
		// All four callbacks are empty, so attribution and conversion results are received but not
		// used.
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
			}
			@Override
			public void onAttributionFailure(String errorMessage) {
			}
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			}
			@Override
			public void onInstallConversionFailure(String errorMessage) {
			}
		};
		AppsFlyerLib.getInstance().init(appsflyer_dev_key, conversionListener, NativeUtilities.get_activity().getApplicationContext());
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);
		AppsFlyerLib.getInstance().startTracking(NativeUtilities.get_activity().getApplication());

		s_initialized = true;
	}
	
	public static void set_customer_id(String customer_id) {
		// A null or empty ID is ignored. This call does not check s_initialized.
		if( !TextUtils.isEmpty(customer_id) ) {
			AppsFlyerLib.getInstance().setCustomerUserId(customer_id);
		}
	}

	public static void track_event(String event_name) {
		// The null parameter map is passed unchanged to the SDK's trackEvent.
		track_event(event_name, null);
	}

	private static void track_event(String event_name, Map<String, Object> parameters) {
		if( !s_initialized ) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: System not initialized before attempting to track an event; dropping event. Is your activity set up correctly?");
			return;
		}

		if (TextUtils.isEmpty(event_name)) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: Could not track event; event_name was null or empty!");
			return;
		}

		// %s prints a null map as "null" and otherwise uses the map's toString.
		NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, String.format("GCAppsFlyer: Tracking event: event_name: %s, parameters: %s", event_name, parameters));
		AppsFlyerLib.getInstance().trackEvent(NativeUtilities.get_activity().getApplicationContext(), event_name, parameters);	
	}

	public static void track_event_with_value(String event_name, int quantity) {
		Map<String, Object> eventValues = new HashMap<String, Object>();
		// The int is boxed as an Integer value; for example, quantity 3 gives {"af_quantity": 3}.
		eventValues.put("af_quantity", quantity);
		track_event(event_name, eventValues);
	}

	public static void track_player_level(int player_level) {
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_level", player_level);
		// The level is sent under the fixed event name "af_level_achieved"; for example, level 7
		// gives {"af_level": 7}.
		track_event("af_level_achieved", eventValues);
	}

	public static void track_purchase(float purchase_amount_usd) {
		Map<String, Object> eventValues = new HashMap<String, Object>();
		// The float is boxed as a Float under "af_revenue"; for example, 1.99f is sent with the
		// event "af_purchase".
		eventValues.put("af_revenue", purchase_amount_usd);
		track_event("af_purchase", eventValues);
	}
}
