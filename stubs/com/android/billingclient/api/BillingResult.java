// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

public class BillingResult {
    private final int m_response_code;
    private final String m_debug_message;

    private BillingResult(int response_code, String debug_message) {
        m_response_code = response_code;
        m_debug_message = debug_message;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return m_response_code;
    }

    public String getDebugMessage() {
        return m_debug_message;
    }

    public static class Builder {
        private int m_response_code;
        private String m_debug_message = "";

        private Builder() {
        }

        public Builder setResponseCode(int response_code) {
            m_response_code = response_code;
            return this;
        }

        public Builder setDebugMessage(String debug_message) {
            m_debug_message = debug_message;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(m_response_code, m_debug_message);
        }
    }
}
