package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for the IronSource mediation SDK: an empty banner view that keeps its listener and
 * whether it was destroyed, for this plug-in's tests and example. Not the real SDK.
 */
public class IronSourceBannerLayout extends FrameLayout
{
    private final ISBannerSize m_size;
    /** Read by IronSource.loadBanner. */
    BannerListener m_banner_listener = null;
    /** Set by IronSource.destroyBanner. */
    boolean m_is_destroyed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size)
    {
        super(activity);
        m_size = size;
    }

    public void setBannerListener(BannerListener listener)
    {
        m_banner_listener = listener;
    }
}
