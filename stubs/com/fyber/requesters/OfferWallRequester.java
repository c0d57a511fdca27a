// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

public class OfferWallRequester {

    static final String ACTION_OFFER_WALL = "com.fyber.OFFER_WALL";
    static final String EXTRA_CLOSE_ON_REDIRECT = "closeOnRedirect";

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester closeOnRedirect(boolean close_on_redirect) {
        m_close_on_redirect = close_on_redirect;
        return this;
    }

    // Answers at once, on the calling thread.
    public void request(Context context) {
        if (!Fyber.is_started()) {
            m_callback.onRequestError(RequestError.SDK_NOT_STARTED);
            return;
        }

        Intent intent = new Intent(ACTION_OFFER_WALL);
        intent.putExtra(EXTRA_CLOSE_ON_REDIRECT, m_close_on_redirect);
        // This stub always offers an intent and never calls onAdNotAvailable; the real SDK calls
        // it when no offers are available.
        m_callback.onAdAvailable(intent);
    }

    private OfferWallRequester(RequestCallback callback) {
        m_callback = callback;
    }

    private final RequestCallback m_callback;
    private boolean m_close_on_redirect = false;
}
