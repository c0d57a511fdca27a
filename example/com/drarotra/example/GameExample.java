/*
 * Drives the plug-in from the game's side under Robolectric: it builds the Unity activity, sets a
 * device id, then calls device, permission, ad and purchase entry points in the order a game
 * would. Replies the plug-in sends to Unity are read back from Robolectric's log under the "Unity"
 * tag. print_unity_messages prints only the entries that are new since its last call, using
 * m_messages_printed as a shared cursor. Purchase results come instead through
 * PrintingIAPCallback, and the main looper is idled so that anything queued on the main thread
 * runs before the test ends.
 */
package com.drarotra.example;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.drarotra.DeviceUtilities;
import com.drarotra.GCAdCommon;
import com.drarotra.GCIAPCallback;
import com.drarotra.GCIAPPlugin;
import com.drarotra.GCIronSourceAndroid;
import com.drarotra.GCUnityPlayerActivity;
import com.drarotra.PlatformInterstitial;
import com.drarotra.PlatformInterstitialOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part once: Android starts the activity, then the game's C# calls a few jobs and
 * hears back through Unity messages, which this prints.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    // A game passes its own base64 public key; the store here owns nothing, so nothing is verified.
    private static final String GAME_PUBLIC_KEY = "REPLACE_WITH_THE_GAME_PUBLIC_KEY";

    /**
     * Index of the first "Unity" log entry not yet printed; it only grows, so each message is
     * printed once across all steps.
     */
    private int m_messages_printed = 0;

    /**
     * The game's C# purchase callback; here it prints what it hears.
     */
    public static class PrintingIAPCallback implements GCIAPCallback {
        public void billing_supported() { System.out.println("  GCIAPCallback.billing_supported()"); }
        public void purchase_succeeded(String json_iap_purchase) { System.out.println("  GCIAPCallback.purchase_succeeded(" + json_iap_purchase + ")"); }
        public void purchase_failed(String purchase_error) { System.out.println("  GCIAPCallback.purchase_failed(" + purchase_error + ")"); }
        public void query_inventory_succeeded(String json_iap_query) { System.out.println("  GCIAPCallback.query_inventory_succeeded(" + json_iap_query + ")"); }
        public void query_inventory_failed(String query_inventory_error) { System.out.println("  GCIAPCallback.query_inventory_failed(" + query_inventory_error + ")"); }
        public void consume_purchase_failed(String purchase_id) { System.out.println("  GCIAPCallback.consume_purchase_failed(" + purchase_id + ")"); }
        public void consume_purchase_succeeded(String purchase_id) { System.out.println("  GCIAPCallback.consume_purchase_succeeded(" + purchase_id + ")"); }
    }

    /**
     * Prints the step's heading, then every "Unity" entry from the cursor to the current end of
     * the log. E.g. if 3 messages were printed before and the log now holds 5, entries 3 and 4 are
     * printed and the cursor ends at 5.
     */
    private void print_unity_messages(String step)
    {
        System.out.println(step);
        java.util.List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        for (; m_messages_printed < messages.size(); m_messages_printed++)
        {
            System.out.println("  Unity: " + messages.get(m_messages_printed).msg);
        }
    }

    @Test
    public void play()
    {
        // setup() takes the activity through create, start and resume, so whatever it does on
        // start has run before the first print.
        GCUnityPlayerActivity activity = Robolectric.buildActivity(GCUnityPlayerActivity.class).setup().get();
        // A device always has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b1d2468");
        print_unity_messages("Android started GCUnityPlayerActivity");

        // Read after ANDROID_ID is set, so the vendor id is derived from that value rather than
        // from Robolectric's empty default.
        System.out.println("DeviceUtilities.get_vendor_id() = " + DeviceUtilities.get_vendor_id());

        // The request leaves a pending permission request on the shadow activity; its request code
        // is read back below so the simulated reply matches it.
        DeviceUtilities.check_and_request_permission(Manifest.permission.CAMERA);
        // The player allows the system prompt.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        print_unity_messages("DeviceUtilities.check_and_request_permission(CAMERA), allowed");

        // The owner ignores the ad it is given, so this step only shows the message sent to Unity.
        GCAdCommon.request_platform_interstitial("AdMob", new HashMap<String, String>(), new PlatformInterstitialOwner() {
            @Override
            public void set_platform_interstitial(PlatformInterstitial platform_interstitial) {
            }
        });
        print_unity_messages("GCAdCommon.request_platform_interstitial(AdMob)");

        // Calls follow the order a game uses: name the receiving object, init, init_interstitial,
        // then the request.
        GCIronSourceAndroid iron_source = GCIronSourceAndroid.instance();
        iron_source.set_callback_object("AdSystem");
        iron_source.init("example_app_key", "player_1");
        iron_source.init_interstitial();
        iron_source.request_interstitial("level_end", "DefaultInterstitial", false);
        print_unity_messages("GCIronSourceAndroid.request_interstitial(level_end)");

        System.out.println("GCIAPPlugin.init, then query_inventory:");
        GCIAPPlugin iap = GCIAPPlugin.instance();
        iap.init(GAME_PUBLIC_KEY, new PrintingIAPCallback(), new String[] {"remove_ads"});
        // Idling runs every task queued on the main looper, so any callback that init posts there
        // reaches PrintingIAPCallback before query_inventory is called.
        shadowOf(Looper.getMainLooper()).idle();
        iap.query_inventory(new String[] {"remove_ads", "gems_100"});
        shadowOf(Looper.getMainLooper()).idle();
    }
}
