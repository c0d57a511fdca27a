/*
 * Checks the device helpers against simulated Android services. The connectivity manager's active
 * network decides the reported network type. The screen qualifiers fix the resolution and the
 * pixel conversion. The music stream's volume settings give the volume fraction. Each test changes
 * a shadow service, reached through the activity from the shared base class, and then reads the
 * static helper.
 */
package com.drarotra;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeviceStateTest extends PluginTestBase {

    @Test
    public void network_type_follows_whether_the_active_network_is_metered()
    {
        ConnectivityManager connectivity_manager = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected mobile network is expected to map to the mobile type, and the Wi-Fi network
        // set next is expected to map to the non-mobile type.
        shadowOf(connectivity_manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceUtilities.NETWORK_TYPE_MOBILE, DeviceUtilities.get_current_network_type());

        shadowOf(connectivity_manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceUtilities.NETWORK_TYPE_NON_MOBILE, DeviceUtilities.get_current_network_type());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void display_values_come_from_the_screen()
    {
        // At xhdpi the density factor is 2, so a width of 360 dp is 720 pixels, and converting 50
        // is expected to give 100.
        assertEquals(720, DeviceUtilities.get_display_resolution().widthPixels);
        assertEquals(100, DeviceUtilities.convert_pixel_to_dip(50));
    }

    @Test
    public void media_volume_is_the_music_stream_fraction_above_its_minimum()
    {
        AudioManager audio_manager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
        int max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Before a minimum is set, the fraction is level over maximum: 7/15 if the maximum were
        // 15. Setting the minimum to 1 takes it off both, giving 6/14.
        assertEquals(7f / max_volume, DeviceUtilities.get_media_volume_percentage(), 1e-6);

        shadowOf(audio_manager).setStreamMinVolume(1);
        assertEquals(6f / (max_volume - 1), DeviceUtilities.get_media_volume_percentage(), 1e-6);
    }
}
