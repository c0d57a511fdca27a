// Stand-in for Play billing, for this plug-in's tests and example. Not the real library.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private final List<String> m_skus_list;
    private final String m_sku_type;

    private SkuDetailsParams(List<String> skus_list, String sku_type) {
        m_skus_list = skus_list;
        m_sku_type = sku_type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return m_skus_list;
    }

    public String getSkuType() {
        return m_sku_type;
    }

    public static class Builder {
        private List<String> m_skus_list;
        private String m_sku_type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus_list) {
            m_skus_list = skus_list;
            return this;
        }

        public Builder setType(String sku_type) {
            m_sku_type = sku_type;
            return this;
        }

        /**
         * Builds with a null type or list; Play billing's build throws IllegalArgumentException
         * when either is unset.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(m_skus_list, m_sku_type);
        }
    }
}
