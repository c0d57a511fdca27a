/*
 * Checks the market helpers against the shadow package manager. The first test covers finding an
 * installed package, launching an installed app, and opening the store page for a missing one. The
 * second makes only the web store links resolvable, so the helpers must fall back from the store
 * app schemes to the http addresses for both Google Play and Amazon.
 */
package com.drarotra;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketTest extends PluginTestBase {

    private void install(String package_name)
    {
        // Registers a package with the shadow package manager so that lookups find it.
        PackageInfo package_info = new PackageInfo();
        package_info.packageName = package_name;
        shadowOf(m_activity.getPackageManager()).installPackage(package_info);
    }

    /**
     * Lets the store's web site open, and nothing else that is not installed.
     */
    private void resolve_only_web_links()
    {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.game")), browser);
        shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.game")), browser);
        // With activity checking on, starting an intent that nothing resolves fails, so only the
        // two web links can open.
        shadowOf(m_activity.getApplication()).checkActivities(true);
    }

    private Intent next_started()
    {
        return shadowOf(m_activity).getNextStartedActivity();
    }

    @Test
    public void installed_apps_are_found_launched_and_missing_ones_open_the_store()
    {
        install("com.example.game");
        assertTrue(MarketUtilities.is_application_installed("com.example.game"));
        assertFalse(MarketUtilities.is_application_installed("com.example.missing"));

        // The test's own package resolves to the Unity player activity, which is started with
        // FLAG_ACTIVITY_NEW_TASK.
        MarketUtilities.launch_application(m_activity.getPackageName(), true, false);
        Intent launch = next_started();
        assertEquals(GCUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With the second argument false, a missing app opens nothing. With it true, the Play
        // store page opens instead.
        MarketUtilities.launch_application("com.example.missing", false, false);
        assertNull("no store page unless asked for", next_started());

        MarketUtilities.launch_application("com.example.missing", true, false);
        assertEquals("market://details?id=com.example.missing", next_started().getDataString());

        // The last argument true selects the Amazon scheme instead of the Play one.
        MarketUtilities.open_market("com.example.game", true);
        assertEquals("amzn://apps/android?p=com.example.game", next_started().getDataString());
    }

    @Test
    public void store_pages_fall_back_to_the_web_without_a_store_app()
    {
        resolve_only_web_links();

        MarketUtilities.open_market("com.example.game", false);
        // Without a store app the market scheme cannot start, so the Play web address is opened.
        // The Amazon case falls back the same way.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", next_started().getDataString());

        MarketUtilities.open_market("com.example.game", true);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.game", next_started().getDataString());
    }
}
