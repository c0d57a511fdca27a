/*
 * Runs the in-app purchase plugin against a fake billing store, with a Recorder standing in for
 * the game's callbacks. Before each test the plugin's statics are cleared and the plugin is
 * fetched anew. The store is filled with one product for sale and two signed, unacknowledged
 * purchases. The tests follow the order the plugin needs: init, then query_inventory, then
 * purchase or consume. The main looper is idled after each step so posted store work and callbacks
 * complete. Purchases are signed with an RSA key whose public half is passed to init, so signature
 * checks can be exercised.
 */
package com.drarotra;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IAPTest extends PluginTestBase {
    /**
     * Created by the first test and kept for the rest of the run, so RSA key generation happens
     * only once.
     */
    private static KeyPair s_key_pair;
    /**
     * The public key as Base64 of its X.509 encoding, the form passed to init.
     */
    private String m_public_key;
    private Recorder m_recorder = new Recorder();
    private GCIAPPlugin m_plugin;

    /** Plays the game's C#: records each call as name:argument. */
    public static class Recorder implements GCIAPCallback {
        public final List<String> m_calls = new ArrayList<>();
        public void billing_supported() { m_calls.add("billing_supported:"); }
        public void purchase_succeeded(String json) { m_calls.add("purchase_succeeded:" + json); }
        public void purchase_failed(String error) { m_calls.add("purchase_failed:" + error); }
        public void query_inventory_succeeded(String json) { m_calls.add("query_inventory_succeeded:" + json); }
        public void query_inventory_failed(String error) { m_calls.add("query_inventory_failed:" + error); }
        public void consume_purchase_failed(String error) { m_calls.add("consume_purchase_failed:" + error); }
        public void consume_purchase_succeeded(String json) { m_calls.add("consume_purchase_succeeded:" + json); }

        /** The argument of the last call to name, or null. */
        String arg(String name)
        {
            // The loop keeps overwriting found, so the last matching call wins. The prefix
            // includes the colon, so a name does not match a longer name that starts with it.
            String found = null;
            for (String call : m_calls)
                if (call.startsWith(name + ":"))
                    found = call.substring(name.length() + 1);
            return found;
        }
    }

    @Before
    public void reset_store() throws Exception
    {
        // Clears the singleton and both queried flags, so each test must init and query again.
        set_static("m_instance", null);
        set_static("m_has_queried_purchases", false);
        set_static("m_has_queried_skus", false);
        // The fake store is reached through static methods, so it is emptied and refilled for
        // every test.
        BillingClient.clear_store();
        if (s_key_pair == null)
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            s_key_pair = generator.generateKeyPair();
        }
        m_public_key = Base64.getEncoder().encodeToString(s_key_pair.getPublic().getEncoded());

        // One product for sale, priced at 990000 micros, which is 0.99 in its currency.
        BillingClient.add_product(new SkuDetails(new JSONObject().put("productId", "gems_100").put("type", "inapp")
                .put("price", "$0.99").put("title", "Gems").put("description", "100 gems")
                .put("price_currency_code", "USD").put("price_amount_micros", 990000).toString()));
        // Both owned purchases carry valid signatures. A forged purchase is added only by the test
        // that needs it.
        own("gold_pass", true);
        own("gems_100", true);
        m_plugin = GCIAPPlugin.instance();
    }

    private static void set_static(String name, Object value) throws Exception
    {
        field(GCIAPPlugin.class, name).set(null, value);
    }

    /** Puts an unacknowledged purchase in the store, signed over its JSON or over other text. */
    private static void own(String sku, boolean good_signature) throws Exception
    {
        String json = new JSONObject().put("productId", sku).put("purchaseToken", "token_" + sku)
                .put("orderId", "GPA." + sku).put("packageName", "com.drarotra.game")
                .put("purchaseTime", 1700000000000L).put("acknowledged", false).toString();
        // A bad signature is made by signing the JSON with a trailing space added, so it no longer
        // matches the text stored in the purchase.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(s_key_pair.getPrivate());
        signer.update((good_signature ? json : json + " ").getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        BillingClient.add_owned_purchase(BillingClient.SkuType.INAPP, new Purchase(json, signature));
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void load_inventory()
    {
        // "gold_pass" is in the list given to init. The tests show that it gets acknowledged,
        // while gems_100, which is not listed, stays unacknowledged.
        m_plugin.init(m_public_key, m_recorder, new String[] {"gold_pass"});
        idle();
        m_plugin.query_inventory(new String[] {"gems_100", "gold_pass"});
        idle();
    }

    /** The product ids of one list in the last inventory JSON. */
    private List<String> inventory(String list) throws Exception
    {
        // Reads the last successful inventory, so the result reflects the latest query.
        JSONArray entries = new JSONObject(m_recorder.arg("query_inventory_succeeded")).getJSONArray(list);
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++)
            skus.add(entries.getJSONObject(i).getString("productId"));
        return skus;
    }

    @Test
    public void game_inits_queries_inventory_and_buys_from_the_unpaid_store() throws Exception
    {
        m_plugin.init(m_public_key, m_recorder, new String[] {"gold_pass"});
        idle();
        // Setup reports billing support and nothing else.
        assertEquals(Arrays.asList("billing_supported:"), m_recorder.m_calls);

        m_plugin.query_inventory(new String[] {"gems_100"});
        idle();
        // Purchases come back in store order, gold_pass then gems_100. skus lists only gems_100,
        // the one product with details in the store.
        assertEquals(Arrays.asList("gold_pass", "gems_100"), inventory("purchases"));
        assertEquals(Arrays.asList("gems_100"), inventory("skus"));
        JSONObject inventory = new JSONObject(m_recorder.arg("query_inventory_succeeded"));
        // Index 1 is gems_100, by the order checked above.
        JSONObject owned = inventory.getJSONArray("purchases").getJSONObject(1);
        assertEquals("token_gems_100", owned.getString("purchaseToken"));
        assertEquals("GPA.gems_100", owned.getString("orderId"));
        assertEquals(990000, inventory.getJSONArray("skus").getJSONObject(0).getLong("price_amount_micros"));

        m_plugin.purchase_product("gems_100");
        idle();
        // The fake store answers a purchase with response code 1, and the plugin passes it on as a
        // purchase failure.
        assertEquals("onPurchasesUpdated received a non-OK response code: 1", m_recorder.arg("purchase_failed"));
    }

    @Test
    public void a_purchase_with_a_bad_signature_is_left_out_of_the_inventory() throws Exception
    {
        // The forged purchase fails verification and is dropped, leaving the two valid ones.
        own("forged_pass", false);
        load_inventory();
        assertEquals(Arrays.asList("gold_pass", "gems_100"), inventory("purchases"));
    }

    @Test
    public void an_owned_entitlement_is_acknowledged_and_a_consumable_is_not()
    {
        load_inventory();
        // Reads the fake store directly through a new client to see the acknowledged flags the
        // plugin left.
        List<Purchase> stored = BillingClient.newBuilder(m_activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        assertEquals("gold_pass", stored.get(0).getSku());
        assertTrue(stored.get(0).isAcknowledged());
        assertEquals("gems_100", stored.get(1).getSku());
        assertFalse(stored.get(1).isAcknowledged());
    }

    @Test
    public void consume_removes_an_owned_sku_and_fails_once_it_is_gone() throws Exception
    {
        load_inventory();
        m_plugin.consume_product("gems_100");
        m_plugin.consume_product("gems_100"); // before the store answers: the store refuses this one
        idle();
        // Both consumes carry the same token. The store consumes it on the first call and rejects
        // the second, leaving one purchase.
        assertEquals("token_gems_100", new JSONObject(m_recorder.arg("consume_purchase_succeeded")).getString("purchaseToken"));
        assertEquals("Bad purchase token: token_gems_100", m_recorder.arg("consume_purchase_failed"));
        assertEquals(1, BillingClient.newBuilder(m_activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());

        // Once the successful consume has been processed, the product is gone from the plugin's
        // list, so this call fails at once without idling.
        m_plugin.consume_product("gems_100");
        assertEquals("gems_100: could not be found in the purchases list and is unable to be consumed.", m_recorder.arg("consume_purchase_failed"));
        m_plugin.query_inventory(new String[] {"gems_100"});
        idle();
        assertEquals(Arrays.asList("gold_pass"), inventory("purchases"));
    }

    @Test
    public void purchase_product_before_query_inventory_does_nothing()
    {
        m_plugin.init(m_public_key, m_recorder, new String[] {"gold_pass"});
        idle();
        m_plugin.purchase_product("gems_100");
        idle();
        // Without a prior query, the purchase call sends no callback and logs no purchase flow.
        assertEquals(Arrays.asList("billing_supported:"), m_recorder.m_calls);
        for (String line : logs("DraroTra"))
            assertFalse(line, line.contains("initiatePurchaseFlow"));
    }

    @Test
    public void a_failure_in_the_ui_thread_task_reaches_the_named_callback_with_its_message()
    {
        load_inventory();
        // Swaps in a native billing object whose consume throws, with a listener that ignores
        // every event.
        m_plugin.m_google_native = new GCIAPNativeGoogle(m_activity, m_public_key, new GCIAPNativeGoogle.BillingUpdatesListener() {
            public void onBillingClientSetupFinished() {}
            public void onConsumeFinished(String token, int response_code) {}
            public void onPurchasesUpdated(List<Purchase> purchases, int response_code) {}
        }) {
            @Override
            public void consumeAsync(String token)
            {
                throw new RuntimeException("billing service died");
            }
        };
        m_plugin.consume_product("gems_100");
        idle();
        // The exception's message from the task on the UI thread reaches the consume failure
        // callback.
        assertEquals("billing service died", m_recorder.arg("consume_purchase_failed"));
    }
}
