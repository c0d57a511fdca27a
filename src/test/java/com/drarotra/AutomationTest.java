/*
 * Checks that GCAutomation stays off when a package with the QA toolkit's name is installed with a
 * signature it does not accept, even though a settings file turns automation on. Availability,
 * settings parsing and the enabled flag all fail, and automation logging from GCAutomation or
 * GCAdCommon writes nothing under its tag except the refusal line.
 */
package com.drarotra;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AutomationTest extends PluginTestBase {

    @Test
    public void automation_is_refused_without_the_signed_qa_toolkit_and_logs_nothing() throws Exception
    {
        PackageInfo toolkit = new PackageInfo();
        toolkit.packageName = "com.drarotra.qatoolkit";
        // An arbitrary three-byte signature, which the availability check rejects.
        toolkit.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        org.robolectric.Shadows.shadowOf(m_activity.getPackageManager()).installPackage(toolkit);
        File settings = new File(GCAutomation.get_qatoolkit_path(), "QAToolkit.settings");
        settings.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(settings);
        writer.write("{\"AutomationEnabled\": true}");
        writer.close();

        assertFalse(GCAutomation.is_qatoolkit_available());
        assertFalse(GCAutomation.parse_qatoolkit_settings());
        assertFalse(GCAutomation.is_enabled());

        GCAutomation.log("level_start", Collections.singletonMap("id", 3));
        GCAdCommon.automation_log_ad_info("AdMob", "main", "Displayed", "Interstitial");

        // Passes when nothing is logged at all; any line that is logged must be the refusal.
        for (String line : logs("GCAutomation"))
        {
            assertEquals("Automation is NOT enabled!", line);
        }
    }
}
