/*
 * Drives the Fyber offerwall plugin through show, close, account check and currency callbacks. It
 * compares the messages sent to the game object "Game" with expected strings. Before each test a
 * fresh singleton is made with the SDK marked as not started. A delegate records each transaction
 * id the plugin asks to save, so the tests can check which rewards were granted and that each was
 * granted once.
 */
package com.drarotra;

import android.app.Activity;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.user.User;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FyberOfferwallTest extends PluginTestBase {

    private static final String ACTION = "track_incentivized_action_listener";
    /**
     * Expected action-tracking messages for the "main" placement when the wall is shown and when
     * it is closed.
     */
    private static final String DISPLAYED = json(ACTION, "main", "ACTION_TYPE", "Displayed");
    private static final String DISMISSED = json(ACTION, "main", "ACTION_TYPE", "Dismissed");

    /**
     * Transaction ids passed to the delegate, in call order.
     */
    private final List<String> m_saved_ids = new ArrayList<>();
    private GCFyberOfferwallAndroid m_offerwall;

    @Before
    public void reset_fyber() throws Exception
    {
        // The statics are reset through reflection, so no singleton, target object or started flag
        // carries over from an earlier test.
        field(GCFyberOfferwallAndroid.class, "s_instance").set(null, null);
        field(GCFyberOfferwallAndroid.class, "s_message_target_object").set(null, "DEFAULT");
        field(Fyber.class, "s_is_started").set(null, false);
        m_offerwall = GCFyberOfferwallAndroid.instance();
        m_offerwall.set_callback_object("Game");
        m_offerwall.set_transaction_delegate(new GCFyberOfferwallAndroidCallback() {
            @Override
            public void set_last_transaction_id(String last_transaction_id)
            {
                m_saved_ids.add(last_transaction_id);
            }
        });
    }

    /**
     * Builds an expected tracking message. The TreeMap sorts the keys, so Gson writes them in a
     * fixed order, and the string comparison with the plugin's output depends on that order.
     */
    private static String json(String listener, String alias, String key, Object value)
    {
        Map<String, Object> payload = new TreeMap<>();
        payload.put("GC_PLACEMENT_ALIAS", alias);
        payload.put("GC_PROVIDER_NAME", "FyberOfferwall");
        payload.put("IS_OFFERWALL", true);
        payload.put(key, value);
        return "Game." + listener + "(" + new Gson().toJson(payload) + ")";
    }

    @Test
    public void show_offerwall_reports_displayed_then_dismissed_when_android_closes_it() throws Exception
    {
        m_offerwall.initialize("app_1", "player_1", "token_1");
        m_offerwall.initialize_offerwall(true, "t0");

        m_offerwall.show_offerwall("main");
        // Showing the wall starts the offer wall intent for a result, with request code 7.
        ShadowActivity.IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
        assertEquals("com.fyber.OFFER_WALL", started.intent.getAction());
        assertEquals(7, started.requestCode);
        assertEquals(Arrays.asList("Game.incentivized_displayed_listener(FyberOfferwall_main)", DISPLAYED), messages());

        // Returning RESULT_OK for that intent closes the wall. The account check then reports the
        // close and logs that a delta of 0 coins grants nothing.
        shadowOf(m_activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        m_offerwall.check_offerwall_account();
        assertEquals(Arrays.asList("Game.incentivized_displayed_listener(FyberOfferwall_main)", DISPLAYED,
                "Game.incentivized_dismissed_listener(FyberOfferwall_main)", DISMISSED), messages());
        assertTrue(logs("DraroTra").contains("GCFyberOfferwallAndroid: VirtualCurrencyCallback::onSuccess: "
                + "delta of coins is 0 or less - no reward to provide"));

        // Consent is checked by reading the static flag on User after each call.
        m_offerwall.specify_gdpr_consent(true);
        assertEquals(true, field(User.class, "s_gdpr_consent").get(null));
        m_offerwall.specify_gdpr_consent(false);
        assertEquals(false, field(User.class, "s_gdpr_consent").get(null));
    }

    @Test
    public void client_side_rewarding_grants_whole_coins_once_per_transaction()
    {
        m_offerwall.initialize("app_1", "player_1", "token_1");
        // Client-side rewarding is on, with "t1" given as the last known transaction id.
        m_offerwall.initialize_offerwall(true, "t1");

        // "t1" matches the last id and is skipped. 2.7 coins under "t2" are granted as 2 and the
        // id is saved. The repeated "t2" is skipped. 0.9 under "t3" becomes 0 and grants nothing.
        // The alias is empty because no wall was shown.
        m_offerwall.onSuccess(new VirtualCurrencyResponse(3, "t1"));
        m_offerwall.onSuccess(new VirtualCurrencyResponse(2.7, "t2"));
        m_offerwall.onSuccess(new VirtualCurrencyResponse(2.7, "t2"));
        m_offerwall.onSuccess(new VirtualCurrencyResponse(0.9, "t3"));

        assertEquals(Arrays.asList(
                json("track_incentivized_reward_earned_listener", "", "REWARD_AMOUNT", "2"),
                json("incentivized_reward_granted_listener", "", "REWARD_AMOUNT", "2"),
                json("track_incentivized_reward_granted_listener", "", "REWARD_AMOUNT", "2")), messages());
        assertEquals(Collections.singletonList("t2"), m_saved_ids);
    }

    @Test
    public void server_side_rewarding_reports_earned_but_grants_and_saves_nothing()
    {
        m_offerwall.initialize("app_1", "player_1", "token_1");
        // With client-side rewarding off, a credit of 4 is only tracked as earned: no grant
        // message follows and no id is saved.
        m_offerwall.initialize_offerwall(false, "t1");

        m_offerwall.onSuccess(new VirtualCurrencyResponse(4, "t2"));

        assertEquals(Collections.singletonList(
                json("track_incentivized_reward_earned_listener", "", "REWARD_AMOUNT", "4")), messages());
        assertEquals(Collections.emptyList(), m_saved_ids);
    }

    @Test
    public void offerwall_needs_a_started_sdk_and_closes_only_on_its_request_code()
    {
        // Before initialize the SDK is not started, so no activity is launched.
        m_offerwall.show_offerwall("main");
        assertNull(shadowOf(m_activity).getNextStartedActivityForResult());

        m_offerwall.initialize("app_1", "player_1", "token_1");
        m_offerwall.show_offerwall("main");
        // A result for request code 8 is not the wall's code 7, so no dismissal follows the
        // display messages.
        m_activity.onActivityResult(8, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("Game.incentivized_displayed_listener(FyberOfferwall_main)", DISPLAYED), messages());
    }
}
