// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
