// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** One catalogue entry; every getter reads the JSON it was built from. */
public class SkuDetails {
    private final String m_original_json;
    private final JSONObject m_parsed_json;

    public SkuDetails(String json) throws JSONException {
        m_original_json = json;
        m_parsed_json = new JSONObject(json);
    }

    public String getOriginalJson() {
        return m_original_json;
    }

    public String getSku() {
        return m_parsed_json.optString("productId");
    }

    public String getType() {
        return m_parsed_json.optString("type");
    }

    public String getPrice() {
        return m_parsed_json.optString("price");
    }

    public String getTitle() {
        return m_parsed_json.optString("title");
    }

    public String getDescription() {
        return m_parsed_json.optString("description");
    }

    public String getPriceCurrencyCode() {
        return m_parsed_json.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return m_parsed_json.optLong("price_amount_micros");
    }
}
