package com.drarotra;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Activity proxy that reads the Google advertising id once the activity is created. The id is
 * read off the main thread, since Play Services may block while answering.
 */
public class GooglePlayServicesActivityListener {
    private static volatile String s_google_advertising_id = "";
    private static volatile boolean s_is_ad_tracking_enabled = true;

    public static void onCreate(Bundle saved_instance_state)
    {
        final Activity activity = NativeUtilities.get_activity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    s_is_ad_tracking_enabled = !info.isLimitAdTrackingEnabled();
                    s_google_advertising_id = info.getId();
                }
                catch (Exception e)
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GooglePlayServicesActivityListener: onCreate: could not read the advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * "" until the advertising id has been read.
     */
    public static String get_google_advertising_id()
    {
        return s_google_advertising_id;
    }

    public static boolean get_is_ad_tracking_enabled()
    {
        return s_is_ad_tracking_enabled;
    }
}
