/*
 * Bridges the IronSource mediation SDK to a Unity-side receiver. The game calls the public methods
 * to start the SDK, to register this single shared object as the listener for offerwall, rewarded
 * video, interstitial and banner callbacks, and to request, show or hide ads. SDK callbacks land
 * in the listener methods. These log the outcome and pass it on through
 * NativeUtilities.send_message to the object named by set_callback_object, usually as a plain
 * event plus a track_ twin. Plain events carry a placement alias with IronSource_ in front, while
 * reward and offerwall action events carry a JSON map built with Gson. View and ad work is posted
 * to the activity's UI thread, and the offerwall calls do nothing until init has run.
 */
package com.drarotra;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GCIronSourceAndroid implements com.ironsource.mediationsdk.sdk.OfferwallListener,
        com.ironsource.mediationsdk.sdk.RewardedVideoListener,
        com.ironsource.mediationsdk.sdk.InterstitialListener,
        com.ironsource.mediationsdk.sdk.BannerListener
{
    /**
     * Name of the receiving object for every message. It is static, so both fire helpers share it,
     * and it stays DEFAULT until set_callback_object is given a non-empty name.
     */
    static private String s_message_target_object = "DEFAULT";
    /**
     * Set by init and never cleared. While it is false, show_offerwall and check_offerwall_account
     * return without doing anything.
     */
    private boolean m_is_iron_source_initialized = false;
    /**
     * Shared by rewarded video and offerwall: init_rewarded_video and init_offerwall both
     * overwrite it, so the later call decides for both. When it is false, a reward still sends the
     * track earned event but not the granted events.
     */
    private boolean m_client_side_rewarding_enabled = true;

    /**
     * Each alias is the caller's label for the latest request of that ad type, and callbacks echo
     * it back. A callback that arrives after a newer request therefore reports the newer alias.
     */
    private String m_placement_alias_offerwall = "";
    private String m_placement_alias_incentivized = "";
    private String m_placement_alias_interstitial = "";
    private String m_placement_alias_banner = "";

    /**
     * Placement id saved by request_interstitial, so that onInterstitialAdReady can show the ad
     * once an asynchronous load finishes.
     */
    private String m_placement_id_interstitial = "";
    /**
     * Cache flag of the request that started the current interstitial load. When it is false,
     * onInterstitialAdReady shows the ad as soon as it is ready. It is written only when a load
     * starts, so a request served by an ad that is already ready leaves it unchanged.
     */
    private boolean m_cache_next_interstitial = false;

    /**
     * Current banner view, or null when there is none. create_banner and destroy_banner set and
     * clear it on the UI thread.
     */
    private com.ironsource.mediationsdk.IronSourceBannerLayout m_banner = null;
    /**
     * Position chosen in create_banner. It is used again when the loaded banner is placed and when
     * refresh_banner recreates the banner.
     */
    private AdvertisingUtilities.ViewPosition m_last_banner_position = AdvertisingUtilities.ViewPosition.Bottom;

    /**
     * Sends a plain event whose payload is the given text with IronSource_ in front. For example,
     * alias Shop becomes IronSource_Shop, and an empty alias becomes IronSource_.
     */
    static private void fire_unity_event(
            final String listener_name,
            final String message)
    {
        NativeUtilities.send_message(s_message_target_object, listener_name, "IronSource_" + message);
    }

    /**
     * Sends the JSON text unchanged and with no prefix, for events whose payload is a map rather
     * than an alias.
     */
    private static void fire_unity_event_with_json(final String listener_name,
                                                        final String json)
    {
        NativeUtilities.send_message(s_message_target_object, listener_name, json);
    }

    /**
     * Reports a reward that could not be granted, firing the plain and the track event with the
     * same JSON.
     */
    private void handle_incentivized_reward_failed(final String json)
    {
        fire_unity_event_with_json("incentivized_reward_failed_to_grant_listener", json);
        fire_unity_event_with_json("track_incentivized_reward_failed_to_grant_listener", json);
    }

    /**
     * Reports a rewarded video reward. The offerwall credit handler fires the same three event
     * names inline, with its own JSON.
     */
    private void handle_incentivized_reward_succeeded(final String json)
    {
        // Always fire the track event.
        fire_unity_event_with_json("track_incentivized_reward_earned_listener", json);

        // Fire the granted events only if we've been configured for client-side rewarding.
        if (m_client_side_rewarding_enabled) {
            fire_unity_event_with_json("incentivized_reward_granted_listener", json);
            fire_unity_event_with_json("track_incentivized_reward_granted_listener", json);
        }
    }
    private static GCIronSourceAndroid s_instance = null;
    /**
     * Creates the single instance on first use. create_banner registers s_instance as the banner
     * listener, so banner callbacks reach this shared object.
     */
    public static GCIronSourceAndroid instance()
    {
        if (s_instance == null)
            s_instance = new GCIronSourceAndroid();
        return s_instance;
    }

    /**
     * Shows a rewarded video on the UI thread if the SDK reports one available. An empty id or no
     * available video fires the failed-to-load pair with the stored alias instead. Its only
     * caller, request_incentivized, has already checked both conditions, but this method checks
     * them again itself.
     */
    private void show_incentivized(
            final String placement_id)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incentivized: Attempting to show incentivized for placement id: " + placement_id);
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement_id))
                {
                    fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incentivized: Placement id is empty.");
                    return;
                }
                if (has_cached_incentivized())
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incentivized: Incentivized is ready.");
                    com.ironsource.mediationsdk.IronSource.showRewardedVideo(placement_id);
                }
                else
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incentivized: Incentivized not loaded.");
                    fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                }
            }
        });
    }

    /**
     * Interstitial counterpart of show_incentivized: it shows the ad for the given id when the SDK
     * says one is ready, and otherwise fires the interstitial failed-to-load pair. It is called
     * from request_interstitial and from onInterstitialAdReady.
     */
    private void show_interstitial(
            final String placement_id)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: Attempting to show interstitial for placement id: " + placement_id);
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement_id))
                {
                    fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
                    fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: Placement id is empty.");
                    return;
                }
                if (has_cached_interstitial())
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: Interstitial is ready.");
                    com.ironsource.mediationsdk.IronSource.showInterstitial(placement_id);
                }
                else
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: Interstitial not loaded.");
                    fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
                    fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
                }
            }
        });
    }

    /**
     * Asks the SDK for the offerwall credit balance. The answer comes back through
     * onOfferwallAdCredited or onGetOfferwallCreditsFailed, and nothing is asked before init.
     */
    public void check_offerwall_account() {
        if (m_is_iron_source_initialized == false)
            return;
        com.ironsource.mediationsdk.IronSource.getOfferwallCredits();
    }

    /**
     * Builds a new standard-size banner on the UI thread and starts loading it. The banner is
     * first attached to the window's root view and is moved into the shared ad layout only in
     * onBannerAdLoaded. banner_position 0 means bottom and any other value means top, so 1 and -1
     * both give Top.
     */
    public void create_banner(final int banner_position, final String placement_alias) {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeLogger.log(
                        NativeLogger.LOG_LEVEL.DEBUG,
                        "GCIronSource: create_banner: creating banner with placement: " + placement_alias);
                // This runs on the UI thread, where destroy_banner's runOnUiThread executes its
                // teardown immediately. The old banner is therefore gone and m_banner is null
                // before the new one is made.
                if (m_banner != null) {
                    destroy_banner();
                }

                com.ironsource.mediationsdk.ISBannerSize size =
                        com.ironsource.mediationsdk.ISBannerSize.BANNER;
                m_placement_alias_banner = placement_alias;
                m_banner = com.ironsource.mediationsdk.IronSource.createBanner(NativeUtilities.get_activity(), size);
                // The decor view is cast to FrameLayout so the banner has a parent while it loads.
                // Index 0 places it before the root's existing children, so it draws beneath them.
                FrameLayout rootView = (FrameLayout) NativeUtilities.get_activity().getWindow().getDecorView().getRootView();
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                rootView.addView(m_banner, 0, params);

                // Load callbacks for this banner go to the shared instance. destroy_banner removes
                // this listener again before the banner is destroyed.
                m_banner.setBannerListener(s_instance);
                // 0 places the banner at the bottom, anything else at the top
                m_last_banner_position = (
                        banner_position == 0 ?
                        AdvertisingUtilities.ViewPosition.Bottom :
                        AdvertisingUtilities.ViewPosition.Top);

                // Loading is asynchronous; onBannerAdLoaded or onBannerAdLoadFailed reports the
                // result using m_placement_alias_banner.
                com.ironsource.mediationsdk.IronSource.loadBanner(m_banner, placement_alias);
            }
        });
    }

    /**
     * Tears down the current banner on the UI thread: the ad layout is reset, the listener is
     * removed so no later callbacks arrive, and the SDK is told to destroy the view. The outer
     * null check only skips posting the work. The inner check covers m_banner having been cleared
     * by the time the runnable runs.
     */
    public void destroy_banner() {
        if (m_banner == null)
            return;

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: destroy_banner: starting to destroy the current banner");
                AdvertisingUtilities.reset_activity_layout(m_banner);
                if (m_banner != null) {
                    m_banner.setBannerListener(null);
                    com.ironsource.mediationsdk.IronSource.destroyBanner(m_banner);
                }
                m_banner = null;
            }
        });
    }

    /**
     * Turns on adapter debug output and routes every SDK log line to NativeLogger at DEBUG, tagged
     * with the SDK's tag name. The level argument the SDK passes is not used.
     */
    public void enable_sdk_logging() {
        com.ironsource.mediationsdk.IronSource.setAdaptersDebug(true);
        com.ironsource.mediationsdk.IronSource.setLogListener(new com.ironsource.mediationsdk.logger.LogListener() {
            @Override
            public void onLog(com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag ironSourceTag, String message, int level) {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSource-SDK: " + ironSourceTag.name() + ": " + message);
            }
        });
    }

    // Retrieve the placement alias that was used when the incentivized was requested.
    public String get_current_incentivized_placement_alias() {
        return m_placement_alias_incentivized;
    }

    // Retrieve the placement alias that was used when the interstitial was requested.
    public String get_current_interstitial_placement_alias() {
        return m_placement_alias_interstitial;
    }

    /**
     * Queries the SDK directly on every call; no availability state is kept here.
     */
    public boolean has_cached_incentivized() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: has_cached_incentivized: Checking for cached incentivized.");
        return com.ironsource.mediationsdk.IronSource.isRewardedVideoAvailable();
    }

    public boolean has_cached_interstitial() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: has_cached_interstitial: Checking for cached interstitial.");
        return com.ironsource.mediationsdk.IronSource.isInterstitialReady();
    }

    /**
     * Hides the shared ad layout without destroying the banner, so show_banner can make it visible
     * again with the same banner.
     */
    public void hide_banner() {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingUtilities.set_activity_layout_visible(false);
            }
        });
    }

    /**
     * Sets the user id before starting the SDK, then raises the flag. set_user_id can change the
     * id later.
     */
    public void init(final String app_key, final String user_id) {
        com.ironsource.mediationsdk.IronSource.setUserId(user_id);
        com.ironsource.mediationsdk.IronSource.init(NativeUtilities.get_activity(), app_key);
        m_is_iron_source_initialized = true;
    }

    /**
     * Routes interstitial callbacks to this object. Without this call, request_interstitial can
     * still start a load, but onInterstitialAdReady never runs here.
     */
    public void init_interstitial() {
        com.ironsource.mediationsdk.IronSource.setInterstitialListener(this);
    }

    /**
     * Registers for offerwall callbacks and stores the rewarding mode that rewarded video also
     * uses. Client-side callbacks in the SDK config are switched on whatever the argument is; the
     * argument only decides whether onOfferwallAdCredited fires the granted events.
     */
    public void init_offerwall(final boolean client_side_rewarding_enabled) {
        m_client_side_rewarding_enabled = client_side_rewarding_enabled;

        com.ironsource.adapters.supersonicads.SupersonicConfig.getConfigObj().
                setClientSideCallbacks(true);
        com.ironsource.mediationsdk.IronSource.setOfferwallListener(this);
    }

    /**
     * Registers for rewarded video callbacks and overwrites the rewarding mode that the offerwall
     * also uses.
     */
    public void init_rewarded_video(final boolean client_side_rewarding_enabled) {
        m_client_side_rewarding_enabled = client_side_rewarding_enabled;

        com.ironsource.mediationsdk.IronSource.setRewardedVideoListener(this);
    }

    /**
     * Banner callbacks report with the alias saved in create_banner. Clicks, load failures and
     * loads fire a plain and track pair, while the left-application and screen callbacks are only
     * logged.
     */
    @Override
    public void onBannerAdClicked() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdClicked: banner clicked");
        fire_unity_event("banner_clicked_listener", this.m_placement_alias_banner);
        fire_unity_event("track_banner_clicked_listener", this.m_placement_alias_banner);
    }

    @Override
    public void onBannerAdLeftApplication() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLeftApplication: ad left application");
    }

    @Override
    public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoadFailed: banner failed to load with error: " + error.getErrorMessage());
        fire_unity_event("banner_failed_to_load_listener", this.m_placement_alias_banner);
        fire_unity_event("track_banner_failed_to_load_listener", this.m_placement_alias_banner);
    }

    @Override
    public void onBannerAdLoaded() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: new banner has loaded");
        fire_unity_event("banner_loaded_listener", this.m_placement_alias_banner);
        fire_unity_event("track_banner_loaded_listener", this.m_placement_alias_banner);

        // With no current banner, only the loaded events fire and nothing is laid out.
        if (m_banner != null) {
            // An Android view can have only one parent, so the banner is removed from the root
            // view where create_banner placed it before it goes into the ad layout.
            if (m_banner.getParent() != null) {
                ViewParent parent = m_banner.getParent();
                ViewGroup parent_view = null;
                if (parent instanceof ViewGroup) {
                    parent_view = (ViewGroup)parent;
                }
                // A parent that is not a ViewGroup offers no removeView, so the banner is left
                // where it is and is not added to the ad layout.
                if (parent_view == null)
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoaded: IronSource banner's parent was not a ViewGroup, this should not be possible!");
                    return;
                }
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: Removing IronSource banner from parent group");
                parent_view.removeView(m_banner);
            }

            // The layout comes from AdvertisingUtilities. It is attached to the Unity view and
            // positioned from m_last_banner_position, and only then receives the banner at
            // wrap-content size.
            RelativeLayout layout = AdvertisingUtilities.get_cleaned_activity_layout();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            m_banner.setLayoutParams(params);

            AdvertisingUtilities.add_layout_to_unity(layout);
            AdvertisingUtilities.set_layout_position(m_last_banner_position);

            layout.addView(m_banner);

            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: Ad added to view");
        }
    }

    @Override
    public void onBannerAdScreenDismissed() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenDismissed: ad screen dismissed");
    }

    @Override
    public void onBannerAdScreenPresented() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenPresented: ad screen presented");
    }

    /**
     * Credit query failures are only logged; no event is sent.
     */
    @Override
    public void onGetOfferwallCreditsFailed(com.ironsource.mediationsdk.logger.IronSourceError error)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: onGetOfferwallCreditsFailed: Error: " + error.getErrorCode() + ", " + error.getErrorMessage());
    }

    /**
     * Interstitial callbacks report with the alias of the latest request_interstitial call.
     */
    @Override
    public void onInterstitialAdClicked() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClicked: Interstitial clicked for placement: " + m_placement_alias_interstitial);
        fire_unity_event("interstitial_clicked_listener", m_placement_alias_interstitial);
        fire_unity_event("track_interstitial_clicked_listener", m_placement_alias_interstitial);
    }

    @Override
    public void onInterstitialAdClosed() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClosed: Interstitial closed for placement: " + m_placement_alias_interstitial);
        fire_unity_event("interstitial_dismissed_listener", m_placement_alias_interstitial);
        fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias_interstitial);
    }

    /**
     * Load failures here and show failures below both send the failed-to-load pair, so the event
     * names alone do not separate them.
     */
    @Override
    public void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdLoadFailed: Interstitial failed to load for placement: " + m_placement_alias_interstitial +
                " with error: " + error.getErrorMessage());
        fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
        fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
    }

    @Override
    public void onInterstitialAdOpened() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdOpened: Interstitial opened for placement: " + m_placement_alias_interstitial);
    }

    /**
     * Second half of a request that found no ready ad. request_interstitial saved the id and the
     * cache flag and started a load. For example, request(alias, id, false) first fires loaded
     * here and then shows the saved id. With cache true only the loaded pair fires, and a later
     * request with cache false shows the ad.
     */
    @Override
    public void onInterstitialAdReady() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdReady: Interstitial loaded for placement: " + m_placement_alias_interstitial);
        fire_unity_event("interstitial_loaded_listener", m_placement_alias_interstitial);
        fire_unity_event("track_interstitial_loaded_listener", m_placement_alias_interstitial);
        if (!m_cache_next_interstitial)
        {
            show_interstitial(m_placement_id_interstitial);
        }
    }

    /**
     * A failed show sends the same failed-to-load pair as a failed load, with the current
     * interstitial alias.
     */
    @Override
    public void onInterstitialAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowFailed: Interstitial failed to show for placement: " + m_placement_alias_interstitial + " with error: " +
                        error.getErrorMessage());
        fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
        fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowSucceeded: Interstitial shown for placement: " + m_placement_alias_interstitial);
        fire_unity_event("interstitial_displayed_listener", m_placement_alias_interstitial);
        fire_unity_event("track_interstitial_displayed_listener", m_placement_alias_interstitial);
    }

    /**
     * Handles each offerwall credit grant, and the boolean result goes back to the SDK. A credit
     * of 0 or less returns true with no event and no log. Otherwise the track earned event always
     * fires; for example, credit 50 gives REWARD_AMOUNT "50". The granted pair then fires only
     * under client-side rewarding, which returns true; with it off the result is false.
     */
    @Override
    public boolean onOfferwallAdCredited(int credit, int total_credits, boolean total_credits_flag) {
        if (credit <= 0)
            return true;

        // Credits that stand for the whole total are not given again; no event fires.
        if (total_credits_flag) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAdCredited: total_credits_flag was set, will not give credit.");
            return false;
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAdCredited: Reward succeeded: credit: " + credit + ", total_credits: " + total_credits);

        // The amount is stored as a string. IS_OFFERWALL true sets this JSON apart from rewarded
        // video grants, which send the same event names with false.
        Map<String, Object> json_event_map = new HashMap<String, Object>();
        json_event_map.put("GC_PROVIDER_NAME", "IronSource");
        json_event_map.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        json_event_map.put("IS_OFFERWALL", true);
        json_event_map.put("REWARD_AMOUNT", String.valueOf(credit));

        String json = new Gson().toJson(json_event_map);

        // Always fire the track_incentivized_reward_earned_listener
        fire_unity_event_with_json("track_incentivized_reward_earned_listener", json);

        if (!m_client_side_rewarding_enabled)
            return false;
        fire_unity_event_with_json("incentivized_reward_granted_listener", json);
        fire_unity_event_with_json("track_incentivized_reward_granted_listener", json);
        return true;
    }

    /**
     * Availability is only logged; no event is sent.
     */
    @Override
    public void onOfferwallAvailable(boolean available)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAvailable: " + available);
    }

    /**
     * Offerwall lifecycle callbacks send one plain event, without a track twin, and then a single
     * track_incentivized_action_listener event. Its JSON ACTION_TYPE names the step: Dismissed,
     * Displayed or FailedToLoad.
     */
    @Override
    public void onOfferwallClosed() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallClosed: Offerwall dismissed for placement alias: " + m_placement_alias_offerwall);
        fire_unity_event("incentivized_dismissed_listener", m_placement_alias_offerwall);

        Map<String, Object> json_event_map = new HashMap<String, Object>();
        json_event_map.put("GC_PROVIDER_NAME", "IronSource");
        json_event_map.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        json_event_map.put("IS_OFFERWALL", true);
        json_event_map.put("ACTION_TYPE", "Dismissed");

        String json = new Gson().toJson(json_event_map);
        fire_unity_event_with_json("track_incentivized_action_listener", json);
    }

    @Override
    public void onOfferwallOpened() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallOpened: Offerwall displayed for placement alias: " + m_placement_alias_offerwall);
        fire_unity_event("incentivized_displayed_listener", m_placement_alias_offerwall);

        Map<String, Object> json_event_map = new HashMap<String, Object>();
        json_event_map.put("GC_PROVIDER_NAME", "IronSource");
        json_event_map.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        json_event_map.put("IS_OFFERWALL", true);
        json_event_map.put("ACTION_TYPE", "Displayed");

        String json = new Gson().toJson(json_event_map);
        fire_unity_event_with_json("track_incentivized_action_listener", json);
        // Display is also recorded through GCAdCommon's automation log, as when a rewarded video
        // opens.
        GCAdCommon.automation_log_ad_info("IronSource", m_placement_alias_offerwall, "Displayed", "Incentivized");
    }

    /**
     * A failed show reports the step as FailedToLoad, under the alias saved by show_offerwall.
     */
    @Override
    public void onOfferwallShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: onOfferwallShowFailed: Offerwall failed to display for placement alias: " + m_placement_alias_offerwall + "; error: " + error.getErrorMessage());
        fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_offerwall);

        Map<String, Object> json_event_map = new HashMap<String, Object>();
        json_event_map.put("GC_PROVIDER_NAME", "IronSource");
        json_event_map.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        json_event_map.put("IS_OFFERWALL", true);
        json_event_map.put("ACTION_TYPE", "FailedToLoad");

        String json = new Gson().toJson(json_event_map);
        fire_unity_event_with_json("track_incentivized_action_listener", json);
    }

    /**
     * The log uses the SDK placement's id, while the events use the stored alias.
     */
    @Override
    public void onRewardedVideoAdClicked(com.ironsource.mediationsdk.model.Placement placement) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdClicked: Incentivized video was clicked for placement alias: " + placement.getPlacementId());
        fire_unity_event("incentivized_clicked_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_clicked_listener", m_placement_alias_incentivized);
    }

    /**
     * Closing a rewarded video sends the dismissed pair with the alias of the latest request.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdClosed: Incentivized dismissed for placement alias: " + m_placement_alias_incentivized);
        fire_unity_event("incentivized_dismissed_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias_incentivized);
    }

    @Override
    public void onRewardedVideoAdEnded() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdOpened: Incentivized displayed for placement alias: " + m_placement_alias_incentivized);
        fire_unity_event("incentivized_displayed_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_displayed_listener", m_placement_alias_incentivized);
        GCAdCommon.automation_log_ad_info("IronSource", m_placement_alias_incentivized, "Displayed", "Incentivized");
    }

    /**
     * Builds the reward JSON and chooses the path by amount. For example, amount 10 gives
     * REWARD_AMOUNT "10" and goes to handle_incentivized_reward_succeeded. An amount of 0 or less
     * gives REWARD_FAILED_MESSAGE and the failed-to-grant pair instead.
     */
    @Override
    public void onRewardedVideoAdRewarded(com.ironsource.mediationsdk.model.Placement placement) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdRewarded: Reward succeeded for " + placement.getPlacementId()
                + ", amount: " + placement.getRewardAmount());

        Map<String, Object> json_event_map = new HashMap<String, Object>();
        json_event_map.put("GC_PROVIDER_NAME", "IronSource");
        json_event_map.put("GC_PLACEMENT_ALIAS", m_placement_alias_incentivized);
        json_event_map.put("IS_OFFERWALL", false);
        boolean reward_valid = false;
        if (placement.getRewardAmount() > 0) {
            reward_valid = true;
            json_event_map.put("REWARD_AMOUNT", String.valueOf(placement.getRewardAmount()));
        } else {
            reward_valid = false;
            json_event_map.put("REWARD_FAILED_MESSAGE", "Reward Less Then 0");
        }
        String json = new Gson().toJson(json_event_map);

        if (reward_valid) {
            handle_incentivized_reward_succeeded(json);
        } else {
            handle_incentivized_reward_failed(json);
        }
    }

    /**
     * Playback failures reuse the failed-to-load pair.
     */
    @Override
    public void onRewardedVideoAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdShowFailed: Incentivized playback error for placement alias: " + m_placement_alias_incentivized + "; error: " + error.getErrorMessage());

        fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
    }

    @Override
    public void onRewardedVideoAdStarted() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdStarted");
    }

    /**
     * Only a change to available fires events; losing availability is only logged. The loaded pair
     * is sent with an empty payload, so the receiver gets IronSource_, while the automation log
     * records the alias.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        if (!available)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: Incentivized ad no longer available.");
            return;
        }
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: Incentivized loaded for placement alias: " + m_placement_alias_incentivized);
        fire_unity_event("incentivized_loaded_listener", "");
        fire_unity_event("track_incentivized_loaded_listener", "");
        GCAdCommon.automation_log_ad_info("IronSource", m_placement_alias_incentivized, "Loaded", "Incentivized");
    }

    /**
     * Recreates the banner to force a new ad. Inside the runnable, destroy_banner and then
     * create_banner run immediately and in that order, since both are already on the UI thread.
     * The saved position maps back Bottom to 0 and Top to 1, and create_banner turns that into the
     * same position.
     */
    public void refresh_banner() {
        if (m_banner == null) {
            NativeLogger.log(
                    NativeLogger.LOG_LEVEL.DEBUG,
                    "GCIronSource: refresh_banner: called without an existing banner to refresh");
            return;
        }

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeLogger.log(
                        NativeLogger.LOG_LEVEL.DEBUG,
                        "GCIronSource: banner_next: trying to force next banner");
                destroy_banner();
                create_banner(
                        m_last_banner_position == AdvertisingUtilities.ViewPosition.Bottom ?
                                0 :
                                1,
                        m_placement_alias_banner);
            }
        });
    }

    /**
     * Records the alias at once, before the UI-thread work, so the events below and later
     * callbacks use it. With a video available and cache false, it shows the video straight away.
     * With cache true, it only reports loaded and leaves the show to a later call.
     */
    public void request_incentivized(
            final String placement_alias,
            final String placement_id,
            final boolean cache)
    {
        m_placement_alias_incentivized = placement_alias;

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement_id))
                {
                    fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_incentivized: Placement id is empty.");
                    return;
                }
                // No load is started here. With cache true and an ad ready, only the loaded events
                // fire. Without a ready ad, only failure events fire; availability is reported later
                // through onRewardedVideoAvailabilityChanged.
                if (has_cached_incentivized())
                {
                    // Only here does cache matter; both values need a video that the SDK already
                    // holds.
                    if (!cache) {
                        show_incentivized(placement_id);
                    }
                    else
                    {
                        fire_unity_event("incentivized_loaded_listener", m_placement_alias_incentivized);
                        fire_unity_event("track_incentivized_loaded_listener", m_placement_alias_incentivized);
                    }
                }
                else
                {
                    fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_incentivized: No video ready, try again later.");
                }
            }
        });
    }

    /**
     * Records the alias and id, then works on the UI thread. An empty id fails at once. A ready ad
     * is shown, or reported as loaded when cache is true. Otherwise the cache flag is saved and a
     * load starts, which ends in onInterstitialAdReady or onInterstitialAdLoadFailed.
     */
    public void request_interstitial(
            final String placement_alias,
            final String placement_id,
            final boolean cache)
    {
        m_placement_alias_interstitial = placement_alias;
        m_placement_id_interstitial = placement_id;

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement_id))
                {
                    fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
                    fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_interstitial: Placement id is empty.");
                    return;
                }
                if (has_cached_interstitial())
                {
                    if (!cache)
                    {
                        show_interstitial(m_placement_id_interstitial);
                    }
                    else
                    {
                        fire_unity_event("interstitial_loaded_listener", m_placement_alias_interstitial);
                        fire_unity_event("track_interstitial_loaded_listener", m_placement_alias_interstitial);
                    }
                } else {
                    // Saved before loading so onInterstitialAdReady knows whether to show the ad.
                    // A second request before the load ends overwrites this flag as well as the
                    // alias and id.
                    m_cache_next_interstitial = cache;
                    com.ironsource.mediationsdk.IronSource.loadInterstitial();
                }
            }
        });
    }

    /**
     * Null or empty names are ignored and the previous target is kept; the target starts as
     * DEFAULT.
     */
    public void set_callback_object(final String message_target_object) {
        if (message_target_object != null && message_target_object.length() > 0)
            s_message_target_object = message_target_object;
    }

    /**
     * Changes the user id after init without starting the SDK again.
     */
    public void set_user_id(final String user_id)
    {
        com.ironsource.mediationsdk.IronSource.setUserId(user_id);
    }

    /**
     * Makes the shared ad layout visible again after hide_banner; it does not create or load a
     * banner.
     */
    public void show_banner() {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingUtilities.set_activity_layout_visible(true);
            }
        });
    }

    /**
     * Before init it does nothing, not even store the alias. After init it saves the alias for the
     * offerwall callbacks and asks the SDK to show the offerwall, without passing it a placement.
     */
    public void show_offerwall(final String placement_alias) {
        if (m_is_iron_source_initialized == false)
            return;
        m_placement_alias_offerwall = placement_alias;
        com.ironsource.mediationsdk.IronSource.showOfferwall();
    }

    /**
     * Passes the consent flag straight to the SDK; nothing here orders it relative to init.
     */
    public void specify_gdpr_consent(final boolean consent) {
        com.ironsource.mediationsdk.IronSource.setConsent(consent);
    }

}
