/*
 * Static helpers that query the device and the current activity: permissions, storage space and
 * paths, network metering, media volume, device identifiers and saved player prefs. They also show
 * a modal dialog and simulate a back key. Most methods get the activity through
 * NativeUtilities.get_activity. Outcomes decided by the user, such as a granted permission or a
 * tapped dialog button, go back through NativeUtilities.send_message carrying the caller's request
 * code. The identifier getters return null when a permission is missing or the lookup fails, which
 * lets system_info_device_unique_identifier fall through to its next source.
 */
package com.drarotra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class DeviceUtilities {
    public static final String NETWORK_TYPE_INVALID = "Invalid";
    /**
     * get_current_network_type returns this for a metered active network, and
     * NETWORK_TYPE_NON_MOBILE otherwise.
     */
    public static final String NETWORK_TYPE_MOBILE = "Mobile";
    public static final String NETWORK_TYPE_NON_MOBILE = "NonMobile";

    /**
     * Appended to the package name to form the SharedPreferences file name read by
     * get_player_prefs_and_metadata; for example, package com.example.game reads
     * com.example.game.v2.playerprefs.
     */
    private static final String UNITY_PLAYERPREFS_FILENAME_SUFFIX = ".v2.playerprefs";

    /**
     * An already granted permission is reported at once with onRequestPermissionsResultGranted and
     * its request code. Otherwise the system request starts, and its outcome arrives later in the
     * activity's permission-result callback under the same request_id.
     */
    public static void check_and_request_permission(String permission_string)
    {
        // look up the request code for the permission
        int request_id = AndroidDangerousPermissions.get_request_code(permission_string);

        // check if the permission is already granted, if so, return the request id to indicate completiton
        if(is_permission_granted(permission_string))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("DeviceUtilities: check_and_request_permission: Permission '%s' already granted! Request code: %d", permission_string, request_id));
            NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_id));
        }
        else
        {
            // call out to the dialog window to request it
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("DeviceUtilities: check_and_request_permission: Requesting permission '%s', request code: %d", permission_string, request_id));
            ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{permission_string}, request_id);
        }
    }

    /**
     * applyDimension with COMPLEX_UNIT_DIP multiplies value by the display density, so it turns a
     * dp count into pixels. For example, 100 at density 2.0 gives 200.0, and the int cast drops
     * any fraction (75 at 1.5 gives 112).
     */
    public static int convert_pixel_to_dip(int value)
    {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, get_display_resolution());
    }

    /**
     * Copies a single file, or a whole directory tree by recursing on each entry name. Destination
     * files are overwritten and destination directories are created when missing. When one file
     * fails, the error is logged and the other entries are still copied.
     */
    private static void copy_files(File src_file, File dest_file)
    {
        if (null == src_file || null == dest_file)
        {
            return;
        }

        if (!src_file.exists())
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: copy_file: src does not exist: " + src_file.getAbsolutePath());
            return;
        }

        if (src_file.isDirectory())
        {
            // A destination directory that already exists is reused, so repeated copies merge into
            // it instead of failing.
            if (!dest_file.exists() && !dest_file.mkdir())
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to make directory: " + dest_file.getAbsolutePath());
                return;
            }

            String[] file_list = src_file.list();
            for (String file_name : file_list)
            {
                File new_src_file = new File(src_file, file_name);
                File new_dest_file = new File(dest_file, file_name);
                copy_files(new_src_file, new_dest_file);
            }
        }
        else
        {
            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream in = new FileInputStream(src_file);
                 OutputStream out = new FileOutputStream(dest_file))
            {
                // Copies in 4 KiB chunks. read returns -1 at end of stream, which ends the loop
                // after the last partial chunk is written.
                byte[] buf = new byte[4 * 1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
            catch (Exception e)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to copy file: " + e.getMessage());
            }
        }
    }

    /**
     * Copies the app's data directory (the parent of getFilesDir), or one subfolder of it named by
     * source_package_name, into the folder that getExternalFilesDir returns for dest_package_name.
     * The copy is skipped with a log line when external storage isn't mounted writable or either
     * path is unusable.
     */
    public static void copy_internal_files_to_external_storage(String source_package_name, String dest_package_name)
    {
        if (!is_external_storage_writeable())
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "DeviceUtilities: External storage not available for writing!");
            return;
        }

        Activity activity = NativeUtilities.get_activity();
        // An empty source name selects the whole data directory; otherwise the name is appended as
        // a subpath. An empty dest name falls back to the folder "internal_copy".
        String source_package_suffix = TextUtils.isEmpty(source_package_name) ? "" : "/" + source_package_name;
        String dest_package_suffix = TextUtils.isEmpty(dest_package_name) ? "internal_copy" : dest_package_name;

        File src_file = new File(activity.getFilesDir().getParent() + source_package_suffix);

        // Destination is the user facing content: "Android/data/<package name>/files/<custom_folder>; "custom_folder" is what the user can specify
        File dest_file = activity.getExternalFilesDir(dest_package_suffix);

        if (null == src_file || !src_file.exists() || !src_file.isDirectory())
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get internal storage path: " + src_file.getAbsolutePath());
            return;
        }

        if (null == dest_file)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR,"DeviceUtilities: Failed to get external storage path!");
            return;
        }

        copy_files(src_file, dest_file);
    }

    public static String get_advertiser_id() { return GooglePlayServicesActivityListener.get_google_advertising_id(); }

    /**
     * Returns the lowercased ANDROID_ID, or null when it is missing, is 14 characters or shorter,
     * or equals the one rejected value. Callers treat null as meaning no usable ID.
     */
    public static String get_android_id(Context context)
    {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Lowercasing before the comparison makes the rejected-value check case-insensitive.
        android_id = android_id == null ? null : android_id.toLowerCase(Locale.ROOT);

        // reject short values and a known invalid id
        if (android_id != null && android_id.length() > 14 && !android_id.equals("9774d56d682e549c"))
        {
            return android_id;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns 0 when StatFs can't read path, for example for a nonexistent directory, so callers
     * can't tell that case from a full disk.
     */
    public static long get_available_space_in_bytes(String path)
    {
        try
        {
            StatFs stats = new StatFs(path);

            return stats.getAvailableBytes();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_available_space_in_bytes: Encountered exception making new StatFs: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns null when BLUETOOTH isn't granted, when the adapter lookup or address call throws,
     * or when the address is null.
     */
    public static String get_bluetooth_mac_address(Context context)
    {
        if (!is_permission_granted(context, Manifest.permission.BLUETOOTH))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_bluetooth_mac_address: BLUETOOTH permission denied!");
            return null;
        }

        try
        {
            String bluetooth_mac_address = BluetoothAdapter.getDefaultAdapter().getAddress();
            if (null != bluetooth_mac_address)
            {
                return bluetooth_mac_address;
            }
        }
        catch(Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_bluetooth_mac_address: Encountered exception: " + e.getMessage());
        }

        return null;
    }

    public static String get_current_network_type()
    {
        ConnectivityManager connectivity_manager = (ConnectivityManager) NativeUtilities.get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Classifies only by metering: a metered network is reported as Mobile whatever its
        // transport, and an unmetered one as NonMobile.
        if(connectivity_manager.isActiveNetworkMetered())
            return NETWORK_TYPE_MOBILE;
        else
            return NETWORK_TYPE_NON_MOBILE;
    }

    public static DisplayMetrics get_display_resolution()
    {
        return NativeUtilities.get_activity().getResources().getDisplayMetrics();
    }

    /**
     * Returns "" instead of throwing when getExternalFilesDir gives null, which happens when
     * external storage is unavailable.
     */
    public static String get_external_storage_path()
    {
        try
        {
            return NativeUtilities.get_activity().getExternalFilesDir(null).getAbsolutePath(); // Root Android/data/<packagename>/files
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "DeviceUtilities: Could not get external storage path");
            return "";
        }
    }

    /**
     * Returns null without READ_PHONE_STATE, on any exception, or when the IMEI starts with "000",
     * which this code treats as having no real IMEI.
     */
    public static String get_imei(Context context)
    {
        if (!is_permission_granted(context, Manifest.permission.READ_PHONE_STATE))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_imei: READ_PHONE_STATE permission denied!");
            return null;
        }

        try
        {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            if (null != imei && !imei.substring(0,3).equals("000"))
            {
                return imei;
            }
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "DeviceUtilities: get_imei: Encountered exception: " + e.getMessage());
        }

        return null;
    }

    public static String get_internal_storage_path()
    {
        try
        {
            return NativeUtilities.get_activity().getFilesDir().getAbsolutePath();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Could not get internal storage path!");
            return "";
        }
    }

    /**
     * Returns the music-stream volume as a fraction of its range, 0 at the minimum and 1 at the
     * maximum, or -1 with no AudioManager. Before API 28 the minimum is taken as 0. For example,
     * volume 5 with min 0 and max 15 gives 0.333.
     */
    public static float get_media_volume_percentage()
    {
        AudioManager audio_manager = (AudioManager) NativeUtilities.get_activity().getSystemService(Context.AUDIO_SERVICE);
        if (audio_manager == null)
        {
            return -1;
        }

        float volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volume_min = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            volume_min = audio_manager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
        }
        float volume_max = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        return (volume - volume_min) / (volume_max - volume_min);
    }

    /**
     * Returns JSON that maps each URL-decoded PlayerPrefs key to an object with "type" and
     * "value", where value is the String form. For example, an int 3 under key "lvl" becomes
     * {"lvl":{"type":"int","value":"3"}}. An empty store returns "" rather than "{}".
     */
    public static String get_player_prefs_and_metadata()
    {
        Context context = NativeUtilities.get_activity().getApplicationContext();
        SharedPreferences player_prefs = context.getSharedPreferences(context.getPackageName() + UNITY_PLAYERPREFS_FILENAME_SUFFIX, Activity.MODE_PRIVATE);
        Map<String, ?> all_player_prefs = player_prefs.getAll();
        int prefs_size = all_player_prefs.size();
        if (prefs_size == 0)
        {
            return "";
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Found  " + prefs_size + " prefs in PlayerPrefs.");

        HashMap<String, HashMap<String, String>> pps_with_metadata = new HashMap<>();

        for (Map.Entry<String, ?> item : all_player_prefs.entrySet())
        {
            String current_key;
            try
            {
                // Key = URLDecoder.decode(Key, characterEncoding).
                current_key = URLDecoder.decode(item.getKey(), "UTF-8");
            }
            catch(Exception e)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Failed to decode Key: " + " with exception " + e);
                continue;
            }

            HashMap<String, String> type_value = new HashMap<>();
            Object current_value = item.getValue();
            if (current_value instanceof String)
            {
                type_value.put("type", "string");

            }
            else if (current_value instanceof Integer)
            {
                type_value.put("type", "int");
            }
            else if (current_value instanceof Float)
            {
                type_value.put("type", "float");
            }
            else
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Detected a value that wasn't a string, int, or float! Key: " + current_key);
                continue;
            }

            type_value.put("value", String.valueOf(current_value));
            // Two stored keys can decode to the same text. In that case the later one in iteration
            // order replaces the earlier.
            pps_with_metadata.put(current_key, type_value);
        }

        Gson gson = new Gson();
        return gson.toJson(pps_with_metadata);
    }

    public static long get_total_space_in_bytes(String path)
    {
        try
        {
            // Like get_available_space_in_bytes, this falls back to 0 when the path can't be read.
            StatFs stats = new StatFs(path);
            return stats.getTotalBytes();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_total_space_in_bytes: Encountered exception making new StatFs: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Hashes "gc_" plus the lowercased ANDROID_ID with md5_string. Returns "" when there is no
     * activity or no ANDROID_ID.
     */
    public static String get_vendor_id()
    {
        String vendor_id_base = "gc_";

        Context context = NativeUtilities.get_activity();
        if(context == null)
            return "";

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null)
            return "";
        vendor_id_base += android_id.toLowerCase(Locale.ROOT);

        // There is no length or rejected-value filter here, unlike get_android_id, so any non-null
        // ANDROID_ID is hashed.
        return CryptoUtilities.md5_string(vendor_id_base);
    }

    /**
     * Returns null without ACCESS_WIFI_STATE, on an exception such as a missing WifiManager or
     * connection info, or when no address is reported.
     */
    public static String get_wifi_mac_address(Context context)
    {
        if (!is_permission_granted(context, Manifest.permission.ACCESS_WIFI_STATE))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_wifi_mac_address: ACCESS_WIFI_STATE permission denied!");
            return null;
        }

        try
        {
            WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi_manager.getConnectionInfo();
            String mac_address = info.getMacAddress();

            if (null != mac_address)
            {
                return mac_address;
            }
        }
        catch(Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_wifi_mac_address: Encountered exception: " + e.getMessage());
        }

        return null;
    }

    public static boolean is_ad_tracking_enabled() { return GooglePlayServicesActivityListener.get_is_ad_tracking_enabled(); }

    public static boolean is_enough_space_available(String path, long space_in_bytes)
    {
        // The comparison is strict: a request equal to the free space counts as not enough. An
        // unreadable path reports 0 available, so every request of 0 or more fails.
        return get_available_space_in_bytes(path) > space_in_bytes;
    }

    public static boolean is_external_storage_writeable()
    {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount or missing media returns false.
        if(Objects.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState()))
            return true;

        return false;
    }

    public static boolean is_permission_granted(Context context, String permission_string)
    {
        return (ContextCompat.checkSelfPermission(context, permission_string) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks the permission against the current activity.
     */
    public static boolean is_permission_granted(String permission_string)
    {
        return DeviceUtilities.is_permission_granted(NativeUtilities.get_activity(), permission_string);
    }

    public static void show_generic_dialog_activity(int request_id, String title, String message, String positive_button_text, String negative_button_text)
    {
        show_generic_dialog_activity(request_id, title, message, positive_button_text, negative_button_text, false);
    }

    /**
     * Shows a modal alert and reports the tapped button through send_message with request_id. An
     * empty positive label becomes "OK", and an empty negative label leaves out that button, so
     * only the positive one shows. It returns silently when there is no activity.
     */
    public static void show_generic_dialog_activity(final int request_id, String title, String message, String positive_button_text, String negative_button_text, boolean is_negative_text_HTML)
    {
        Activity activity = NativeUtilities.get_activity();

        if (activity == null)
        {
            return;
        }

        if (TextUtils.isEmpty(positive_button_text)) // Default value.
        {
            positive_button_text = "OK";
        }

        AlertDialog.Builder modal = new AlertDialog.Builder(activity);
        modal.setTitle(title);
        modal.setMessage(message);
        // The dialog can't be dismissed by back or by touching outside, so it closes only through
        // a button, and each close sends exactly one of the two messages.
        modal.setCancelable(false);
        modal.setPositiveButton(positive_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NativeUtilities.send_message("onGenericDialogButtonClickedPositive", String.valueOf(request_id));
            }
        });

        if (!TextUtils.isEmpty(negative_button_text)) {
            // The label is wrapped in <b> and parsed as HTML, so it appears bold and any markup
            // inside it is rendered instead of shown as text.
            if (is_negative_text_HTML) {
                modal.setNegativeButton(HtmlCompat.fromHtml("<b>" + negative_button_text + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf(request_id));
                    }
                });
            } else {
                modal.setNegativeButton(negative_button_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf(request_id));
                    }
                });
            }
        }
        modal.create().show();

    }

    /**
     * Sends a synchronous back key down and up through Instrumentation, as if the user had pressed
     * back.
     */
    public static void simulate_back_button()
    {
        Instrumentation insts = new Instrumentation();
        insts.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Prefers the IMEI when READ_PHONE_STATE is granted, otherwise ANDROID_ID. If that gives null
     * it falls back to the Wi-Fi MAC, then to the fixed value. A granted permission with no IMEI
     * skips ANDROID_ID. The result is always passed through CryptoUtilities.md5_string.
     */
    public static String system_info_device_unique_identifier()
    {
        Activity activity = NativeUtilities.get_activity();
        String system_info_device_unique_identifier;
        if (DeviceUtilities.is_permission_granted(activity, Manifest.permission.READ_PHONE_STATE))
        {
            system_info_device_unique_identifier = DeviceUtilities.get_imei(activity);
        }
        else
        {
            system_info_device_unique_identifier = DeviceUtilities.get_android_id(activity);
        }

        if (null == system_info_device_unique_identifier)
        {
            system_info_device_unique_identifier = DeviceUtilities.get_wifi_mac_address(activity);
        }

        if (null == system_info_device_unique_identifier)
        {
            system_info_device_unique_identifier = "00000000000000000000000000000000"; // Fully zeroed out invalid value if unable to gather an identifier.
        }

        // Hashing gives every source, whether IMEI, ANDROID_ID, MAC address or the fixed fallback,
        // the same shape of 32 lowercase hex digits.
        return CryptoUtilities.md5_string(system_info_device_unique_identifier);
    }
}
