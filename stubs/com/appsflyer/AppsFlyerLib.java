// Stand-in for the AppsFlyer SDK, for this plug-in's tests and example; not the real SDK.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    public static AppsFlyerLib getInstance() {
        return s_instance;
    }

    public AppsFlyerLib init(String dev_key, AppsFlyerConversionListener conversion_listener, Context context) {
        m_dev_key = dev_key;
        m_conversion_listener = conversion_listener;
        m_context = context;
        return this;
    }

    public void setCollectIMEI(boolean collect_imei) {
        m_collect_imei = collect_imei;
    }

    public void setCollectAndroidID(boolean collect_android_id) {
        m_collect_android_id = collect_android_id;
    }

    /**
     * This only records the application; nothing is tracked or sent, unlike the AppsFlyer SDK,
     * which starts reporting app launches and sessions from here.
     */
    public void startTracking(Application application) {
        m_application = application;
    }

    public void setCustomerUserId(String customer_user_id) {
        m_customer_user_id = customer_user_id;
    }

    // Only logs the event; nothing is sent anywhere.
    public void trackEvent(Context context, String event_name, Map<String, Object> event_values) {
        Log.i(LOG_TAG, event_name + " " + event_values);
    }

    private AppsFlyerLib() {
    }

    private static final String LOG_TAG = "AppsFlyer";

    private static final AppsFlyerLib s_instance = new AppsFlyerLib();

    String m_dev_key;
    AppsFlyerConversionListener m_conversion_listener;
    Context m_context;
    boolean m_collect_imei = true;
    boolean m_collect_android_id = true;
    Application m_application;
    String m_customer_user_id;
}
