/*
 * Checks GCAppsFlyer by reading AppsFlyerLib's private settings through reflection and its tracked
 * events from the "AppsFlyer" log tag, one line per event. start_game clears both the plug-in's
 * flag and the SDK's fields before the activity starts. The first test can therefore prove that
 * starting the activity alone configures the SDK.
 */
package com.drarotra;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class AppsFlyerTest extends PluginTestBase {

    // Resets the static state before the activity starts, so its start alone must initialize.
    @Before
    @Override
    public void start_game()
    {
        try {
            // Without this reset, a previous test's initialization would carry over in static
            // state and hide whether starting the activity initializes.
            field(GCAppsFlyer.class, "s_initialized").set(null, false);
            for (String name : new String[] {"m_dev_key", "m_application", "m_customer_user_id"})
            {
                field(AppsFlyerLib.class, name).set(AppsFlyerLib.getInstance(), null);
            }
            // Set to true so the later assert that they are false proves that initialization
            // turned them off.
            field(AppsFlyerLib.class, "m_collect_imei").set(AppsFlyerLib.getInstance(), true);
            field(AppsFlyerLib.class, "m_collect_android_id").set(AppsFlyerLib.getInstance(), true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The activity is started only after the reset.
        super.start_game();
    }

    @Test
    public void activity_start_initializes_and_tracked_events_reach_the_sdk_with_their_values() throws Exception
    {
        AppsFlyerLib sdk = AppsFlyerLib.getInstance();
        assertEquals("REPLACE_WITH_APPSFLYER_DEV_KEY", field(AppsFlyerLib.class, "m_dev_key").get(sdk));
        assertEquals(m_activity.getApplication(), field(AppsFlyerLib.class, "m_application").get(sdk));
        assertEquals(false, field(AppsFlyerLib.class, "m_collect_imei").get(sdk));
        assertEquals(false, field(AppsFlyerLib.class, "m_collect_android_id").get(sdk));

        GCAppsFlyer.set_customer_id("player_1");
        // An empty id is ignored, so the previous one, "player_1", stays in place.
        GCAppsFlyer.set_customer_id("");
        assertEquals("player_1", field(AppsFlyerLib.class, "m_customer_user_id").get(sdk));

        GCAppsFlyer.track_event("tutorial_done");
        GCAppsFlyer.track_event_with_value("gems_spent", 3);
        GCAppsFlyer.track_player_level(5);
        GCAppsFlyer.track_purchase(0.99f);

        // Each line is the event name and its value map, with null for a plain event;
        // track_purchase(0.99f) shows up as af_revenue=0.99.
        assertEquals(Arrays.asList(
                "tutorial_done null",
                "gems_spent {af_quantity=3}",
                "af_level_achieved {af_level=5}",
                "af_purchase {af_revenue=0.99}"), logs("AppsFlyer"));
    }

    @Test
    public void events_are_dropped_with_an_empty_name_and_before_init() throws Exception
    {
        GCAppsFlyer.track_event("");
        GCAppsFlyer.track_event(null);
        GCAppsFlyer.track_event_with_value("", 2);

        // With the flag cleared, events are dropped even though the SDK is still configured.
        field(GCAppsFlyer.class, "s_initialized").set(null, false);
        GCAppsFlyer.track_event("tutorial_done");
        GCAppsFlyer.track_purchase(4.99f);

        assertEquals(Collections.emptyList(), logs("AppsFlyer"));
    }
}
