// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    // Answers at once, on the calling thread. No offer is ever completed here, so a started
    // SDK reports no new coins and no transaction id.
    public void request(Context context) {
        if (!Fyber.is_started()) {
            m_callback.onRequestError(RequestError.SDK_NOT_STARTED);
            return;
        }

        m_callback.onSuccess(new VirtualCurrencyResponse(0, null));
    }

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        m_callback = callback;
    }

    private final VirtualCurrencyCallback m_callback;
}
