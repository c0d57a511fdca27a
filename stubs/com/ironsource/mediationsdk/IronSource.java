/*
 * All state lives in static fields: the listeners registered through the setters, and two flags
 * that the show calls read. init makes rewarded video available and tells any listener already
 * set, while a listener set later is told when it registers, so either order works. An
 * interstitial is ready only between loadInterstitial and the next showInterstitial. Every public
 * call is reported to the log listener once one is set.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource mediation SDK: serves a blank test ad for every request, at once
 * on the calling thread, to the listener registered with it, for this plug-in's tests and
 * example. Sends nothing anywhere. Not the real SDK.
 */
public class IronSource
{
    private static String s_user_id = null;
    private static Activity s_activity = null;
    private static String s_app_key = null;
    private static boolean s_adapters_debug = false;
    private static boolean s_consent = false;
    private static LogListener s_log_listener = null;

    private static InterstitialListener s_interstitial_listener = null;
    private static OfferwallListener s_offerwall_listener = null;
    private static RewardedVideoListener s_rewarded_video_listener = null;

    private static boolean s_interstitial_ready = false;
    private static boolean s_rewarded_video_available = false;

    /** Reports an API call to the log listener, if one is set. */
    private static void log_call(String method_name)
    {
        if (s_log_listener != null) {
            s_log_listener.onLog(IronSourceLogger.IronSourceTag.API, method_name, 1);
        }
    }

    public static void setUserId(String user_id)
    {
        log_call("setUserId");
        s_user_id = user_id;
    }

    public static void init(Activity activity, String app_key)
    {
        log_call("init");
        s_activity = activity;
        s_app_key = app_key;
        // This stub marks rewarded video available as soon as init runs, with no ad loaded; the
        // real SDK reports availability only after it has loaded a video.
        s_rewarded_video_available = true;
        if (s_rewarded_video_listener != null) {
            s_rewarded_video_listener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    public static void setAdaptersDebug(boolean enabled)
    {
        log_call("setAdaptersDebug");
        s_adapters_debug = enabled;
    }

    public static void setLogListener(LogListener listener)
    {
        s_log_listener = listener;
        log_call("setLogListener");
    }

    public static void setConsent(boolean consent)
    {
        log_call("setConsent");
        s_consent = consent;
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        log_call("setInterstitialListener");
        s_interstitial_listener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener)
    {
        log_call("setOfferwallListener");
        s_offerwall_listener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        log_call("setRewardedVideoListener");
        s_rewarded_video_listener = listener;
        if (listener != null && s_rewarded_video_available) {
            listener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    public static void loadInterstitial()
    {
        log_call("loadInterstitial");
        // Ready before the callback, since the listener may show it from inside the callback.
        s_interstitial_ready = true;
        if (s_interstitial_listener != null) {
            s_interstitial_listener.onInterstitialAdReady();
        }
    }

    public static boolean isInterstitialReady()
    {
        log_call("isInterstitialReady");
        return s_interstitial_ready;
    }

    public static void showInterstitial(String placement_id)
    {
        log_call("showInterstitial");
        InterstitialListener listener = s_interstitial_listener;
        if (!s_interstitial_ready) {
            if (listener != null) {
                listener.onInterstitialAdShowFailed(new IronSourceError(1, "No interstitial is ready to show"));
            }
            return;
        }
        s_interstitial_ready = false;
        if (listener != null) {
            // The blank ad closes at once.
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        }
    }

    public static boolean isRewardedVideoAvailable()
    {
        log_call("isRewardedVideoAvailable");
        return s_rewarded_video_available;
    }

    public static void showRewardedVideo(String placement_id)
    {
        log_call("showRewardedVideo");
        RewardedVideoListener listener = s_rewarded_video_listener;
        if (listener == null) {
            return;
        }
        if (!s_rewarded_video_available) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(1, "No rewarded video is available to show"));
            return;
        }
        // The blank video plays to its end at once and stays available afterwards.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(new Placement(placement_id, 1));
        listener.onRewardedVideoAdClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
    {
        log_call("createBanner");
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placement_name)
    {
        log_call("loadBanner");
        if (banner != null && !banner.m_is_destroyed && banner.m_banner_listener != null) {
            banner.m_banner_listener.onBannerAdLoaded();
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner)
    {
        log_call("destroyBanner");
        if (banner != null) {
            banner.m_is_destroyed = true;
        }
    }

    public static void showOfferwall()
    {
        log_call("showOfferwall");
        // The blank offer wall closes at once without any offer completed.
        if (s_offerwall_listener != null) {
            s_offerwall_listener.onOfferwallOpened();
            s_offerwall_listener.onOfferwallClosed();
        }
    }

    public static void getOfferwallCredits()
    {
        // No offer was ever completed, so there are no new credits to report.
        log_call("getOfferwallCredits");
    }
}
