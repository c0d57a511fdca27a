/*
 * Checks how DeviceUtilities derives device identifiers from values set on Robolectric's shadows.
 * The tests show the unique identifier as the MD5 hex of the IMEI, the lower-cased android id, the
 * wifi MAC address or thirty-two zeros, depending on which values are usable and which permissions
 * are granted. They also show the advertiser id arriving from a background read some time after
 * create.
 */
package com.drarotra;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceIdentifiersTest extends PluginTestBase {

    private void set_android_id(String android_id)
    {
        Settings.Secure.putString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID, android_id);
    }

    private void grant(String... permissions)
    {
        shadowOf(m_activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void md5_string_gives_the_hex_digest()
    {
        // The well-known MD5 of "abc", as lowercase hex with no separators.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtilities.md5_string("abc"));
    }

    @Test
    public void identifiers_are_computed_from_the_device()
    {
        // Upper case is lowered: the vendor id hashes "gc_" plus the lowered id, and the unique id
        // hashes the lowered id alone.
        set_android_id("0123456789ABCDEF");

        assertEquals(CryptoUtilities.md5_string("gc_0123456789abcdef"), DeviceUtilities.get_vendor_id());
        assertEquals("0123456789abcdef", DeviceUtilities.get_android_id(m_activity));
        assertEquals(CryptoUtilities.md5_string("0123456789abcdef"), DeviceUtilities.system_info_device_unique_identifier());
        // With no permissions granted, these three give null.
        assertNull(DeviceUtilities.get_imei(m_activity));
        assertNull(DeviceUtilities.get_wifi_mac_address(m_activity));
        assertNull(DeviceUtilities.get_bluetooth_mac_address(m_activity));
    }

    @Test
    public void advertiser_id_is_read_in_the_background_after_create() throws Exception
    {
        String expected_id = AdvertisingIdClient.getAdvertisingIdInfo(m_activity).getId();
        // The id is read on a background thread after create, so this polls up to 100 times at 20
        // ms, about two seconds, before asserting.
        for (int i = 0; i < 100 && !expected_id.equals(DeviceUtilities.get_advertiser_id()); i++)
        {
            Thread.sleep(20);
        }

        assertEquals(expected_id, DeviceUtilities.get_advertiser_id());
        assertTrue(DeviceUtilities.is_ad_tracking_enabled());
    }

    @Test
    public void unusable_android_ids_are_rejected_and_the_unique_id_falls_back()
    {
        // This particular value is refused as an android id, and so is a 14-character one.
        set_android_id("9774d56d682e549c");
        assertNull(DeviceUtilities.get_android_id(m_activity));
        set_android_id("0123456789abcd");
        assertNull("14 characters are too short", DeviceUtilities.get_android_id(m_activity));
        // With no usable android id and no wifi permission, the unique id is the hash of
        // thirty-two zeros.
        assertEquals(CryptoUtilities.md5_string("00000000000000000000000000000000"), DeviceUtilities.system_info_device_unique_identifier());

        grant(Manifest.permission.ACCESS_WIFI_STATE);
        String mac_address = DeviceUtilities.get_wifi_mac_address(m_activity);
        // Once wifi state is granted, the MAC address becomes the source of the unique id.
        assertEquals(CryptoUtilities.md5_string(mac_address), DeviceUtilities.system_info_device_unique_identifier());
    }

    @Test
    public void imei_is_preferred_with_the_phone_permission_unless_it_starts_with_000()
    {
        set_android_id("0123456789abcdef");
        grant(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony_manager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony_manager).setImei("356938035643809");
        assertEquals("356938035643809", DeviceUtilities.get_imei(m_activity));
        assertEquals(CryptoUtilities.md5_string("356938035643809"), DeviceUtilities.system_info_device_unique_identifier());

        shadowOf(telephony_manager).setImei("000000000000000");
        // An IMEI starting with "000" gives null, and the unique id falls to the zeros hash
        // although a valid android id is set.
        assertNull(DeviceUtilities.get_imei(m_activity));
        assertEquals("android id is skipped when the permission is granted",
                CryptoUtilities.md5_string("00000000000000000000000000000000"), DeviceUtilities.system_info_device_unique_identifier());
    }
}
