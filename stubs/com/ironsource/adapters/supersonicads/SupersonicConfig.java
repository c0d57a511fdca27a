package com.ironsource.adapters.supersonicads;

/**
 * Stand-in for the IronSource mediation SDK: one shared config object that keeps the
 * client-side callbacks flag, for this plug-in's tests and example. Not the real SDK.
 */
public class SupersonicConfig
{
    private static final SupersonicConfig s_config = new SupersonicConfig();

    private boolean m_client_side_callbacks = false;

    public static SupersonicConfig getConfigObj()
    {
        return s_config;
    }

    public void setClientSideCallbacks(boolean client_side_callbacks)
    {
        m_client_side_callbacks = client_side_callbacks;
    }
}
