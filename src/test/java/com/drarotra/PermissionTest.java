/*
 * Drives DeviceUtilities.check_and_request_permission and the activity's
 * onRequestPermissionsResult under Robolectric. Each outcome is checked through the log lines that
 * the shared base reads back as messages sent to Unity. A permission the system has not granted is
 * expected to become a system request with a code. Each later answer reports Granted or Denied
 * with that same code to NativeUtilities, while a permission already granted is reported at once.
 * For a denied coarse location request, the test sets whether Android would show a rationale, and
 * that decides whether DialogPermissionRationaleActivity starts.
 */
package com.drarotra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends PluginTestBase {

    @Test
    public void request_asks_the_system_and_reports_its_answer()
    {
        // CAMERA is not granted in a fresh Robolectric application, so the call is expected to
        // raise a system request rather than answer at once.
        DeviceUtilities.check_and_request_permission(Manifest.permission.CAMERA);

        ShadowActivity.PermissionsRequest request = shadowOf(m_activity).getLastRequestedPermission();
        // The request is expected to carry code 2, and that same code must come back in every
        // result message below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

        // Three answers to one request: denied, then granted, then an empty results array, which
        // Android sends when the interaction is cancelled. The empty array must be reported as
        // denied, not dropped.
        m_activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        m_activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        m_activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);

        assertEquals(Arrays.asList(
                "NativeUtilities.onRequestPermissionsResultDenied(2)",
                "NativeUtilities.onRequestPermissionsResultGranted(2)",
                "NativeUtilities.onRequestPermissionsResultDenied(2)"), unity_messages());
    }

    @Test
    public void granted_permission_is_reported_at_once_under_its_code_or_minus_one_when_unknown()
    {
        // Granting both up front means neither call needs the system dialog.
        shadowOf(m_activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);

        DeviceUtilities.check_and_request_permission(Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceUtilities.check_and_request_permission(Manifest.permission.INTERNET);

        // Null shows that neither call reached the system.
        assertNull(shadowOf(m_activity).getLastRequestedPermission());
        // READ_EXTERNAL_STORAGE is reported under its code 22, while INTERNET, which the plug-in
        // has no code for, falls back to -1.
        assertEquals(Arrays.asList(
                "NativeUtilities.onRequestPermissionsResultGranted(22)",
                "NativeUtilities.onRequestPermissionsResultGranted(-1)"), unity_messages());
    }

    @Test
    public void coarse_location_denied_without_rationale_is_reported_denied()
    {
        // No rationale flag is set, so shouldShowRequestPermissionRationale gives false and the
        // denial goes straight to Unity with the code it came with, 7.
        m_activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});

        // Null means the rationale dialog was not started.
        assertNull(shadowOf(m_activity).getNextStartedActivity());
        assertEquals(Arrays.asList("NativeUtilities.onRequestPermissionsResultDenied(7)"), unity_messages());
    }

    @Test
    public void coarse_location_denied_with_rationale_opens_the_dialog_whose_buttons_ask_again_or_deny()
    {
        // The shadow package manager decides what shouldShowRequestPermissionRationale returns for
        // this one permission.
        shadowOf(m_activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);

        m_activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});

        Intent dialog_intent = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(DialogPermissionRationaleActivity.class.getName(), dialog_intent.getComponent().getClassName());
        // While the dialog is up, nothing is reported; the answer waits for a button.
        assertTrue("no answer yet", unity_messages().isEmpty());

        // The dialog is built from the very intent the game's activity started, so whatever the
        // plug-in put into it reaches the dialog.
        Activity try_again = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, dialog_intent).setup().get();
        ((Button) try_again.findViewById(com.drarotra.gcstartupactivity.R.id.button_try_again)).performClick();
        // The new request is recorded on the game's activity with the original code 7, so the
        // retry goes back through that activity.
        ShadowActivity.PermissionsRequest request = shadowOf(m_activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertTrue(try_again.isFinishing());
        assertTrue(unity_messages().isEmpty());

        // A second dialog from the same intent tests the other button; Unity's message list is
        // still empty from the first path.
        ActivityController<DialogPermissionRationaleActivity> no_thanks = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, dialog_intent).setup();
        no_thanks.get().onBackPressed();
        // Back is expected to be swallowed so that the user must pick a button.
        assertTrue("back does not leave the prompt", !no_thanks.get().isFinishing());
        ((Button) no_thanks.get().findViewById(com.drarotra.gcstartupactivity.R.id.button_no_thanks)).performClick();
        assertTrue(no_thanks.get().isFinishing());
        // Exactly one message in all shows that try again reported nothing and that no thanks
        // reports Denied under the original code.
        assertEquals(Arrays.asList("NativeUtilities.onRequestPermissionsResultDenied(7)"), unity_messages());
    }
}
