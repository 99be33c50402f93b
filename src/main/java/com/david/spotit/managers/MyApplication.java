/*
 * Stores the running Application in a static field set in onCreate, so static helpers anywhere can
 * reach the application context, Firebase Analytics and the clipboard without being handed a
 * Context, and can share plain text through a system chooser. Every static accessor except the
 * share helpers reads instance, so those accessors rely on onCreate having run first.
 */
package com.david.spotit.managers;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(instance);
    }

    public static void shareText(Activity activity, String text) {
        // A null subject leaves EXTRA_SUBJECT off the intent, and the null chooser title is handed
        // straight to createChooser.
        shareText(activity, null, text, null);
    }

    public static void shareText(Activity activity, String subject, String text, String chooserTitle) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(send, chooserTitle));
    }

    public static void copyToClipboard(String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label describes the clip; the text is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
