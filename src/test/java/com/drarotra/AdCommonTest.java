/*
 * Checks how GCAdCommon links ad requests to the objects that asked for them. A request sends a
 * message to Unity's AdSystem object carrying a generated GUID, which it also writes into the
 * caller's tracking map, and a later set_platform_* call with that GUID hands the ad to the owner.
 * The tests show an owner is served once per GUID, that a GUID of one ad type finds no owner under
 * another, that show_platform_incentivized hands its ad straight over, and that provider names are
 * checked per type and case sensitively. Owner records every object it receives, in arrival order,
 * so the tests can count and compare them.
 */
package com.drarotra;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdCommonTest extends PluginTestBase {

    private static class Owner implements PlatformBannerOwner, PlatformInterstitialOwner, PlatformIncentivizedOwner {
        private final List<Object> m_received = new ArrayList<>();

        @Override
        public void set_platform_banner(PlatformBanner platform_banner) { m_received.add(platform_banner); }

        @Override
        public void set_platform_interstitial(PlatformInterstitial platform_interstitial) { m_received.add(platform_interstitial); }

        @Override
        public void set_platform_incentivized(PlatformIncentivized platform_incentivized) { m_received.add(platform_incentivized); }
    }

    /**
     * The message is this prefix, a JSON object, then ")", so the JSON is what remains after
     * cutting the prefix and the last character.
     */
    private static final String REQUEST_PREFIX = "AdSystem.request_interstitial(";

    @Test
    public void request_goes_to_the_ad_system_and_its_result_reaches_the_owner_once()
    {
        Owner owner = new Owner();
        Map<String, String> tracking_dict = new HashMap<>();
        tracking_dict.put("GC_PLACEMENT_ALIAS", "level_end");

        GCAdCommon.request_platform_interstitial("AdMob", tracking_dict, owner);

        String message = unity_messages().get(0);
        assertTrue(message, message.startsWith(REQUEST_PREFIX));
        // E.g. for AdSystem.request_interstitial({...}) the substring drops the prefix and the
        // closing bracket, leaving just the JSON object for Gson.
        Map<?, ?> sent = new Gson().fromJson(message.substring(REQUEST_PREFIX.length(), message.length() - 1), Map.class);
        // The GUID is read back from the caller's own map, which the request filled in; it must
        // match the one sent to Unity.
        String guid = tracking_dict.get(GCAdCommon.JSON_GUID_KEY);
        assertEquals(guid, sent.get("GC_GUID"));
        assertEquals("AdMob", sent.get("GC_PROVIDER_NAME"));
        assertEquals("level_end", sent.get("GC_PLACEMENT_ALIAS"));

        PlatformInterstitial ad = new PlatformInterstitial() {};
        GCAdCommon.set_platform_interstitial("AdMob", guid, ad);
        // A second delivery for the same GUID finds no owner, so the ad is dropped with the log
        // line checked below and the owner's list stays at one.
        GCAdCommon.set_platform_interstitial("AdMob", guid, new PlatformInterstitial() {});

        assertEquals(1, owner.m_received.size());
        assertSame(ad, owner.m_received.get(0));
        assertTrue(logs("DraroTra").contains("GCAdCommon received a interstitial from ad SDK AdMob but it had no PlatformInterstitialOwner to be applied to!"));
    }

    @Test
    public void each_request_type_keeps_its_own_owners()
    {
        Owner owner = new Owner();
        Map<String, String> banner_dict = new HashMap<>();
        Map<String, String> incentivized_dict = new HashMap<>();
        GCAdCommon.request_platform_banner("MoPub", banner_dict, owner);
        GCAdCommon.request_platform_incentivized("Vungle", incentivized_dict, owner);

        // 23 and 29 are the lengths of "AdSystem.request_banner" and
        // "AdSystem.request_incentivized".
        assertEquals("AdSystem.request_banner", unity_messages().get(0).substring(0, 23));
        assertEquals("AdSystem.request_incentivized", unity_messages().get(1).substring(0, 29));

        // The incentivized GUID is passed to the banner setter; it finds nothing, since owners are
        // kept per ad type.
        GCAdCommon.set_platform_banner("MoPub", incentivized_dict.get(GCAdCommon.JSON_GUID_KEY), new PlatformBanner() {});
        assertEquals("a GUID of another type finds no owner", 0, owner.m_received.size());

        PlatformIncentivized incentivized = new PlatformIncentivized() {};
        GCAdCommon.set_platform_incentivized("Vungle", incentivized_dict.get(GCAdCommon.JSON_GUID_KEY), incentivized);
        // A null banner still counts as a delivery: the owner receives null, making two entries.
        GCAdCommon.set_platform_banner("MoPub", banner_dict.get(GCAdCommon.JSON_GUID_KEY), null);
        assertEquals(2, owner.m_received.size());
        assertSame(incentivized, owner.m_received.get(0));

        PlatformIncentivized shown = new PlatformIncentivized() {};
        // Nothing is requested first; the shown ad goes straight to the owner as the third entry.
        GCAdCommon.show_platform_incentivized("Vungle", new HashMap<String, String>(), owner, shown);
        assertSame("shown ads go straight to the owner", shown, owner.m_received.get(2));
    }

    @Test
    public void provider_names_are_checked_per_type_exactly()
    {
        // Matching is exact: "admob" fails where "AdMob" passes, and the ironSource name is not
        // accepted as an interstitial provider.
        assertTrue(GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.BANNER, "AdMob"));
        assertFalse(GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.BANNER, "admob"));
        assertFalse(GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.BANNER, "Vungle"));
        assertTrue(GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INCENTIVIZED, "Vungle"));
        assertTrue(GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INTERSTITIAL, "PlayHaven"));
        assertFalse(GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INTERSTITIAL, GCAdCommon.PROVIDER_NAME_IRONSOURCE));
    }
}
