package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's player activity, for this plug-in's tests and example; not the Unity
 * engine. Creating it makes it the current activity, as Unity's does.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        UnityPlayer.currentActivity = this;
    }
}
