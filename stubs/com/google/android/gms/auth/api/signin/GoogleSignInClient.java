// Stand-in for Google Sign-In's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Silent sign-in: the account signed in before in this process. */
    public Task<GoogleSignInAccount> A() {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        if (account == null) {
            return Tasks.forException(
                    new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    /** The sign-in screen's Intent. */
    public Intent x() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
