// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.requesters;

public interface Callback {
    void onRequestError(RequestError request_error);
}
