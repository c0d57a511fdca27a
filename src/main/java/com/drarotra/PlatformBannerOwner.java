package com.drarotra;

/**
 * Asks GCAdCommon for a platform banner and receives it through set_platform_banner.
 */
public interface PlatformBannerOwner {
    public void set_platform_banner(PlatformBanner platform_banner);
}
