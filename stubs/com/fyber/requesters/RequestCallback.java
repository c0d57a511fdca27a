// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback extends Callback {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat ad_format);
}
