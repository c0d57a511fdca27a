// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails m_sku_details;

    private BillingFlowParams(SkuDetails sku_details) {
        m_sku_details = sku_details;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The sku of the SkuDetails given to the builder, or null when none was given. */
    public String getSku() {
        return m_sku_details == null ? null : m_sku_details.getSku();
    }

    public static class Builder {
        private SkuDetails m_sku_details;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails sku_details) {
            m_sku_details = sku_details;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(m_sku_details);
        }
    }
}
