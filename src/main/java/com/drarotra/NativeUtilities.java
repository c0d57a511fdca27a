package com.drarotra;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The plug-in's link to Unity: the game's activity and its message channel.
 */
public class NativeUtilities {
    /**
     * Game object that receives messages sent without an explicit object.
     */
    private static final String NATIVE_UTILITIES_OBJECT_NAME = "NativeUtilities";

    public static Activity get_activity()
    {
        return UnityPlayer.currentActivity;
    }

    public static void send_message(String object_name, String method_name, String message)
    {
        UnityPlayer.UnitySendMessage(object_name, method_name, message);
    }

    public static void send_message(String method_name, String message)
    {
        send_message(NATIVE_UTILITIES_OBJECT_NAME, method_name, message);
    }
}
