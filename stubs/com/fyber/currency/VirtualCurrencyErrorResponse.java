// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {

    public VirtualCurrencyErrorResponse(String error_message) {
        m_error_message = error_message;
    }

    public String getErrorMessage() {
        return m_error_message;
    }

    private final String m_error_message;
}
