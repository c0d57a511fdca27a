/*
 * Bridges the Fyber offer wall SDK to a Unity game object by sending string messages through
 * NativeUtilities.send_message. The shared instance is set up with initialize, which builds the
 * SDK settings and turns off Fyber's own notifications, and initialize_offerwall, which sets the
 * rewarding mode and the last rewarded transaction id. show_offerwall stores the placement alias
 * and requests a wall. The resulting callbacks launch the wall activity or report a failure, and
 * onActivityResult reports its dismissal. check_offerwall_account requests the currency balance,
 * and onSuccess deduplicates it by transaction id before sending reward events.
 */
package com.drarotra;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.user.User;
import com.google.gson.Gson;

import java.util.HashMap;

public class GCFyberOfferwallAndroid
    implements RequestCallback, VirtualCurrencyCallback {

    /**
     * Empty body; calling it changes nothing.
     */
    public void enable_logging() {
    }

    /**
     * Creates the shared instance lazily on first use. The static onActivityResult always looks up
     * this instance, so walls should be shown through it for the dismissal to carry the right
     * alias.
     */
    public static GCFyberOfferwallAndroid instance() {
        if(s_instance == null) {
            s_instance = new GCFyberOfferwallAndroid();
        }

        return s_instance;
    }

    /**
     * Static so the host activity can forward its results here. Only a requestCode equal to the
     * one used in onAdAvailable (7) counts; resultCode and data are ignored, and results for other
     * requests are skipped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: onActivityResult: requestCode = " + requestCode);

        if(instance().m_fyber_offerwall_activity_request_code != requestCode) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: onActivityResult: activity resultCode doesn't match ours");
            return;
        }

        instance().on_offerwall_closed();
    }

    /**
     * Sends two messages: the dismissed listener gets "FyberOfferwall_<alias>", and the tracking
     * listener gets JSON such as
     * {"GC_PROVIDER_NAME":"FyberOfferwall","GC_PLACEMENT_ALIAS":"main","IS_OFFERWALL":true,"ACTION_TYPE":"Dismissed"}.
     * Key order is not fixed because the map is a HashMap.
     */
    private void on_offerwall_closed() {
        GCFyberOfferwallAndroid.fire_unity_event("incentivized_dismissed_listener", m_placement_alias);

        HashMap<String, Object> end_event_params_map = new HashMap<String, Object>();
        end_event_params_map.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        end_event_params_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        end_event_params_map.put("IS_OFFERWALL", true);
        end_event_params_map.put("ACTION_TYPE", "Dismissed");

        Gson gson = new Gson();

        String dismissed_params_json = gson.toJson(end_event_params_map);

        GCFyberOfferwallAndroid.fire_unity_event_with_json("track_incentivized_action_listener", dismissed_params_json);
    }

    /**
     * Must run before set_user_id, which dereferences m_fyber_settings. The security token is
     * passed to the SDK but left out of the log line.
     */
    public void initialize(String app_id, String user_id, String security_token) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: initialize: app_id = " + app_id + " & user_id = " + user_id);

        m_fyber_settings = Fyber.with(app_id, NativeUtilities.get_activity())
            .withUserId(user_id)
            .withSecurityToken(security_token)
            .start();

        // Disable the Fyber notification on each completed transaction.
        m_fyber_settings.notifyUserOnCompletion(false);

        // Disable the Fyber notification on each reward.
        m_fyber_settings.notifyUserOnReward(false);

        m_is_fyber_offerwall_initialized = true;
    }

    /**
     * Only stores state for onSuccess. The given id seeds deduplication, so passing the id
     * rewarded in an earlier session keeps it from being rewarded again.
     */
    public void initialize_offerwall(boolean enable_client_side_rewarding, String transaction_id) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG,
            "GCFyberOfferwallAndroid: initialize_offerwall: called with client side rewarding = " + enable_client_side_rewarding + " & last_transaction_id = " + transaction_id);

        m_is_client_side_rewarding_enabled = enable_client_side_rewarding;
        m_last_transaction_id = transaction_id;
    }

    /**
     * Reached after show_offerwall's request succeeds. It launches the wall with the request code
     * that onActivityResult matches, then reports Displayed three ways: plain listener, tracking
     * JSON and automation log.
     */
    @Override
    public void onAdAvailable(Intent intent) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: RequestCallback::onAdAvailable: the requested Offer Wall is available");

        m_offerwall_intent = intent;

        // Start the Offer Wall Android activity
        NativeUtilities.get_activity().startActivityForResult(m_offerwall_intent, m_fyber_offerwall_activity_request_code);

        GCFyberOfferwallAndroid.fire_unity_event("incentivized_displayed_listener", m_placement_alias);

        HashMap<String, Object> start_event_params_map = new HashMap<String, Object>();
        start_event_params_map.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        start_event_params_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        start_event_params_map.put("IS_OFFERWALL", true);
        start_event_params_map.put("ACTION_TYPE", "Displayed");

        Gson gson = new Gson();

        String displayed_params_json = gson.toJson(start_event_params_map);

        GCFyberOfferwallAndroid.fire_unity_event_with_json("track_incentivized_action_listener", displayed_params_json);

        GCAdCommon.automation_log_ad_info(PROVIDER_NAME_FYBER, m_placement_alias, "Displayed", "Incentivized");
    }

    /**
     * Clears any stored intent and reports FailedToLoad to Unity. Unlike the success path, it
     * writes no automation log entry.
     */
    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: RequestCallback::onAdNotAvailable: the requested Offer Wall is not available");

        m_offerwall_intent = null;

        GCFyberOfferwallAndroid.fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias);

        HashMap<String, Object> start_event_params_map = new HashMap<String, Object>();
        start_event_params_map.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        start_event_params_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        start_event_params_map.put("IS_OFFERWALL", true);
        start_event_params_map.put("ACTION_TYPE", "FailedToLoad");

        Gson gson = new Gson();

        String failed_to_load_params_json = gson.toJson(start_event_params_map);

        GCFyberOfferwallAndroid.fire_unity_event_with_json("track_incentivized_action_listener", failed_to_load_params_json);
    }

    /**
     * Currency errors are only logged; Unity receives no message.
     */
    @Override
    public void onError(VirtualCurrencyErrorResponse vcsError) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onError: an error occured: " + vcsError.getErrorMessage());
    }

    /**
     * Errors from either requester clear the intent and are only logged; no Unity event is sent.
     */
    @Override
    public void onRequestError(RequestError requestError) {
        m_offerwall_intent = null;
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: onRequestError: an error occured: " + requestError.getDescription());
    }

    /**
     * Result of check_offerwall_account. Example: the stored id is "t1" and the response has
     * latest id "t2" with a delta of 5. The earned event then gets REWARD_AMOUNT "5" and the
     * stored id becomes "t2". A repeat response with "t2" returns early, and two null ids also
     * count as the same transaction.
     */
    @Override
    public void onSuccess(VirtualCurrencyResponse vcsResponse) {
        // Skip transactions that have already been rewarded.
        String latest_transaction_id = vcsResponse.getLatestTransactionId();
        boolean is_same_transaction = (m_last_transaction_id == null)
            ? latest_transaction_id == null
            : m_last_transaction_id.equals(latest_transaction_id);

        if (is_same_transaction) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onSuccess: last transaction ID matches current transaction ID; we've already rewarded this currency");
            return;
        }

        // The cast truncates: a delta of 2.9 rewards 2, and 0.5 becomes 0, which is skipped below.
        int total_new_currency_to_reward = (int) vcsResponse.getDeltaOfCoins();

        // Returns before the stored id is updated, so this transaction id is compared again on the
        // next check.
        if (total_new_currency_to_reward <= 0) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onSuccess: delta of coins is 0 or less - no reward to provide");
            return;
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: VirtualCurrencyCallback::onSuccess: rewarding new currency: " + Double.toString(total_new_currency_to_reward));

        HashMap<String, Object> end_event_params_map = new HashMap<String, Object>();
        end_event_params_map.put("GC_PROVIDER_NAME", PROVIDER_NAME_FYBER);
        end_event_params_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        end_event_params_map.put("IS_OFFERWALL", true);
        end_event_params_map.put("REWARD_AMOUNT", String.valueOf(total_new_currency_to_reward));

        Gson gson = new Gson();

        String reward_earned_params_json = gson.toJson(end_event_params_map);

        GCFyberOfferwallAndroid.fire_unity_event_with_json("track_incentivized_reward_earned_listener", reward_earned_params_json);

        // The stored id advances on both paths, so a later check showing the same transaction is
        // deduplicated.
        m_last_transaction_id = vcsResponse.getLatestTransactionId();

        // Granted events and the delegate update happen only when initialize_offerwall enabled
        // client-side rewarding.
        if (!m_is_client_side_rewarding_enabled) {
            // rewards are not granted on the client
            return;
        }

        GCFyberOfferwallAndroid.fire_unity_event_with_json("incentivized_reward_granted_listener", reward_earned_params_json);
        GCFyberOfferwallAndroid.fire_unity_event_with_json("track_incentivized_reward_granted_listener", reward_earned_params_json);

        // The delegate is dereferenced here, so set_transaction_delegate must be called before any
        // client-side reward.
        m_c_sharp_callback_object.set_last_transaction_id(m_last_transaction_id);
    }

    // Sets the Unity object that receives the event messages.
    public void set_callback_object(String callback_game_object) {
        // A null or empty name is ignored and the previous target, initially "DEFAULT", stays.
        if(callback_game_object != null && callback_game_object.length() > 0) {
            s_message_target_object = callback_game_object;
        }
    }

    public void set_transaction_delegate(GCFyberOfferwallAndroidCallback callback_delegate) {
        m_c_sharp_callback_object = callback_delegate;
    }

    // Updates the Fyber user id.
    public void set_user_id(String new_user_id) {
        m_fyber_settings.updateUserId(new_user_id);
    }

    /**
     * The alias is stored before the request so later callbacks and the dismissal tag their events
     * with it. A second call before those callbacks overwrites it.
     */
    public void show_offerwall(String placement_alias) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCFyberOfferwallAndroid: show_offerwall: offerwall requested with placement alias: " + placement_alias);

        m_placement_alias = placement_alias;

        OfferWallRequester.create(this)
            .closeOnRedirect(false)
            .request(NativeUtilities.get_activity());
    }

    // Replace any stored GDPR consent with the given value
    public void specify_gdpr_consent(boolean consent_gdpr) {
        // Cleaning previous consent data
        User.clearGdprConsentData(NativeUtilities.get_activity());

        // Set consent
        User.setGdprConsent(consent_gdpr, NativeUtilities.get_activity());
    }

    /**
     * The result arrives later at onSuccess, onError or onRequestError.
     */
    public void check_offerwall_account() {
        VirtualCurrencyRequester.create(this).request(NativeUtilities.get_activity());
    }

    /**
     * Prefixes the placement, so "main" is sent as "FyberOfferwall_main".
     */
    private static void fire_unity_event(String incentivized_event_listener, String placement_alias) {
        NativeUtilities.send_message(s_message_target_object, incentivized_event_listener, "FyberOfferwall_" + placement_alias);
    }

    private static void fire_unity_event_with_json(String incentivized_event_listener, String json) {
        NativeUtilities.send_message(s_message_target_object, incentivized_event_listener, json);
    }

    // Name of the Unity object that receives the event messages.
    private static String s_message_target_object = "DEFAULT";

    private GCFyberOfferwallAndroidCallback m_c_sharp_callback_object;
    private boolean m_is_fyber_offerwall_initialized = false;

    private Intent m_offerwall_intent;

    /**
     * Fixed at 7 in the constructor; it must differ from other request codes the host activity
     * handles, or their results would be taken as a dismissal.
     */
    private int m_fyber_offerwall_activity_request_code;

    private Fyber.Settings m_fyber_settings;

    private String m_placement_alias;
    private String m_last_transaction_id;

    private boolean m_is_client_side_rewarding_enabled;

    /**
     * m_last_transaction_id starts as "none" rather than null, so a response with a null latest id
     * is not treated as a duplicate.
     */
    public GCFyberOfferwallAndroid() {
        m_is_client_side_rewarding_enabled = false;
        m_last_transaction_id = "none";
        m_placement_alias = "";
        m_fyber_offerwall_activity_request_code = 7;
        m_offerwall_intent = null;
        m_fyber_settings = null;
        m_c_sharp_callback_object = null;
    }

    private static GCFyberOfferwallAndroid s_instance;

    private static final String PROVIDER_NAME_FYBER = "FyberOfferwall";
}
