/*
 * Gives each dangerous permission a request code equal to its position in a fixed list, and turns
 * a code back into its permission, so a permission request and its result can be matched by code
 * alone. The two lookups are inverses for all 24 codes, 0 to 23.
 */
package com.drarotra;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * Maps each of Android's dangerous permissions to a request code: its index in this table.
 */
public class AndroidDangerousPermissions {
    /**
     * Order is the contract: inserting or reordering entries changes the code of every later
     * permission, so a result for an earlier request would map to the wrong permission. CAMERA,
     * third in the list, has code 2.
     */
    private static final List<String> s_dangerous_permissions = Arrays.asList(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * A permission that is not in the table gives -1.
     */
    public static int get_request_code(String permission)
    {
        // indexOf compares with equals, so the match is exact and case sensitive; a null
        // permission also gives -1.
        return s_dangerous_permissions.indexOf(permission);
    }

    /**
     * A request code outside the table gives null.
     */
    public static String get_permission(int request_code)
    {
        // Bounds check before get, which would otherwise throw; e.g. 24 or -1 both give null.
        if (request_code < 0 || request_code >= s_dangerous_permissions.size())
        {
            return null;
        }

        return s_dangerous_permissions.get(request_code);
    }
}
