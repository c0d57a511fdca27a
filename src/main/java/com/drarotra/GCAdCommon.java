/*
 * Links native ad providers with a scripted "AdSystem" object through string messages. Each
 * request_platform_* call tags the caller's tracking map with a fresh UUID and the provider name,
 * and stores the owner under that UUID in a static map for its ad type. It then serializes the map
 * to JSON with Gson and sends it through NativeUtilities.send_message. The matching set_platform_*
 * call later takes the same GUID, removes the owner from the map and hands it the platform object,
 * so each request resolves at most once. The class also holds callback-id and JSON-key constants,
 * the provider name sets allowed for each ad type, and a reflective hook for automation logging.
 */
package com.drarotra;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class GCAdCommon {
	private static final String AD_SYSTEM_OBJECT_NAME = "AdSystem";

	// Banner cb ids
	public static final String BANNER_LOADED_LISTENER = "banner_loaded_listener";
	public static final String BANNER_FAILED_TO_LOAD_LISTENER = "banner_failed_to_load_listener";
	public static final String BANNER_CLICKED_LISTENER = "banner_clicked_listener";
	// Incentivized cb ids
	public static final String INCENTIVIZED_LOADED_LISTENER = "incentivized_loaded_listener";
	public static final String INCENTIVIZED_FAILED_TO_LOAD_LISTENER = "incentivized_failed_to_load_listener";
	public static final String INCENTIVIZED_DISPLAYED_LISTENER = "incentivized_displayed_listener";
	public static final String INCENTIVIZED_CLICKED_LISTENER = "incentivized_clicked_listener";
	public static final String INCENTIVIZED_DISMISSED_LISTENER = "incentivized_dismissed_listener";
	public static final String INCENTIVIZED_REWARD_GRANTED_LISTENER = "incentivized_reward_granted_listener";
	public static final String INCENTIVIZED_REWARD_FAILED_LISTENER = "incentivized_reward_failed_to_grant_listener";
	// Interstitial cb ids
	public static final String INTERSTITIAL_LOADED_LISTENER = "interstitial_loaded_listener";
	public static final String INTERSTITIAL_FAILED_TO_LOAD_LISTENER = "interstitial_failed_to_load_listener";
	public static final String INTERSTITIAL_DISPLAYED_LISTENER = "interstitial_displayed_listener";
	public static final String INTERSTITIAL_CLICKED_LISTENER = "interstitial_clicked_listener";
	public static final String INTERSTITIAL_DISMISSED_LISTENER = "interstitial_dismissed_listener";
	// Track Banner cb ids
	public static final String TRACK_BANNER_LOADED_LISTENER = "track_banner_loaded_listener";
	public static final String TRACK_BANNER_FAILED_TO_LOAD_LISTENER = "track_banner_failed_to_load_listener";
	public static final String TRACK_BANNER_CLICKED_LISTENER = "track_banner_clicked_listener";
	// Track Incentivized cb ids
	public static final String TRACK_INCENTIVIZED_LOADED_LISTENER = "track_incentivized_loaded_listener";
	public static final String TRACK_INCENTIVIZED_FAILED_TO_LOAD_LISTENER = "track_incentivized_failed_to_load_listener";
	public static final String TRACK_INCENTIVIZED_DISPLAYED_LISTENER = "track_incentivized_displayed_listener";
	public static final String TRACK_INCENTIVIZED_CLICKED_LISTENER = "track_incentivized_clicked_listener";
	public static final String TRACK_INCENTIVIZED_DISMISSED_LISTENER = "track_incentivized_dismissed_listener";
	public static final String TRACK_INCENTIVIZED_REWARD_GRANTED_LISTENER = "track_incentivized_reward_granted_listener";
	public static final String TRACK_INCENTIVIZED_REWARD_FAILED_LISTENER = "track_incentivized_reward_failed_to_grant_listener";
	public static final String TRACK_INCENTIVIZED_REWARD_EARNED_LISTENER = "track_incentivized_reward_earned_listener";
	public static final String TRACK_INCENTIVIZED_ACTION_LISTENER = "track_incentivized_action_listener";
	// Track Interstitial cb ids
	public static final String TRACK_INTERSTITIAL_LOADED_LISTENER = "track_interstitial_loaded_listener";
	public static final String TRACK_INTERSTITIAL_FAILED_TO_LOAD_LISTENER = "track_interstitial_failed_to_load_listener";
	public static final String TRACK_INTERSTITIAL_DISPLAYED_LISTENER = "track_interstitial_displayed_listener";
	public static final String TRACK_INTERSTITIAL_CLICKED_LISTENER = "track_interstitial_clicked_listener";
	public static final String TRACK_INTERSTITIAL_DISMISSED_LISTENER = "track_interstitial_dismissed_listener";

	private static final String AD_SYSTEM_BANNER_REQUEST_METHOD = "request_banner";
	private static final String AD_SYSTEM_INCENTIVIZED_REQUEST_METHOD = "request_incentivized";
	private static final String AD_SYSTEM_INTERSTITIAL_REQUEST_METHOD = "request_interstitial";

	public static final String DEFAULT_MESSAGE_STRING = "DEFAULT";

	/* JSON KEYS */
	public static final String JSON_GUID_KEY = "GC_GUID";
	public static final String JSON_PROVIDER_NAME_KEY = "GC_PROVIDER_NAME";
	public static final String JSON_PROVIDER_ID_KEY = "GC_PROVIDER_ID";
	public static final String JSON_ACTION_TYPE_KEY = "ACTION_TYPE";
	public static final String JSON_IS_OFFERWALL_KEY = "IS_OFFERWALL";
	public static final String JSON_PLACEMENT_ID_KEY = "GC_PLACEMENT_ID";
	public static final String JSON_PLACEMENT_ALIAS_KEY = "GC_PLACEMENT_ALIAS";
	public static final String JSON_REWARD_AMOUNT_KEY = "REWARD_AMOUNT";
	public static final String JSON_REWARD_FAILED_MESSAGE_KEY = "REWARD_FAILED_MESSAGE";

	public static final String JSON_METRIC_ACTION_FAILED_TO_LOAD = "FailedToLoad";
	public static final String JSON_METRIC_ACTION_DISPLAYED = "Displayed";
	public static final String JSON_METRIC_ACTION_PRESSED = "Pressed";
	public static final String JSON_METRIC_ACTION_DISMISSED = "Dismissed";

	/**
	 * These sets refer to PROVIDER_NAME_* constants declared further down. That works because
	 * compile-time constant Strings are inlined, so their values are present before the sets are
	 * built.
	 */
	public static final HashSet<String> BANNER_PROVIDERS = new HashSet<String>(Arrays.asList(GCAdCommon.PROVIDER_NAME_ADMOB,
			GCAdCommon.PROVIDER_NAME_MOPUB));
	/**
	 * "IronSource" is in none of the three sets, so is_valid_provider_name returns false for it
	 * with every presentation type.
	 */
	public static final HashSet<String> INCENTIVIZED_PROVIDERS = new HashSet<String>(Arrays.asList(GCAdCommon.PROVIDER_NAME_ADCOLONY,
			GCAdCommon.PROVIDER_NAME_APPLOVIN, GCAdCommon.PROVIDER_NAME_CHARTBOOST, GCAdCommon.PROVIDER_NAME_MOPUB,
			GCAdCommon.PROVIDER_NAME_VUNGLE));
	public static final HashSet<String> INTERSTITIAL_PROVIDERS = new HashSet<String>(Arrays.asList(
			GCAdCommon.PROVIDER_NAME_ADCOLONY, GCAdCommon.PROVIDER_NAME_ADMOB, GCAdCommon.PROVIDER_NAME_APPLOVIN,
			GCAdCommon.PROVIDER_NAME_CHARTBOOST, GCAdCommon.PROVIDER_NAME_FACEBOOK, GCAdCommon.PROVIDER_NAME_MOPUB,
			GCAdCommon.PROVIDER_NAME_PLAYHAVEN));
	
	/**
	 * Each constant carries the set of provider names accepted for that ad unit type, and
	 * is_valid_provider_name checks against it.
	 */
	public static enum AdPresentationType {
		/**
		 * Use for BANNER ad unit types
		 */
		BANNER(BANNER_PROVIDERS),		

		/**
		 * Use for INCENTIVIZED ad unit types
		 */
		INCENTIVIZED(INCENTIVIZED_PROVIDERS),

		/**
		 * Use for INTERSTITIAL ad unit types
		 */
		INTERSTITIAL(INTERSTITIAL_PROVIDERS);	

		private HashSet<String> value;

		private AdPresentationType(HashSet<String> value) {
			this.value = value;
		}
	};

	public static final String PROVIDER_NAME_ADCOLONY = "AdColony";

	public static final String PROVIDER_NAME_ADMOB = "AdMob";

	public static final String PROVIDER_NAME_APPLOVIN = "AppLovin";

	public static final String PROVIDER_NAME_CHARTBOOST = "Chartboost";

	public static final String PROVIDER_NAME_FACEBOOK = "FacebookAN";

	public static final String PROVIDER_NAME_IRONSOURCE = "IronSource";

	public static final String PROVIDER_NAME_MOPUB = "MoPub";

	public static final String PROVIDER_NAME_PLAYHAVEN = "PlayHaven";

	public static final String PROVIDER_NAME_VUNGLE = "Vungle";

	// In milliseconds
	public static final int INTERSTITIAL_DISMISSAL_DELAY = 5000;

	/**
	 * Pending owners for each ad type, keyed by the GUID from the request. Only the matching
	 * set_platform_* method removes an entry, so a request that never gets an answer keeps its
	 * owner here.
	 */
	private static HashMap<String, PlatformBannerOwner> m_banner_map = new HashMap<String, PlatformBannerOwner>();
	private static HashMap<String, PlatformInterstitialOwner> m_interstitial_map = new HashMap<String, PlatformInterstitialOwner>();
	private static HashMap<String, PlatformIncentivizedOwner> m_incentivized_map = new HashMap<String, PlatformIncentivizedOwner>();

	/**
	 * Sends a four-entry map (Provider, Placement, Action, AdType) to the static
	 * GCAutomation.log(String, Map). Any failure, including the class being absent, is logged at
	 * DEBUG only and never reaches the caller.
	 */
	public static void automation_log_ad_info(String provider_name, String placement_name, String name, String ad_type) {
		try {
			// GCAutomation may not be present, so it is looked up by reflection.
			Class<?> GCAutomationClass = Class.forName("com.drarotra.GCAutomation");
			Method method = GCAutomationClass.getMethod("log", String.class, Map.class);

			Map<String, String> tracking_dict = new HashMap<String, String>();
			tracking_dict.put("Provider", provider_name);
			tracking_dict.put("Placement", placement_name);
			tracking_dict.put("Action", name);
			tracking_dict.put("AdType", ad_type);
			method.invoke(null, AD_SYSTEM_OBJECT_NAME, tracking_dict);
		} catch (Exception e) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAdCommon: could not log info to automation with error: "
					+ e.toString());
		}
	}

	public static boolean is_valid_provider_name(AdPresentationType type, String specified_provider_name) {
		// Matching is exact and case-sensitive. For example, (BANNER, "AdMob") gives true,
		// (BANNER, "admob") gives false, (BANNER, "Vungle") gives false, and a null name gives
		// false.
		return type.value.contains(specified_provider_name);
	}

	public static void request_platform_banner(String provider_name, Map<String, String> tracking_dict,
			PlatformBannerOwner owner) {
		// The caller's map is changed in place: the GUID and provider-name keys are added, and any
		// earlier values under those keys are overwritten.
		String guid = UUID.randomUUID().toString();
		tracking_dict.put(GCAdCommon.JSON_GUID_KEY, guid);
		tracking_dict.put(GCAdCommon.JSON_PROVIDER_NAME_KEY, provider_name);

		// Gson writes the map as a flat JSON object, for example
		// {"GC_GUID":"<uuid>","GC_PROVIDER_NAME":"AdMob",...} plus whatever entries the caller
		// supplied.
		String parametersJson = (new Gson()).toJson(tracking_dict);
		// The owner is registered before the message goes out, so a reply that comes back as a
		// result of send_message can already find it.
		m_banner_map.put(guid, owner);
		NativeUtilities.send_message(AD_SYSTEM_OBJECT_NAME, AD_SYSTEM_BANNER_REQUEST_METHOD, parametersJson);
	}

	public static void request_platform_incentivized(String provider_name, Map<String, String> tracking_dict,
			PlatformIncentivizedOwner owner) {
		String guid = UUID.randomUUID().toString();
		tracking_dict.put(GCAdCommon.JSON_GUID_KEY, guid);
		tracking_dict.put(GCAdCommon.JSON_PROVIDER_NAME_KEY, provider_name);

		String parametersJson = (new Gson()).toJson(tracking_dict);
		m_incentivized_map.put(guid, owner);
		NativeUtilities.send_message(AD_SYSTEM_OBJECT_NAME, AD_SYSTEM_INCENTIVIZED_REQUEST_METHOD, parametersJson);
	}

	public static void request_platform_interstitial(String provider_name, Map<String, String> tracking_dict,
			PlatformInterstitialOwner owner) {
		String guid = UUID.randomUUID().toString();
		tracking_dict.put(GCAdCommon.JSON_GUID_KEY, guid);
		tracking_dict.put(GCAdCommon.JSON_PROVIDER_NAME_KEY, provider_name);

		String parametersJson = (new Gson()).toJson(tracking_dict);
		m_interstitial_map.put(guid, owner);
		NativeUtilities.send_message(AD_SYSTEM_OBJECT_NAME, AD_SYSTEM_INTERSTITIAL_REQUEST_METHOD, parametersJson);
	}

	public static void set_platform_banner(String provider_name, String guid, PlatformBanner platform_banner) {
		// A null banner is only logged; it is still passed on to the owner below.
		if (platform_banner == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a null banner from ad SDK "
					+ provider_name);
		}
		PlatformBannerOwner banner_owner = m_banner_map.get(guid);
		// The entry is removed right after reading it. A second reply with the same GUID, or a
		// GUID that was never issued, gets a null owner and takes the error branch.
		m_banner_map.remove(guid);
		if (banner_owner == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a banner from ad SDK " + provider_name
					+ " but it had no PlatformBannerOwner to be applied to!");
		} else {
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Setting platform banner for " + provider_name);
			banner_owner.set_platform_banner(platform_banner);
		}
	}

	public static void set_platform_incentivized(String provider_name, String guid,
			PlatformIncentivized platform_incentivized) {
		// Works the same way as set_platform_banner: a null incentive is logged and still passed
		// on, and the GUID entry is used once.
		if (platform_incentivized == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a null incentive from ad SDK "
					+ provider_name);
		}
		PlatformIncentivizedOwner incentivize_owner = m_incentivized_map.get(guid);
		m_incentivized_map.remove(guid);
		if (incentivize_owner == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a incentive from ad SDK "
					+ provider_name + " but it had no PlatformIncentiveOwner to be applied to!");
		} else {
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Setting platform incentive for " + provider_name);
			incentivize_owner.set_platform_incentivized(platform_incentivized);
		}
	}

	public static void set_platform_interstitial(String provider_name, String guid,
			PlatformInterstitial platform_interstitial) {
		// Works the same way as set_platform_banner, but for interstitials: a null object is
		// logged and still delivered, and the GUID is removed after the lookup.
		if (platform_interstitial == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a null interstitial from ad SDK "
					+ provider_name);
		}
		PlatformInterstitialOwner interstitial_owner = m_interstitial_map.get(guid);
		m_interstitial_map.remove(guid);
		if (interstitial_owner == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a interstitial from ad SDK "
					+ provider_name + " but it had no PlatformInterstitialOwner to be applied to!");
		} else {
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Setting platform interstitial for " + provider_name);
			interstitial_owner.set_platform_interstitial(platform_interstitial);
		}
	}

	/**
	 * Unlike request_platform_incentivized, this stores nothing in m_incentivized_map and sends no
	 * message. The new GUID and provider name are only written into the caller's map, and the
	 * incentive goes directly to the given owner.
	 */
	public static void show_platform_incentivized(String provider_name, Map<String, String> tracking_dict,
			PlatformIncentivizedOwner incentivized_owner, PlatformIncentivized platform_incentivized) {
		String guid = UUID.randomUUID().toString();
		tracking_dict.put(GCAdCommon.JSON_GUID_KEY, guid);
		tracking_dict.put(GCAdCommon.JSON_PROVIDER_NAME_KEY, provider_name);

		if (platform_incentivized == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a null incentive from ad SDK "
					+ provider_name);
		}
		if (incentivized_owner == null) {
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAdCommon received a incentive from ad SDK "
					+ provider_name + " but it had no PlatformIncentiveOwner to be applied to!");
		} else {
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "Setting platform incentive for " + provider_name);
			incentivized_owner.set_platform_incentivized(platform_incentivized);
		}
	}
}
