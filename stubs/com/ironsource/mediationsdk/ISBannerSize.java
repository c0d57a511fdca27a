package com.ironsource.mediationsdk;

/**
 * Stand-in for the IronSource mediation SDK: the banner size, of which only BANNER exists, for
 * this plug-in's tests and example. Not the real SDK.
 */
public class ISBannerSize
{
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize()
    {
    }
}
