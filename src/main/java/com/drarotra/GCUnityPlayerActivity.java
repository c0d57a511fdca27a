/*
 * Extends the Unity player activity and forwards each lifecycle callback to a
 * GCActivityObjectHelper. The superclass is called first in every case except onSaveInstanceState,
 * where the helper writes to the bundle before super saves it. Permission results become
 * "onRequestPermissionsResultGranted" or "onRequestPermissionsResultDenied" messages that carry
 * the request code, though a denial under request code 7 may open a rationale activity instead.
 * onResume also hides the system bars.
 */
package com.drarotra;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.unity3d.player.UnityPlayerActivity;

public class GCUnityPlayerActivity extends UnityPlayerActivity {
    /**
     * Created in onCreate. If the constructor throws, the error is only logged and the field stays
     * null, so each later forward throws NullPointerException.
     */
    private GCActivityObjectHelper m_activity_helper;

    /**
     * Passes the request code as an extra under PERMISSION_CODE_KEY, so the dialog activity
     * receives the request it belongs to.
     */
    private void show_rationale_dialog_activity(final int request_code)
    {
        Intent i = new Intent(this, DialogPermissionRationaleActivity.class);
        i.putExtra(DialogPermissionRationaleActivity.PERMISSION_CODE_KEY, request_code);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onActivityResult: calling onActivityResult with request code: " +
                requestCode);
        m_activity_helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        m_activity_helper.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration new_config)
    {
        super.onConfigurationChanged(new_config);
        m_activity_helper.onConfigurationChanged(new_config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            m_activity_helper = new GCActivityObjectHelper(this);
            m_activity_helper.onCreate(savedInstanceState);
        }
        catch(Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Failed to create proxyHelper: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_activity_helper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        m_activity_helper.onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        m_activity_helper.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int request_code, String permissions[], int[] grantResults) {
        // We have to create a Integer[] from the grantResults to convert correctly for TextUtils.join
        Integer[] grantResults_ints = new Integer[grantResults.length];
        // Boxes each value one by one, so grant results {0, -1} appear as "0,-1" in the log line.
        for (int i = 0; i < grantResults.length; i++) {
            grantResults_ints[i] = grantResults[i];
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("GCUnityPlayerActivity: onRequestPermissionsResult: request_code: %s, permissions: %s, grant_results: %s",
                request_code, TextUtils.join(",", permissions), TextUtils.join(",", grantResults_ints)));

        // Request code 7 is the only code with a rationale path; every other code goes straight to
        // a granted or denied message.
        switch (request_code) {
            case 7: {
                // Only the first grant result is checked. An empty array, as on a cancelled
                // request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Granted " + AndroidDangerousPermissions.get_permission(request_code));

                    NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));
                } else {
                    // The rationale check asks about ACCESS_COARSE_LOCATION. When it returns true,
                    // the rationale activity is shown and no denied message is sent.
                    boolean should_show_rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (should_show_rationale) {
                        show_rationale_dialog_activity(request_code);
                    } else {
                        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Denied " + AndroidDangerousPermissions.get_permission(request_code));

                        NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(request_code));
                    }
                }
                break;
            }

            default:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Granted " + AndroidDangerousPermissions.get_permission(request_code));

                    NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));
                } else {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Denied " + AndroidDangerousPermissions.get_permission(request_code));

                    NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(request_code));
                }
                break;
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        m_activity_helper.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_activity_helper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        m_activity_helper.onResume();

        // Hide system bars for fullscreen
        Window w = getWindow();
        // Returns only after the helper's onResume, so the helper runs even when there is no
        // window.
        if (w == null) {
            return;
        }

        View decorView = w.getDecorView();
        // ORs the flags into the current visibility rather than replacing it, so flags set
        // elsewhere are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The helper writes first so its state is part of the bundle the superclass saves.
        m_activity_helper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_activity_helper.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        m_activity_helper.onStop();
    }
}
