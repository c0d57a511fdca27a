package com.drarotra;

/**
 * Asks GCAdCommon for a platform interstitial and receives it through set_platform_interstitial.
 */
public interface PlatformInterstitialOwner {
    public void set_platform_interstitial(PlatformInterstitial platform_interstitial);
}
