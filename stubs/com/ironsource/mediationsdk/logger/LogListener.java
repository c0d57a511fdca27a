package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource mediation SDK: receives the SDK's log lines, for this plug-in's
 * tests and example. Not the real SDK.
 */
public interface LogListener
{
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
