// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.currency;

public class VirtualCurrencyResponse {

    public VirtualCurrencyResponse(double delta_of_coins, String latest_transaction_id) {
        m_delta_of_coins = delta_of_coins;
        m_latest_transaction_id = latest_transaction_id;
    }

    public String getLatestTransactionId() {
        return m_latest_transaction_id;
    }

    public double getDeltaOfCoins() {
        return m_delta_of_coins;
    }

    private final double m_delta_of_coins;
    private final String m_latest_transaction_id;
}
