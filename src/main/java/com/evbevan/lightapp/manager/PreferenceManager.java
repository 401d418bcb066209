/*
 * Static helpers that keep four strings, an open history, a shortcut history, a shortcut list and
 * a profile, in Android SharedPreferences. Each setter and getter opens the private preferences
 * file named by sid and reads or writes one fixed key in it.
 */
package com.evbevan.lightapp.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /**
     * Name of the app-wide preferences file that getPreference(Context) opens.
     */
    public static final String APP_PREF = "lightApp_pref";
    public static final String OPEN_HISTORY_PREF_NAME = "OPEN_history_pref";

    public static final String SHORTCUT_HISTORY_PREF_NAME = "shortcut_history_pref";
    public static final String SHORTCUT_PREF_NAME = "shortcut_pref";
    public static final String PROFILE_PREF_NAME = "profile_pref";

    private static final String KEY_JSON_PATH_SUFFIX = "_path";

    /**
     * A null list is ignored, so a stored value cannot be erased through this setter; commit
     * writes the change to disk before returning.
     */
    public static void setOpenHistoryPref(String proList, String sid, Context context) {

        if (proList != null) {
            SharedPreferences pref = getPreference(sid, context);
            SharedPreferences.Editor edtor = pref.edit();
            edtor.putString(OPEN_HISTORY_PREF_NAME, proList);
            edtor.commit();
        }
    }

    /**
     * Returns null when nothing has been stored under this key for this sid.
     */
    public static String getOpenHistoryPref(String sid, Context context) {

        SharedPreferences sharedPreferences = getPreference(sid, context);
        return sharedPreferences.getString(OPEN_HISTORY_PREF_NAME, null);
    }

    public static void setShortcutHistoryPref(String proList, String sid, Context context) {

        if (proList != null) {
            SharedPreferences pref = getPreference(sid, context);
            SharedPreferences.Editor edtor = pref.edit();
            edtor.putString(SHORTCUT_HISTORY_PREF_NAME, proList);
            edtor.commit();
        }
    }

    public static String getShortcutHistoryPref(String sid, Context context) {

        SharedPreferences sharedPreferences = getPreference(sid, context);
        return sharedPreferences.getString(SHORTCUT_HISTORY_PREF_NAME, null);
    }


    public static void setShortcutPref(String proList, String sid, Context context) {

        if (proList != null) {
            SharedPreferences pref = getPreference(sid, context);
            SharedPreferences.Editor edtor = pref.edit();
            edtor.putString(SHORTCUT_PREF_NAME, proList);
            edtor.commit();
        }
    }

    public static String getShortcutPref(String sid, Context context) {

        SharedPreferences sharedPreferences = getPreference(sid, context);
        return sharedPreferences.getString(SHORTCUT_PREF_NAME, null);
    }

    /**
     * Same pattern as the other setters: null is skipped and the write is committed synchronously.
     */
    public static void setProfilePref(String info, String sid, Context context) {
        if (info != null) {
            SharedPreferences pref = getPreference(sid, context);
            SharedPreferences.Editor edtor = pref.edit();
            edtor.putString(PROFILE_PREF_NAME, info);
            edtor.commit();
        }
    }

    public static String getProfilePref(String sid, Context context) {
        SharedPreferences sharedPreferences = getPreference(sid, context);
        return sharedPreferences.getString(PROFILE_PREF_NAME, null);
    }


    /**
     * fileName becomes the preferences file name, so each sid gets its own file; MODE_PRIVATE
     * keeps it readable only by this app.
     */
    public static SharedPreferences getPreference(String fileName, Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
    }
}
