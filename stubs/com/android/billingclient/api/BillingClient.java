// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store that answers unpaid. Its catalogue and owned purchases are static, empty until a test
 * fills them with add_product / add_owned_purchase, and emptied by clear_store. Every listener
 * answer is posted to the main looper, never made inside the call; the store itself changes at
 * call time. queryPurchases answers synchronously.
 */
public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** An owned purchase and the sku type it was added under. */
    private static class OwnedPurchase {
        final String m_sku_type;
        final Purchase m_purchase;

        OwnedPurchase(String sku_type, Purchase purchase) {
            m_sku_type = sku_type;
            m_purchase = purchase;
        }
    }

    private static final List<SkuDetails> s_products = new ArrayList<>();
    private static final List<OwnedPurchase> s_owned_purchases = new ArrayList<>();

    private final PurchasesUpdatedListener m_purchases_updated_listener;

    private BillingClient(PurchasesUpdatedListener purchases_updated_listener) {
        m_purchases_updated_listener = purchases_updated_listener;
    }

    /**
     * The context is ignored here; the Play billing library uses it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener m_listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        /**
         * This sets nothing in this stub; in the library, it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(m_listener);
        }
    }

    // ---- test-facing store ----

    public static void add_product(SkuDetails sku_details) {
        s_products.add(sku_details);
    }

    public static void add_owned_purchase(String sku_type, Purchase purchase) {
        s_owned_purchases.add(new OwnedPurchase(sku_type, purchase));
    }

    public static void clear_store() {
        s_products.clear();
        s_owned_purchases.clear();
    }

    // ---- library-facing API ----

    public void startConnection(final BillingClientStateListener listener) {
        // This answers OK without connecting to any service, so onBillingServiceDisconnected is
        // never called. The library, by contrast, binds to Google Play and can report a failed or
        // lost connection.
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String sku_type) {
        List<Purchase> purchases = new ArrayList<>();
        for (OwnedPurchase owned : s_owned_purchases) {
            if (Objects.equals(owned.m_sku_type, sku_type)) {
                purchases.add(owned.m_purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails sku_details : s_products) {
            if (params.getSkusList().contains(sku_details.getSku())
                    && Objects.equals(sku_details.getType(), params.getSkuType())) {
                found.add(sku_details);
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Reports the flow as launched, then answers that the user cancelled; nothing is charged. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> m_purchases_updated_listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int index = owned_index(token);
        final int response_code;
        if (index >= 0) {
            s_owned_purchases.remove(index);
            response_code = BillingResponseCode.OK;
        } else {
            response_code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(() -> listener.onConsumeResponse(result(response_code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        int index = owned_index(params.getPurchaseToken());
        final int response_code;
        if (index >= 0) {
            OwnedPurchase owned = s_owned_purchases.get(index);
            s_owned_purchases.set(index, new OwnedPurchase(owned.m_sku_type, acknowledged_copy(owned.m_purchase)));
            response_code = BillingResponseCode.OK;
        } else {
            response_code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result(response_code)));
    }

    // ---- helpers ----

    private static int owned_index(String purchase_token) {
        for (int i = 0; i < s_owned_purchases.size(); i++) {
            if (Objects.equals(s_owned_purchases.get(i).m_purchase.getPurchaseToken(), purchase_token)) {
                return i;
            }
        }
        return -1;
    }

    private static Purchase acknowledged_copy(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("acknowledged", true);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            // The JSON already parsed once when the purchase was built.
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int response_code) {
        return BillingResult.newBuilder().setResponseCode(response_code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
