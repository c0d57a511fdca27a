// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billing_result);

    void onBillingServiceDisconnected();
}
