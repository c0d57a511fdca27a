package com.drarotra;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

    /**
     * A field of a plug-in class or stand-in, for resetting the static state that outlives a test.
     */
    protected static Field field(Class<?> type, String name) throws Exception
    {
        Field found = type.getDeclaredField(name);
        found.setAccessible(true);
        return found;
    }

    /**
     * The messages sent to Unity, with each JSON payload's keys sorted, so a map's order does not
     * matter.
     */
    protected static List<String> messages()
    {
        List<String> sorted = new ArrayList<>();
        for (String message : unity_messages())
        {
            int start = message.indexOf("({");
            if (start >= 0)
            {
                String json = message.substring(start + 1, message.length() - 1);
                message = message.substring(0, start + 1)
                        + new Gson().toJson(new TreeMap<>(new Gson().fromJson(json, Map.class))) + ")";
            }
            sorted.add(message);
        }
        return sorted;
    }
}
