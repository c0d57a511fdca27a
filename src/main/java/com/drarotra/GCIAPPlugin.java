/*
 * Bridges an app-level billing API onto m_google_native and reports results to one GCIAPCallback
 * as JSON strings. init creates the native wrapper with an UpdateListener and stores the callback.
 * query_inventory fetches in-app SKU details on the UI thread, and once purchases have also
 * arrived through onPurchasesUpdated it sends both lists as one JSON packet. purchase_product and
 * consume_product are refused until their matching inventory flag is set, and consume results come
 * back through onConsumeFinished. Billing state lives in static fields shared by every caller of
 * instance(), and unacknowledged entitlement purchases are acknowledged whenever an inventory is
 * received.
 */
package com.drarotra;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class GCIAPPlugin {
    /**
     * Captured once when the object is built and not reassigned in this class; both init and
     * run_async_on_ui_thread use it.
     */
    public Activity m_activity = NativeUtilities.get_activity();
    /**
     * Null until init runs; consume_product, purchase_product and query_inventory check it and log
     * BILLING_NOT_RUNNING_ERROR instead of proceeding.
     */
    public GCIAPNativeGoogle m_google_native;
    private static GCIAPPlugin m_instance;
    /**
     * Set true by the first successful onPurchasesUpdated and never cleared here. consume_product
     * needs it, and query_inventory only reports success once it is true.
     */
    private static boolean m_has_queried_purchases;
    /**
     * Cleared at the start of each query_inventory and set again when SKU details arrive with an
     * OK code; purchase_product refuses to run while it is false.
     */
    private static boolean m_has_queried_skus;
    private static List<SkuDetails> m_all_available_skus;
    /**
     * Matched with an exact-case contains, so "Gold" in this list does not cover a purchase of
     * "gold".
     */
    private static List<String> m_entitlement_skus;
    /**
     * Replaced wholesale by each successful purchases update, and shrunk by onConsumeFinished when
     * a token is consumed.
     */
    private static List<Purchase> m_purchases;
    /**
     * Shared target of every listener callback and of the reflective error calls made in
     * run_async_on_ui_thread.
     */
    private static GCIAPCallback m_callback_object;
    private UpdateListener m_update_listener = new UpdateListener();
    private static final String TAG_GCIAP = "GCIAP";
    private static final String TAG_INAPP = "inapp";

    // below are keys for the d_hashmap. If you want to see them, look at google's docs
    private static final String TAG_ORDER        = "orderId";
    /**
     * These keys become the JSON field names of the maps built by the prep_*_for_json methods.
     */
    private static final String TAG_PACKAGE      = "packageName";
    private static final String TAG_PRODUCT      = "productId";
    private static final String TAG_TIME         = "purchaseTime";
    private static final String TAG_TOKEN        = "purchaseToken";
    private static final String TAG_TYPE         = "type";
    private static final String TAG_SIGNATURE    = "signature";
    private static final String TAG_DESCRIPTION  = "description";
    private static final String TAG_TITLE        = "title";
    private static final String TAG_CURRENCY     = "price_currency_code";
    private static final String TAG_MICROS       = "price_amount_micros";
    private static final String TAG_PRICE        = "price";

    private static final String BILLING_NOT_RUNNING_ERROR = "The billing service is not running or billing is not supported. Aborting.";
    /**
     * Skips purchases that are already acknowledged or whose SKU is not an entitlement. The rest
     * are wrapped in a one-element list because the native call takes a list.
     */
    private void acknowledge_purchase_if_needed(Purchase purchase)
    {
        if(purchase.isAcknowledged())
        {
            return;
        }

        if(!m_entitlement_skus.contains(purchase.getSku()))
        {
            return;
        }

        List<Purchase> purchase_list = new ArrayList<>();
        purchase_list.add(purchase);
        m_google_native.acknowledgePurchaseAsync(purchase_list);
    }


    /**
     * Creates the single object on the first call and returns that same object afterwards. The
     * billing state itself sits in static fields, so it is shared in any case.
     */
    public static GCIAPPlugin instance()
    {
        Log.w(TAG_GCIAP, "instance called");
        if(m_instance == null)
        {
            m_instance = new GCIAPPlugin();
        }
        
        return m_instance;
    }


    /**
     * Non-static inner class, so it can reach the enclosing object's
     * acknowledge_purchase_if_needed through GCIAPPlugin.this.
     */
    private class UpdateListener implements GCIAPNativeGoogle.BillingUpdatesListener
    {
        @Override
        public void onBillingClientSetupFinished()
        {
            m_callback_object.billing_supported();
        }

        @Override
        public void onConsumeFinished(String token, int response_code)
        {
            if(response_code == BillingClient.BillingResponseCode.OK)
            {
                Purchase purchase_copy = null;
                // Guards against a consume result arriving before init has created the list.
                if(m_purchases == null)
                {
                    m_callback_object.consume_purchase_failed("m_purchases list is null, can't consume nothing");
                    return;
                }
                // search through the purchases list and remove it so we can't consume it again
                for(int i = 0; i < m_purchases.size(); i = i + 1)
                {
                    // Removing by index and breaking at once means only the first entry carrying
                    // the token is dropped.
                    purchase_copy = m_purchases.get(i);
                    if(Objects.equals(purchase_copy.getPurchaseToken(), token))
                    {
                        m_purchases.remove(i);
                        break;
                    }
                }
                // purchase_copy is the last entry the loop examined, which is the removed one when
                // the token matched.
                Gson gson_object = new Gson();
                m_callback_object.consume_purchase_succeeded(gson_object.toJson(prep_purchase_details_for_json(purchase_copy)));
            }
            else
                m_callback_object.consume_purchase_failed("Bad purchase token: " + token);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases, int response_code)
        {
            String error_msg = null;
            if(response_code != BillingClient.BillingResponseCode.OK)
            {
                error_msg = "onPurchasesUpdated received a non-OK response code: " + response_code;
                Log.w(TAG_GCIAP, error_msg);
                m_callback_object.purchase_failed(error_msg);
            }
            else if(purchases == null)
            {
                error_msg = "onPurchasesUpdated received a null purchaseList";
                Log.w(TAG_GCIAP, error_msg);
                m_callback_object.purchase_failed(error_msg);
            }
            else
            {
                // Stores the list reference itself, so later removals in onConsumeFinished edit
                // this same list. Each purchase is acknowledged before anything is reported.
                m_purchases = purchases; // set the latest inventory
                for (Purchase purchase : purchases)
                    GCIAPPlugin.this.acknowledge_purchase_if_needed(purchase);

                // The first successful update is treated as the initial inventory: it only sets
                // the flag and fires no purchase_succeeded. Later updates with an empty list are
                // ignored. Otherwise only the last element is reported, so a list of three
                // purchases reports the third.
                if(!m_has_queried_purchases)
                {
                    m_has_queried_purchases = true;
                }
                else if(purchases.size() == 0)
                    return;
                else
                {
                    Gson gson_object = new Gson();
                    Purchase purchase_copy = purchases.get(purchases.size() - 1); // this is the latest purchase made
                    String purchase_json = gson_object.toJson(prep_purchase_details_for_json(purchase_copy));
                    m_callback_object.purchase_succeeded(purchase_json);
                }
            }
        }
    }

    /**
     * Flattens SKU details into a map for Gson. price_amount_micros is the price in millionths, so
     * 990000 means 0.99 in the currency named by price_currency_code.
     */
    private HashMap<String, Object> prep_sku_details_for_json(SkuDetails sku)
    {
        HashMap<String, Object> d_hashmap = new HashMap<>(); // data hashmap to send json
        d_hashmap.put(TAG_PRODUCT,      sku.getSku());
        d_hashmap.put(TAG_TYPE,         sku.getType());
        d_hashmap.put(TAG_PRICE,        sku.getPrice());
        d_hashmap.put(TAG_TITLE,        sku.getTitle());
        d_hashmap.put(TAG_DESCRIPTION,  sku.getDescription());
        d_hashmap.put(TAG_CURRENCY,     sku.getPriceCurrencyCode());
        d_hashmap.put(TAG_MICROS,       sku.getPriceAmountMicros());
        return d_hashmap;
    }

    /**
     * Flattens a purchase into a map for Gson using the TAG_* keys. The purchase time is stored
     * exactly as getPurchaseTime returns it.
     */
    private HashMap<String, Object> prep_purchase_details_for_json(Purchase purchase)
    {
        HashMap<String, Object> d_hashmap = new HashMap<>(); // data hashmap to send json
        d_hashmap.put(TAG_ORDER,        purchase.getOrderId());
        d_hashmap.put(TAG_PACKAGE,      purchase.getPackageName());
        d_hashmap.put(TAG_PRODUCT,      purchase.getSku());
        d_hashmap.put(TAG_TIME,         purchase.getPurchaseTime());
        d_hashmap.put(TAG_TOKEN,        purchase.getPurchaseToken());
        d_hashmap.put(TAG_TYPE,         TAG_INAPP); // type is always reported as inapp
        d_hashmap.put(TAG_SIGNATURE,    purchase.getSignature());
        return d_hashmap;
    }

    /**
     * Consumes the first purchase whose SKU equals sku ignoring case, so "coins" matches "Coins".
     * It needs init and a received purchase inventory. A missing item is reported through
     * consume_purchase_failed, and success arrives later in onConsumeFinished.
     */
    public void consume_product(String sku)
    {
        if(m_google_native == null)
        {
            Log.w(TAG_GCIAP, BILLING_NOT_RUNNING_ERROR);
            return;
        }
        else if(!m_has_queried_purchases)
        {
            Log.w(TAG_GCIAP, "Unable to consume purchases because we do not have an inventory list!");
            return;
        }

        Purchase purchase_to_consume = null;
        for (Purchase purchase : m_purchases)
        {
            if (purchase.getSku().equalsIgnoreCase(sku))
            {
                purchase_to_consume = purchase;
                break;
            }
        }

        if(purchase_to_consume == null)
        {
            Log.w(TAG_GCIAP, "Attempted to consume an item that cannot be found for sku: " + sku);
            m_callback_object.consume_purchase_failed(sku + ": could not be found in the purchases list and is unable to be consumed.");
            return;
        }

        // Copied to an effectively final local so the anonymous Runnable can capture it.
        Purchase final_purchase = purchase_to_consume;
        run_async_on_ui_thread(new Runnable()
        {
            public void run()
            {
                // If this throws, run_async_on_ui_thread invokes consume_purchase_failed with the
                // exception's message.
                m_google_native.consumeAsync(final_purchase.getPurchaseToken());
            }
        }, "consume_purchase_failed");
    }

    /**
     * Must run before the other billing methods. Each call replaces all three lists, dropping any
     * recorded purchases, but leaves both inventory flags as they were. A null entitlement_skus
     * array throws in the loop after the other fields are already set.
     */
    public void init(String base64key, GCIAPCallback callback_object, String[] entitlement_skus)
    {
        m_all_available_skus = new ArrayList<>();
        m_purchases = new ArrayList<>();
        m_entitlement_skus = new ArrayList<>();
        m_google_native = new GCIAPNativeGoogle(m_activity, base64key, m_update_listener);
        m_callback_object = callback_object; // set the callback object
        
        for(String entitlement_sku : entitlement_skus)
            m_entitlement_skus.add(entitlement_sku);
    }

    /**
     * Starts a purchase flow for sku once SKU details have been received. Owning the SKU already
     * only logs a warning. The type sent is inapp unless the queried details give another.
     */
    public void purchase_product(String sku)
    {
        if(m_google_native == null)
        {
            Log.e(TAG_GCIAP, BILLING_NOT_RUNNING_ERROR);
            return;
        }
        else if(!m_has_queried_skus)
        {
            Log.e(TAG_GCIAP, "Have not yet queried inventory so we do not have the required information to proceed.");
            return;
        }

        // do a sanity check to make sure we haven't purchased this before.
        for(Purchase purchase : m_purchases)
            if(purchase.getSku().equalsIgnoreCase(sku))
                Log.w(TAG_GCIAP, "Attempting to purchase an item that has already been purchased. That is probably not a good idea: " + sku);

        // determine if sku is in app or subs
        String type_of_sku = TAG_INAPP; // default to inapp type. This will be over-written below in the event we're wrong.
        // Past the guard above the flag test is already true, so this branch turns on the list
        // being non-empty. The match ignores case.
        if(m_has_queried_skus && m_all_available_skus != null && m_all_available_skus.size() != 0)
        {
            for (SkuDetails sku_details : m_all_available_skus)
            {
                if(sku_details.getSku().equalsIgnoreCase(sku))
                {
                    type_of_sku = sku_details.getType().toString();
                    break;
                }
            }
        }
        else
            Log.w(TAG_GCIAP, "CANNOT fetch sku type due to either inventory not being queried or it returned no valid skus.");

        // Applied after the lookup, so this test SKU is sent as inapp whatever type the details
        // reported.
        if(sku.equalsIgnoreCase("android.test.purchased"))
        {
            Log.w(TAG_GCIAP, "Fixing Google bug where they think the sku "+sku+" is a subscription. resetting to type inapp");
            type_of_sku = "inapp";
        }

        if(type_of_sku == null)
        {
            Log.w(TAG_GCIAP, "Attempted to purchase a sku that was not returned when querying the inventory: " + sku);
            type_of_sku = TAG_INAPP; // default it
        }
        
        SkuDetails skuDetails = null; // Set this if it can be found in the products list
        // Unlike the type lookup, this match is case-sensitive. With no match, skuDetails stays
        // null and is passed on as null.
        for(SkuDetails temp_sku : m_all_available_skus)
        {
            if(Objects.equals(temp_sku.getSku(), sku))
            {
                skuDetails = temp_sku;
                break; // found it, we can be done here!
            }
        }
        m_google_native.initiatePurchaseFlow(skuDetails, type_of_sku);
    }

    /**
     * Requests details for the given SKUs as the inapp type, on the UI thread. Results, or
     * failures through query_inventory_failed, reach the callback asynchronously.
     */
    public void query_inventory(String[] sku_array)
    {
        if(m_google_native == null)
        {
            Log.i(TAG_GCIAP, BILLING_NOT_RUNNING_ERROR);
            return;
        }
        else if(sku_array == null)
        {
            Log.i(TAG_GCIAP, "query_inventory() received a null skus array");
            return;
        }

        // Cleared before the request so purchase_product refuses to run until this query's
        // response has been stored.
        m_has_queried_skus = false; // if we're querying again need to ensure we've received the responses.
        run_async_on_ui_thread(new Runnable()
        {
            public void run()
            {
                List<String> skus_list = Arrays.asList(sku_array);
                if(skus_list == null)
                {
                    Log.i(TAG_GCIAP, "query_inventory() failed to generate an skus list from the sku array");
                    return;
                }

                m_google_native.querySkuDetailsAsync(TAG_INAPP, skus_list, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skus)
                    {
                        int response_code = billingResult.getResponseCode();
                        if(response_code != BillingClient.BillingResponseCode.OK)
                            m_callback_object.query_inventory_failed("queryInventory failed with response code: " + response_code);
                        else if(skus == null)
                            m_callback_object.query_inventory_failed("queryInventory failed due to a null products list.");
                        else
                        {
                            // build the json and return the string back
                            m_has_queried_skus = true;
                            // Replaces the stored SKU list, which purchase_product then searches
                            // for the type and details.
                            m_all_available_skus = skus;
                            // If no purchase inventory has arrived yet, the SKUs are stored but no
                            // success callback is sent. The packet has the shape
                            // {"purchases":[...], "skus":[...]}, and each element is a map from
                            // the prep methods.
                            if(m_has_queried_purchases)
                            {
                                // build the d_class for json conversion and send it
                                ArrayList<HashMap<String, Object>> sku_purchase_details = new ArrayList<>();
                                for (SkuDetails sku : skus)
                                    sku_purchase_details.add(prep_sku_details_for_json(sku));

                                HashMap<String, Object> d_class = new HashMap<>(); // data class to send json
                                if (m_purchases.toString() == null)
                                    d_class.put("purchases", new ArrayList[0]);
                                else
                                {
                                    ArrayList<HashMap<String, Object>> product_purchase_details = new ArrayList<>();
                                    for (Purchase purchase : m_purchases)
                                    {
                                        product_purchase_details.add(prep_purchase_details_for_json(purchase));
                                        // Acknowledgement also happens here, so entitlements
                                        // bought earlier are acknowledged when the inventory is
                                        // reported.
                                        GCIAPPlugin.this.acknowledge_purchase_if_needed(purchase);
                                    }
                                    d_class.put("purchases", product_purchase_details);
                                }
                                d_class.put("skus", sku_purchase_details);
                                Gson gson_object = new Gson();
                                String json_packet = gson_object.toJson(d_class);
                                m_callback_object.query_inventory_succeeded(json_packet);
                            }
                        }
                    }
                });
            }
        }, "query_inventory_failed");
    }

    /**
     * Runs the task on the UI thread and catches any Exception it throws. The callback must name a
     * public method on the callback object that takes the exception's message. Pass null or empty
     * to skip it.
     */
    protected void run_async_on_ui_thread(final Runnable task_to_run, final String callback)
    {
        // Exceptions from the task are caught so they don't escape the UI-thread runnable. The
        // failure is reported by method name: "consume_purchase_failed" resolves to
        // m_callback_object.consume_purchase_failed(String), called with the exception message. A
        // failure in that reflective call is only logged, and the original error is logged in
        // either case.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    task_to_run.run();
                }
                catch (Exception e)
                {
                    if(callback != null && !callback.isEmpty())
                    {
                        try
                        {
                            Class cls = m_callback_object.getClass();
                            cls.getMethod(callback, String.class).invoke(m_callback_object, e.getMessage());
                        }
                        catch (Exception callback_exception)
                        {
                            Log.e(TAG_GCIAP, "Exception invoking callback on UI thread: " + callback_exception.getMessage());
                        }
                    }
                    Log.e(TAG_GCIAP, "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }
}
