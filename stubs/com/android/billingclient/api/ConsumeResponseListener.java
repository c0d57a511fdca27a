// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billing_result, String purchase_token);
}
