/*
 * Shows a permission rationale screen for the request code passed in the launching intent under
 * PERMISSION_CODE_KEY. AndroidDangerousPermissions maps that code to a permission name. Try again
 * requests the permission again on the activity from NativeUtilities and closes this screen. No
 * thanks sends onRequestPermissionsResultDenied with the code and closes. Outside touches and the
 * back button are ignored, so the user can only leave through one of the two buttons.
 */
package com.drarotra;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.drarotra.gcstartupactivity.R;

public class DialogPermissionRationaleActivity extends Activity {
    /**
     * Intent extra key for the int request code. The launching code must set it; a missing extra
     * is read as -1.
     */
    public static final String PERMISSION_CODE_KEY = "com.drarotra.permission_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_permission_rationale);

        // Keep the prompt open when the user touches outside of it.
        setFinishOnTouchOutside(false);

        final int permission_code = getIntent().getIntExtra(PERMISSION_CODE_KEY, -1);
        final String permission_name = AndroidDangerousPermissions.get_permission(permission_code);

        Button button_try_again = findViewById(R.id.button_try_again);
        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request goes to the activity from NativeUtilities, not to this one, so the
                // result arrives there under the same code, as it does for
                // check_and_request_permission.
                ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[] { permission_name }, permission_code);
                finish();
            }
        });

        Button button_no_thanks = findViewById(R.id.button_no_thanks);
        button_no_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DialogPermissionRationaleActivity: Denied: " + permission_name);
                NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(permission_code));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Ignore the back button so the user can't leave the prompt with it.
    }
}
