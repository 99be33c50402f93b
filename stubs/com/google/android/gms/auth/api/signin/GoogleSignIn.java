// Stand-in for Google Sign-In's GoogleSignIn: no Google service is reached.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in screen is answered with a result Intent whose EXTRA_NAME string extra is the chosen
 * account's display name; without it the sign-in counts as cancelled.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_NAME = "displayName";

    /** The account signed in last in this process, for silent sign-in. */
    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient a(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> c(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_NAME)) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_NAME));
        return Tasks.forResult(signedIn);
    }
}
