package com.drarotra;

/**
 * An ad object that an ad SDK wrapper hands to GCAdCommon.
 */
public interface PlatformIncentivized {
}
