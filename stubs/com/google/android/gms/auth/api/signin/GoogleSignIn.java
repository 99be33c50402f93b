// Stand-in for Google Sign-In's GoogleSignIn: no Google service is reached.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in screen is answered with a result Intent whose EXTRA_NAME string extra is the chosen
 * account's display name; without it the sign-in counts as cancelled. The signed-in account is kept
 * in the app's storage, as the real one keeps it, for later silent sign-ins.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_NAME = "displayName";

    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    static SharedPreferences storage() {
        return appContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_NAME)) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        String name = data.getStringExtra(EXTRA_NAME);
        storage().edit().putString(EXTRA_NAME, name).apply();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }
}
