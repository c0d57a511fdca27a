package com.drarotra;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game's activity as Android does, and reads what the plug-in logged and sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected ActivityController<GCUnityPlayerActivity> m_controller;
    protected GCUnityPlayerActivity m_activity;

    @Before
    public void start_game()
    {
        ShadowLog.clear();
        m_controller = Robolectric.buildActivity(GCUnityPlayerActivity.class).setup();
        m_activity = m_controller.get();
    }

    /**
     * Each line the given tag logged, oldest first.
     */
    protected static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Each message sent to Unity, as object.method(message).
     */
    protected static List<String> unity_messages()
    {
        return logs("Unity");
    }
}
