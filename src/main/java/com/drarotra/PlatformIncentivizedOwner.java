package com.drarotra;

/**
 * Asks GCAdCommon for a platform incentivized and receives it through set_platform_incentivized.
 */
public interface PlatformIncentivizedOwner {
    public void set_platform_incentivized(PlatformIncentivized platform_incentivized);
}
