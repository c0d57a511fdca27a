package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, for this plug-in's tests and example; not the Unity engine. It
 * keeps the game's activity and logs each message the plug-in sends to the game.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Logs the message under the tag "Unity" as object.method(message).
     */
    public static void UnitySendMessage(String object_name, String method_name, String message)
    {
        Log.i("Unity", object_name + "." + method_name + "(" + message + ")");
    }
}
