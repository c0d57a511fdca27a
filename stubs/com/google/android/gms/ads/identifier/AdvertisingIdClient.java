package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Play Services' advertising id client, for this plug-in's tests and example; not
 * Play Services. It gives one random id for the process, with ad tracking not limited.
 */
public class AdvertisingIdClient {
    private static final String s_advertising_id = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context)
    {
        return new Info(s_advertising_id, false);
    }

    public static final class Info {
        private final String m_id;
        private final boolean m_is_limit_ad_tracking_enabled;

        public Info(String id, boolean is_limit_ad_tracking_enabled)
        {
            m_id = id;
            m_is_limit_ad_tracking_enabled = is_limit_ad_tracking_enabled;
        }

        public String getId()
        {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return m_is_limit_ad_tracking_enabled;
        }
    }
}
