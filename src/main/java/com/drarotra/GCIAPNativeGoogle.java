/*
 * Connects to Play billing when constructed, and once setup succeeds tells the listener and loads
 * the owned in-app purchases. Purchase, consume and sku queries are passed on to the billing
 * client, and results come back asynchronously: consumes through onConsumeFinished, purchases
 * through onPurchasesUpdated. Both the initial load and every purchase update run purchases
 * through the signature check, keep those that pass in m_purchases, and hand that same list
 * object, not a copy, to the listener with the response code. A listener that keeps the reference
 * therefore sees later clears and additions.
 */
package com.drarotra;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps Play's billing client for GCIAPPlugin. It keeps one list of owned purchases whose
 * signatures verify against the game's public key, and hands that same list on with every update.
 */
public class GCIAPNativeGoogle implements PurchasesUpdatedListener {

    /**
     * Callbacks to the owner: one after a successful connection, one per consume, and one whenever
     * the owned list is loaded or updated, even when the response code is not OK.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int response_code);
        void onPurchasesUpdated(List<Purchase> purchases, int response_code);
    }

    private final Activity m_activity;
    private final String m_base64_public_key;
    private final BillingUpdatesListener m_billing_updates_listener;
    private final BillingClient m_billing_client;
    /**
     * Owned purchases that passed verification; cleared only by a successful query_purchases and
     * appended to by onPurchasesUpdated.
     */
    private final List<Purchase> m_purchases = new ArrayList<>();

    public GCIAPNativeGoogle(Activity activity, String base64_public_key, BillingUpdatesListener billing_updates_listener)
    {
        m_activity = activity;
        m_base64_public_key = base64_public_key;
        m_billing_updates_listener = billing_updates_listener;
        // The client reports purchases to this object's onPurchasesUpdated, so this object is set
        // as its listener before connecting.
        m_billing_client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        // Connection is asynchronous; until onBillingSetupFinished reports OK, no purchases are
        // loaded and the listener hears nothing.
        m_billing_client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billing_result) {
                // On a failed setup the listener is never told and the owned list stays empty;
                // nothing here retries.
                if (billing_result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIAPNativeGoogle: onBillingSetupFinished: setup failed with response code: " + billing_result.getResponseCode());
                    return;
                }

                m_billing_updates_listener.onBillingClientSetupFinished();
                // Loaded right after the setup callback so the game learns what it already owns.
                query_purchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIAPNativeGoogle: onBillingServiceDisconnected: billing service disconnected");
            }
        });
    }

    public void acknowledgePurchaseAsync(List<Purchase> purchases)
    {
        // One acknowledge call per purchase; the answers are only logged, so the listener never
        // hears whether an acknowledge succeeded.
        for (final Purchase purchase : purchases)
        {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            m_billing_client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billing_result) {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIAPNativeGoogle: acknowledgePurchaseAsync: " + purchase.getSku() + " answered with response code: " + billing_result.getResponseCode());
                }
            });
        }
    }

    /**
     * The result comes back through the listener's onConsumeFinished.
     */
    public void consumeAsync(String token)
    {
        // The token names the purchase to consume; the listener gets back the token the client
        // reports together with the response code.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        m_billing_client.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billing_result, String purchase_token) {
                m_billing_updates_listener.onConsumeFinished(purchase_token, billing_result.getResponseCode());
            }
        });
    }

    /**
     * The outcome of the purchase comes back through onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(SkuDetails sku_details, String sku_type)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIAPNativeGoogle: initiatePurchaseFlow: launching the purchase flow for a sku of type " + sku_type);
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(sku_details).build();
        // A failed launch is only logged and the listener hears nothing for it; a launch that
        // succeeds reports its outcome later through onPurchasesUpdated.
        BillingResult billing_result = m_billing_client.launchBillingFlow(m_activity, params);
        if (billing_result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIAPNativeGoogle: initiatePurchaseFlow: launch failed with response code: " + billing_result.getResponseCode());
        }
    }

    /**
     * A new purchase is added to the end of the owned list, which is then handed on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billing_result, List<Purchase> purchases)
    {
        int response_code = billing_result.getResponseCode();
        // Any non-OK code, such as a cancelled purchase, leaves the list unchanged, but the
        // listener is still called with that code and the current list.
        if (response_code == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            add_verified_purchases(purchases);
        }

        m_billing_updates_listener.onPurchasesUpdated(m_purchases, response_code);
    }

    public void querySkuDetailsAsync(String sku_type, List<String> skus, SkuDetailsResponseListener listener)
    {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(sku_type).build();
        m_billing_client.querySkuDetailsAsync(params, listener);
    }

    /**
     * Purchases that fail verification are dropped with a log line; the rest are appended in the
     * order given.
     */
    private void add_verified_purchases(List<Purchase> purchases)
    {
        for (Purchase purchase : purchases)
        {
            if (is_signature_valid(purchase.getOriginalJson(), purchase.getSignature()))
            {
                m_purchases.add(purchase);
            }
            else
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIAPNativeGoogle: purchase signature did not verify, leaving out: " + purchase.getSku());
            }
        }
    }

    /**
     * RSA with SHA1 over the purchase's original JSON, against the game's base64 public key. Any
     * decoding or key failure counts as not valid.
     */
    private boolean is_signature_valid(String signed_data, String signature)
    {
        try
        {
            // The key is decoded on every call, so a malformed key fails each check here rather
            // than failing the constructor.
            byte[] key_bytes = Base64.decode(m_base64_public_key, Base64.DEFAULT);
            PublicKey public_key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key_bytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(public_key);
            // The JSON is signed as UTF-8 bytes; verifying any other encoding of it would not
            // match.
            verifier.update(signed_data.getBytes(StandardCharsets.UTF_8));
            // verify gives false on a mismatch; a signature that is not valid base64 throws and
            // lands in the catch.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIAPNativeGoogle: is_signature_valid: " + e);
            return false;
        }
    }

    /**
     * Fills the owned list anew from the store's inapp purchases and hands it on.
     */
    private void query_purchases()
    {
        // A synchronous query that covers in-app items only, not subscriptions.
        Purchase.PurchasesResult purchases_result = m_billing_client.queryPurchases(BillingClient.SkuType.INAPP);
        int response_code = purchases_result.getResponseCode();
        if (response_code == BillingClient.BillingResponseCode.OK)
        {
            // Cleared only on OK, so a failed query keeps the previous list while still reporting
            // the failing code.
            m_purchases.clear();
            add_verified_purchases(purchases_result.getPurchasesList());
        }

        m_billing_updates_listener.onPurchasesUpdated(m_purchases, response_code);
    }
}
