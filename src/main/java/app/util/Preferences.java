package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.david.spotit.managers.MyApplication;

/** The app's settings, kept in its SharedPreferences so they survive a restart. */
public class Preferences {
    private static SharedPreferences preferences() {
        return MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
