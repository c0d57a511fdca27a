/*
 * Decides whether QA automation logging is on and writes automation events to the native log.
 * is_enabled calls parse_qatoolkit_settings once and caches the result. That method first needs
 * is_qatoolkit_available, which is itself cached and compares the SHA-256 of the QA Toolkit
 * package's first signing certificate with a fixed fingerprint. Only then does it read a JSON
 * settings file from external storage and take its AutomationEnabled value. log drops every event
 * unless is_enabled is true, and appends any parameters to the name as JSON.
 */
package com.drarotra;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONObject;

public class GCAutomation {
    private static final String GC_AUTOMATION_TAG = "GCAutomation";
    private static final String QATOOLKIT_PACKAGE_NAME = "com.drarotra.qatoolkit";

    /**
     * Resolved once at class load from the external storage root, for example <root>/QAToolkit.
     * The settings path below reads this field during static initialisation, so it must stay
     * declared first.
     */
    private static final String QATOOLKIT_PATH =
        new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "QAToolkit").getAbsolutePath();

    private static final String QATOOLKIT_SETTINGS_PATH =
        new File(GCAutomation.QATOOLKIT_PATH, "QAToolkit.settings").getAbsolutePath();

    private static final String AUTOMATION_ENABLED_KEY = "AutomationEnabled";

    /**
     * Each pair memoises a one-time check: one flag records that the check ran, the other holds
     * its result. A false result is therefore cached too and never retried in this process.
     */
    private static boolean s_have_checked_for_qatoolkit = false;
    private static boolean s_is_qatoolkit_available = false;

    private static boolean s_is_automation_enabled = false;
    private static boolean s_has_automation_enabled_been_cached = false;

    /**
     * Returns true only when the package is installed, exposes signatures, SHA-256 is available
     * and the first signature's digest equals s_qatoolkit_sha256_fingerprint byte for byte. Every
     * other path logs a debug line and returns false. It needs NativeUtilities.get_activity to
     * supply an activity for the package manager.
     */
    private static boolean does_qatoolkit_fingerprint_match() {
        PackageManager package_manager = NativeUtilities.get_activity().getPackageManager();

        Signature[] signatures;
        int package_manager_flags = PackageManager.GET_SIGNATURES;

        try {
            PackageInfo package_info = package_manager.getPackageInfo(QATOOLKIT_PACKAGE_NAME, package_manager_flags);
            signatures = package_info.signatures;
        }
        catch(PackageManager.NameNotFoundException ex) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: NameNotFoundException");
            return false;
        }

        if(signatures.length == 0) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: no signatures found");
            return false;
        }

        // Only the first certificate is compared; any further signers in the array are ignored.
        Signature signature = signatures[0];

        // Hash the signature information.
        MessageDigest message_digest;

        try {
            message_digest = MessageDigest.getInstance("SHA-256");
        }
        catch(NoSuchAlgorithmException ex) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: NoSuchAlgorithmException");
            return false;
        }

        message_digest.update(signature.toByteArray());
        byte[] digest_bytes = message_digest.digest();

        // Validate the length of our expected SHA-256 fingerprint
        if (digest_bytes.length != s_qatoolkit_sha256_fingerprint.length) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: fingerprint lengths do not match");
            return false;
        }

        // Compare the digest byte by byte with the expected fingerprint.
        for (int fingerprint_index = 0; fingerprint_index < digest_bytes.length; fingerprint_index++) {
            byte actual_digest_byte = digest_bytes[fingerprint_index];
            byte expected_digest_byte = s_qatoolkit_sha256_fingerprint[fingerprint_index];

            if (actual_digest_byte != expected_digest_byte) {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: fingerprint mismatch at index " + fingerprint_index);
                return false;
            }
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: does_qatoolkit_fingerprint_match: fingerprints matched");
        return true;
    }

    public static String get_qatoolkit_path() {
        return QATOOLKIT_PATH;
    }

    /**
     * The first call reads the package signature and settings file and logs the outcome once.
     * Later calls return the cached value with no I/O, so a settings file edited afterwards is not
     * seen until the process restarts.
     */
    public static boolean is_enabled() {
        if (s_has_automation_enabled_been_cached) {
            return s_is_automation_enabled;
        }

        // Set before parsing, so the outcome is cached even when it is false.
        s_has_automation_enabled_been_cached = true;

        s_is_automation_enabled = parse_qatoolkit_settings();

        if (s_is_automation_enabled) {
            NativeLogger.log_raw("Automation is enabled!", GC_AUTOMATION_TAG);
        }
        else {
            NativeLogger.log_raw("Automation is NOT enabled!", GC_AUTOMATION_TAG);
        }

        return s_is_automation_enabled;
    }

    public static boolean is_qatoolkit_available() {
        if (s_have_checked_for_qatoolkit) {
            return s_is_qatoolkit_available;
        }

        s_have_checked_for_qatoolkit = true;

        // Only trust the QA Toolkit if its signing certificate matches the expected fingerprint.
        s_is_qatoolkit_available = does_qatoolkit_fingerprint_match();

        return s_is_qatoolkit_available;
    }

    /**
     * Overload with no parameters, so the event name is logged bare.
     */
    public static void log(String event_name) {
        log(event_name, null);
    }

    /**
     * Example: log("LevelStart", {level: 3}) writes LevelStart={"level":3} under the GCAutomation
     * tag. The first call also triggers the one-time package and settings checks.
     */
    public static void log(String event_name, Map<String, ?> event_params) {
        if (!is_enabled()) {
            return;
        }

        if (event_params != null) {
            JSONObject params_json = new JSONObject(event_params);
            event_name += "=" + params_json.toString();
        }

        NativeLogger.log_raw(event_name, GC_AUTOMATION_TAG);
    }

    /**
     * Returns true only if the toolkit passed the signature check and the file parses as a JSON
     * object whose AutomationEnabled value reads as true. A missing file, read error, invalid JSON
     * or missing key all throw and end in false. It is public and not cached itself, so direct
     * calls repeat the checks' file work.
     */
    public static boolean parse_qatoolkit_settings() {
        if (!is_qatoolkit_available()) {
            return false;
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCAutomation: Checking for QA Toolkit settings file at location " + QATOOLKIT_SETTINGS_PATH);

        BufferedReader reader = null;

        try {
            StringBuilder settings_builder = new StringBuilder();

            reader = new BufferedReader(new FileReader(QATOOLKIT_SETTINGS_PATH));

            String settings_line = reader.readLine();

            while (settings_line != null) {
                settings_builder.append(settings_line);
                // Line breaks are re-added only for readability; JSON parsing ignores the
                // whitespace.
                settings_builder.append(System.lineSeparator());

                settings_line = reader.readLine();
            }

            String settings_json = settings_builder.toString();

            // Close the file now, we have copied it into memory.
            try {
                reader.close();
            }
            catch(Exception ex) {
            }

            JSONObject json_object = new JSONObject(settings_json);

            boolean automation_enabled = json_object.getBoolean(AUTOMATION_ENABLED_KEY);

            return automation_enabled;
        }
        catch(Exception ex) {
            return false;
        }
        finally {
            // Runs after the early close above as well; any exception from closing is swallowed so
            // it cannot replace the return value.
            try {
                reader.close();
            }
            catch(Exception ex) {
            }
        }
    }

    // SHA-256 fingerprint of the QA Toolkit signing certificate.
    private static final byte[] s_qatoolkit_sha256_fingerprint = {
        (byte)0xCB, (byte)0x8A, (byte)0x18, (byte)0x92, (byte)0x08, (byte)0x48, (byte)0xBE, (byte)0xD1,
        (byte)0xA0, (byte)0x11, (byte)0x91, (byte)0x4A, (byte)0xA2, (byte)0x38, (byte)0x4F, (byte)0x0A,
        (byte)0xA7, (byte)0x48, (byte)0x34, (byte)0x39, (byte)0xAC, (byte)0x1B, (byte)0x26, (byte)0xA6,
        (byte)0x79, (byte)0xDD, (byte)0xB3, (byte)0xA8, (byte)0x9E, (byte)0x1D, (byte)0xDD, (byte)0xFA
    };
}
