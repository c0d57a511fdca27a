// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase; every getter except getSignature reads the JSON it was built from. */
public class Purchase {
    private final String m_original_json;
    private final String m_signature;
    private final JSONObject m_parsed_json;

    public Purchase(String json_purchase_info, String signature) throws JSONException {
        m_original_json = json_purchase_info;
        m_signature = signature;
        m_parsed_json = new JSONObject(json_purchase_info);
    }

    public String getOriginalJson() {
        return m_original_json;
    }

    public String getSignature() {
        return m_signature;
    }

    public String getSku() {
        return m_parsed_json.optString("productId");
    }

    /** "purchaseToken", or "token" when "purchaseToken" is absent. */
    public String getPurchaseToken() {
        // Checks "purchaseToken" first; Play billing reads "token" first and falls back to
        // "purchaseToken", so the two differ when the JSON holds both.
        if (m_parsed_json.has("purchaseToken")) {
            return m_parsed_json.optString("purchaseToken");
        }
        return m_parsed_json.optString("token");
    }

    public String getOrderId() {
        return m_parsed_json.optString("orderId");
    }

    public String getPackageName() {
        return m_parsed_json.optString("packageName");
    }

    public long getPurchaseTime() {
        return m_parsed_json.optLong("purchaseTime");
    }

    public boolean isAcknowledged() {
        // Gives false when the key is absent; Play billing defaults to true.
        return m_parsed_json.optBoolean("acknowledged", false);
    }

    public static class PurchasesResult {
        private final BillingResult m_billing_result;
        private final List<Purchase> m_purchases_list;

        public PurchasesResult(BillingResult billing_result, List<Purchase> purchases_list) {
            m_billing_result = billing_result;
            m_purchases_list = purchases_list;
        }

        public BillingResult getBillingResult() {
            return m_billing_result;
        }

        public int getResponseCode() {
            return m_billing_result.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return m_purchases_list;
        }
    }
}
