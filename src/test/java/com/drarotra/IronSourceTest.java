/*
 * Exercises the IronSource plugin against stub SDK classes through its rewarded video,
 * interstitial, banner and offerwall flows. Results are checked through the messages sent to
 * "Game" and the views in the activity's content. Before each test, reflection clears the plugin
 * singleton, the shared ad layout, the client-side callback flag, and the SDK's listeners and
 * readiness flags, so a test sees only what it sets up. Many events are expected twice: once as a
 * plain listener call and once as a track_ call, each with the provider-prefixed alias.
 */
package com.drarotra;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class IronSourceTest extends PluginTestBase {

    private GCIronSourceAndroid m_iron;

    @Before
    public void reset_iron_source() throws Exception
    {
        field(GCIronSourceAndroid.class, "s_instance").set(null, null);
        field(GCIronSourceAndroid.class, "s_message_target_object").set(null, "DEFAULT");
        field(AdvertisingUtilities.class, "s_activity_layout").set(null, null);
        field(SupersonicConfig.class, "m_client_side_callbacks").set(SupersonicConfig.getConfigObj(), false);
        for (String name : new String[] {"s_log_listener", "s_interstitial_listener", "s_offerwall_listener",
                "s_rewarded_video_listener"})
        {
            field(IronSource.class, name).set(null, null);
        }
        field(IronSource.class, "s_interstitial_ready").set(null, false);
        field(IronSource.class, "s_rewarded_video_available").set(null, false);
        m_iron = GCIronSourceAndroid.instance();
        m_iron.set_callback_object("Game");
    }

    /**
     * Builds an expected tracking message with its keys sorted by the TreeMap, so Gson's output
     * order is fixed. The offerwall argument fills IS_OFFERWALL.
     */
    private static String json(String listener, String alias, boolean offerwall, String key, String value)
    {
        Map<String, Object> payload = new TreeMap<>();
        payload.put("GC_PLACEMENT_ALIAS", alias);
        payload.put("GC_PROVIDER_NAME", "IronSource");
        payload.put("IS_OFFERWALL", offerwall);
        payload.put(key, value);
        return "Game." + listener + "(" + new Gson().toJson(payload) + ")";
    }

    /**
     * For alias "main" and listener X, this gives "Game.X(IronSource_main)" followed by
     * "Game.track_X(IronSource_main)".
     */
    private static List<String> both(String listener, String alias)
    {
        return Arrays.asList("Game." + listener + "(IronSource_" + alias + ")",
                "Game.track_" + listener + "(IronSource_" + alias + ")");
    }

    /**
     * Joins the expected lists in order, casting each item to String.
     */
    private static List<String> concat(List<?>... parts)
    {
        List<String> all = new ArrayList<>();
        for (List<?> part : parts)
        {
            for (Object item : part)
            {
                all.add((String) item);
            }
        }
        return all;
    }

    private RelativeLayout ad_layout()
    {
        // Expects the plugin to have added exactly one child to the content view: the
        // RelativeLayout that holds the banner.
        ViewGroup content = m_activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        return (RelativeLayout) content.getChildAt(0);
    }

    @Test
    public void request_incentivized_reports_loaded_displayed_rewarded_and_dismissed()
    {
        m_iron.init_rewarded_video(true);
        m_iron.init("app_key", "player_1");
        m_iron.request_incentivized("main", "video_id", false);

                // Once init runs, availability is reported as loaded with an empty alias, before
                // the request names "main". The stub then displays the video, rewards 1 and
                // closes, in that order.
                assertEquals(concat(both("incentivized_loaded_listener", ""),
                both("incentivized_displayed_listener", "main"),
                Arrays.asList(json("track_incentivized_reward_earned_listener", "main", false, "REWARD_AMOUNT", "1"),
                        json("incentivized_reward_granted_listener", "main", false, "REWARD_AMOUNT", "1"),
                        json("track_incentivized_reward_granted_listener", "main", false, "REWARD_AMOUNT", "1")),
                both("incentivized_dismissed_listener", "main")), messages());
    }

    @Test
    public void requests_without_a_placement_id_or_a_ready_video_fail_to_load()
    {
        m_iron.init_rewarded_video(true);
        m_iron.init_interstitial();
        // No video is ready because init was never called. An empty placement id fails either kind
        // of request.
        m_iron.request_incentivized("no_video", "video_id", false);
        m_iron.request_incentivized("no_id", "", false);
        m_iron.request_interstitial("no_id", "", false);

        assertEquals(concat(both("incentivized_failed_to_load_listener", "no_video"),
                both("incentivized_failed_to_load_listener", "no_id"),
                both("interstitial_failed_to_load_listener", "no_id")), messages());
    }

    @Test
    public void video_rewards_of_zero_fail_and_server_side_rewards_are_not_granted()
    {
        m_iron.init_rewarded_video(false);
        // Server-side, a reward of 3 is only tracked as earned. A reward of 0 gives the "Reward
        // Less Then 0" failure pair and no earned message.
        m_iron.onRewardedVideoAdRewarded(new Placement("video_id", 3));
        m_iron.onRewardedVideoAdRewarded(new Placement("video_id", 0));

        String failed = "Reward Less Then 0";
        assertEquals(Arrays.asList(json("track_incentivized_reward_earned_listener", "", false, "REWARD_AMOUNT", "3"),
                json("incentivized_reward_failed_to_grant_listener", "", false, "REWARD_FAILED_MESSAGE", failed),
                json("track_incentivized_reward_failed_to_grant_listener", "", false, "REWARD_FAILED_MESSAGE", failed)),
                messages());
    }

    @Test
    public void request_interstitial_loads_then_shows_and_dismisses()
    {
        m_iron.init_interstitial();
        m_iron.request_interstitial("main", "interstitial_id", false);

        assertEquals(concat(both("interstitial_loaded_listener", "main"),
                both("interstitial_displayed_listener", "main"),
                both("interstitial_dismissed_listener", "main")), messages());
    }

    @Test
    public void cache_true_only_loads_and_cache_false_shows_the_ready_ad()
    {
        m_iron.init_interstitial();
        // With cache true, each request only reports loaded, even when an ad is already ready.
        // Cache false shows the ad.
        m_iron.request_interstitial("first", "interstitial_id", true);
        m_iron.request_interstitial("again", "interstitial_id", true);
        m_iron.request_interstitial("show", "interstitial_id", false);

        m_iron.init("app_key", "player_1");
        m_iron.init_rewarded_video(true);
        // init reports the video loaded with an empty alias, and the cached request then reports
        // loaded again under "video".
        m_iron.request_incentivized("video", "video_id", true);

        assertEquals(concat(both("interstitial_loaded_listener", "first"),
                both("interstitial_loaded_listener", "again"),
                both("interstitial_displayed_listener", "show"),
                both("interstitial_dismissed_listener", "show"),
                both("incentivized_loaded_listener", ""),
                both("incentivized_loaded_listener", "video")), messages());
    }

    @Test
    public void banner_is_placed_shown_hidden_replaced_and_removed()
    {
        // Position 1 places the banner at the top. Position 0 puts it at the bottom, as the next
        // test checks.
        m_iron.create_banner(1, "top");
        RelativeLayout layout = ad_layout();
        View banner = layout.getChildAt(0);
        assertEquals(1, layout.getChildCount());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(both("banner_loaded_listener", "top"), messages());

        m_iron.hide_banner();
        assertEquals(View.GONE, layout.getVisibility());
        m_iron.show_banner();
        assertEquals(View.VISIBLE, layout.getVisibility());

        // Refreshing puts a new banner view into the same layout and detaches the old one. The
        // gravity is kept, and loaded is reported again.
        m_iron.refresh_banner();
        assertSame(layout, ad_layout());
        assertEquals(1, layout.getChildCount());
        View replacement = layout.getChildAt(0);
        assertNotSame(banner, replacement);
        assertNull(banner.getParent());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        assertEquals(concat(both("banner_loaded_listener", "top"), both("banner_loaded_listener", "top")), messages());

        // Destroying removes the banner view from the layout.
        m_iron.destroy_banner();
        assertEquals(0, layout.getChildCount());
        assertNull(replacement.getParent());
    }

    @Test
    public void bottom_banner_stays_at_the_bottom_when_refreshed()
    {
        m_iron.create_banner(0, "bottom");
        RelativeLayout layout = ad_layout();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());

        // Refreshing must keep the bottom gravity that create_banner set.
        m_iron.refresh_banner();

        assertSame(layout, ad_layout());
        assertEquals(1, layout.getChildCount());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
    }

    @Test
    public void offerwall_reports_displayed_dismissed_and_credits() throws Exception
    {
        // With SDK logging enabled, the account check shows up as a log line.
        m_iron.enable_sdk_logging();
        m_iron.init("app_key", "player_1");
        m_iron.init_offerwall(true);
        m_iron.show_offerwall("wall");
        m_iron.check_offerwall_account();

        SupersonicConfig config = SupersonicConfig.getConfigObj();
        // init_offerwall(true) sets the client-side callback flag in the SDK config.
        assertEquals(true, field(SupersonicConfig.class, "m_client_side_callbacks").get(config));
        assertTrue(logs("DraroTra").contains("IronSource-SDK: API: getOfferwallCredits"));
        // A client-side credit of 50 returns true. It is tracked as earned, granted, and tracked
        // as granted, under the shown wall's alias.
        assertTrue(m_iron.onOfferwallAdCredited(50, 50, false));
        assertEquals(Arrays.asList("Game.incentivized_displayed_listener(IronSource_wall)",
                json("track_incentivized_action_listener", "wall", true, "ACTION_TYPE", "Displayed"),
                "Game.incentivized_dismissed_listener(IronSource_wall)",
                json("track_incentivized_action_listener", "wall", true, "ACTION_TYPE", "Dismissed"),
                json("track_incentivized_reward_earned_listener", "wall", true, "REWARD_AMOUNT", "50"),
                json("incentivized_reward_granted_listener", "wall", true, "REWARD_AMOUNT", "50"),
                json("track_incentivized_reward_granted_listener", "wall", true, "REWARD_AMOUNT", "50")), messages());
    }

    @Test
    public void offerwall_needs_init_and_grants_credits_only_client_side()
    {
        m_iron.init_offerwall(false);
        // Without init, the wall is not shown and nothing is reported.
        m_iron.show_offerwall("wall");
        assertEquals(Collections.emptyList(), messages());

        // Server-side, a credit of 20 is tracked as earned and returns false, while 0 credits
        // return true with no message. Client-side, with the third argument true, the call returns
        // false and reports nothing.
        assertFalse(m_iron.onOfferwallAdCredited(20, 20, false));
        assertTrue(m_iron.onOfferwallAdCredited(0, 20, false));
        m_iron.init_offerwall(true);
        assertFalse(m_iron.onOfferwallAdCredited(20, 20, true));

        assertEquals(Collections.singletonList(
                json("track_incentivized_reward_earned_listener", "", true, "REWARD_AMOUNT", "20")), messages());
    }
}
