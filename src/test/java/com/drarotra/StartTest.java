/*
 * Checks what starting GCUnityPlayerActivity through the base's Robolectric setup leaves behind.
 * It covers the activity registered with UnityPlayer and NativeUtilities, and the proxy classes
 * logged as found. It also covers an activity result forwarded to a proxy, and the system bars
 * being hidden again on resume.
 */
package com.drarotra;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends PluginTestBase {

    @Test
    public void start_finds_the_manifest_proxies_and_forwards_the_lifecycle_to_them()
    {
        assertSame(m_activity, UnityPlayer.currentActivity);
        assertSame(m_activity, NativeUtilities.get_activity());

        // Each proxy found is logged under the DraroTra tag with its full class name.
        List<String> found = logs("DraroTra");
        for (String proxy : new String[] {"GCAppsFlyer", "GCFyberOfferwallAndroid", "GooglePlayServicesActivityListener"})
        {
            assertTrue(proxy, found.contains("Found Activity proxy class: class com.drarotra." + proxy));
        }

        // The offer wall's request code reaches the Fyber proxy through the activity.
        m_activity.onActivityResult(7, Activity.RESULT_OK, null);
        // The Fyber proxy answers code 7 by telling Unity's DEFAULT object that the offer wall was
        // dismissed.
        assertTrue(unity_messages().contains("DEFAULT.incentivized_dismissed_listener(FyberOfferwall_)"));
    }

    @Test
    public void resume_hides_the_system_bars()
    {
        m_controller.pause();
        View decor_view = m_activity.getWindow().getDecorView();
        // LOW_PROFILE is set beforehand so the test can see that resume adds its flags rather than
        // overwriting the existing ones.
        decor_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        m_controller.resume();

        int flags = decor_view.getSystemUiVisibility();
        // Only the two expected bits are masked out, so any other flags resume may add do not fail
        // the test.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertTrue("existing bits are kept", (flags & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
    }
}
