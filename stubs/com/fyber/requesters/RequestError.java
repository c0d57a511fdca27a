// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.requesters;

public enum RequestError {
    SDK_NOT_STARTED("Fyber was not started");

    public String getDescription() {
        return m_description;
    }

    RequestError(String description) {
        m_description = description;
    }

    private final String m_description;
}
