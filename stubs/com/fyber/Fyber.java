// Stand-in for the Fyber SDK, for this plug-in's tests and example; not the real SDK.
package com.fyber;

import android.app.Activity;

public class Fyber {

    /**
     * This stub ignores the activity and keeps only the app id; the real SDK needs the activity to
     * start.
     */
    public static Fyber with(String app_id, Activity activity) {
        return new Fyber(app_id);
    }

    public Fyber withUserId(String user_id) {
        m_user_id = user_id;
        return this;
    }

    public Fyber withSecurityToken(String security_token) {
        m_security_token = security_token;
        return this;
    }

    public Settings start() {
        s_is_started = true;
        return m_settings;
    }

    // Read by the requesters, which live in another package.
    public static boolean is_started() {
        return s_is_started;
    }

    private Fyber(String app_id) {
        m_app_id = app_id;
    }

    public static class Settings {

        public Settings notifyUserOnCompletion(boolean notify_user_on_completion) {
            m_notify_user_on_completion = notify_user_on_completion;
            return this;
        }

        public Settings notifyUserOnReward(boolean notify_user_on_reward) {
            m_notify_user_on_reward = notify_user_on_reward;
            return this;
        }

        public Settings updateUserId(String user_id) {
            m_user_id = user_id;
            return this;
        }

        Settings() {
        }

        boolean m_notify_user_on_completion = true;
        boolean m_notify_user_on_reward = true;
        String m_user_id;
    }

    private static boolean s_is_started = false;

    final String m_app_id;
    String m_user_id;
    String m_security_token;
    final Settings m_settings = new Settings();
}
