// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.user;

import android.content.Context;

public class User {

    public static void clearGdprConsentData(Context context) {
        s_gdpr_consent = null;
    }

    public static void setGdprConsent(boolean gdpr_consent, Context context) {
        s_gdpr_consent = gdpr_consent;
    }

    // null until consent is given, and again after clearGdprConsentData.
    static Boolean s_gdpr_consent = null;
}
