package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource mediation SDK: holds only the log tag enum, for this plug-in's
 * tests and example. Not the real SDK.
 */
public class IronSourceLogger
{
    public enum IronSourceTag
    {
        API
    }
}
