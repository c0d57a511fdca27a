// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

public class ConsumeParams {
    private final String m_purchase_token;

    private ConsumeParams(String purchase_token) {
        m_purchase_token = purchase_token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return m_purchase_token;
    }

    public static class Builder {
        private String m_purchase_token;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchase_token) {
            m_purchase_token = purchase_token;
            return this;
        }

        /**
         * Builds even with no token set; Play billing's build throws IllegalArgumentException
         * instead.
         */
        public ConsumeParams build() {
            return new ConsumeParams(m_purchase_token);
        }
    }
}
