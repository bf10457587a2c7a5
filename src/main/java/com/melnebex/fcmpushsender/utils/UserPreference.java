/*
 * Saves and reads back a server key and a topics string in a private SharedPreferences file.
 * Getters return an empty string when nothing is saved.
 */
package com.melnebex.fcmpushsender.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreference {
    private static final String APP_PREF = "fcm_push_sender";
    private static final String SERVER_KEY = "server_key";
    private static final String TOPICS = "topics";

    private Context mContext;
    private SharedPreferences mPreference;
    private SharedPreferences.Editor mEditor;

    public UserPreference(Context context) {
        this.mContext = context;
        mPreference = mContext.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        // One editor is shared by both setters, and each setter commits right after its put, so no
        // edit stays pending.
        mEditor = mPreference.edit();
    }

    public String getServerKey() {
        return mPreference.getString(SERVER_KEY, "");
    }

    public String getTopics() {
        return mPreference.getString(TOPICS, "");
    }

    public void setServerKey(String serverKey) {
        mEditor.putString(SERVER_KEY, serverKey);
        // commit() writes synchronously on the calling thread.
        mEditor.commit();
    }

    public void setTopics(String topics) {
        mEditor.putString(TOPICS, topics);
        mEditor.commit();
    }
}
