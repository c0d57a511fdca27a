package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource mediation SDK: an error code with a message, for this plug-in's
 * tests and example. Not the real SDK.
 */
public class IronSourceError
{
    private final int m_error_code;
    private final String m_error_message;

    public IronSourceError(int code, String message)
    {
        m_error_code = code;
        m_error_message = message;
    }

    public int getErrorCode()
    {
        return m_error_code;
    }

    public String getErrorMessage()
    {
        return m_error_message;
    }
}
