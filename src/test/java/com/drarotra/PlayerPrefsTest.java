/*
 * Writes into the shared preferences file that the plug-in reads as Unity's player prefs, then
 * checks the JSON that DeviceUtilities.get_player_prefs_and_metadata builds from it.
 */
package com.drarotra;

import android.content.Context;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlayerPrefsTest extends PluginTestBase {

    @Test
    public void player_prefs_are_exported_with_decoded_keys_types_and_values()
    {
        // With no entries, the export is an empty string, not an empty JSON object.
        assertEquals("no prefs give an empty string", "", DeviceUtilities.get_player_prefs_and_metadata());

        // The file name is the package name plus ".v2.playerprefs". Keys are percent-encoded, so
        // "player%20name" is expected back as "player name".
        m_activity.getSharedPreferences(m_activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("player%20name", "Ann")
                .putInt("score", 42)
                .putFloat("volume", 0.5f)
                .putBoolean("tutorial_done", true)
                .putString("bad%zzkey", "skipped")
                .commit();

        com.google.gson.JsonObject prefs = com.google.gson.JsonParser.parseString(DeviceUtilities.get_player_prefs_and_metadata()).getAsJsonObject();

        assertEquals("{\"type\":\"string\",\"value\":\"Ann\"}", prefs.get("player name").toString());
        assertEquals("{\"type\":\"int\",\"value\":\"42\"}", prefs.get("score").toString());
        assertEquals("{\"type\":\"float\",\"value\":\"0.5\"}", prefs.get("volume").toString());
        // Of five entries, the boolean and "bad%zzkey", whose %zz is no valid escape, are dropped,
        // leaving three. Every kept value, numbers included, is exported as a string.
        assertEquals("a value of another type and an undecodable key are left out", 3, prefs.size());
    }
}
