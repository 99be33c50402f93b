// Stand-in for Play Games' client factory (shrunk name): clients bound to the signed-in account.
package c4;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class f_2 {
    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2();
    }

    public static d_2 b(Activity activity, GoogleSignInAccount account) {
        return new d_2(account);
    }

    public static j_2 c(Activity activity, GoogleSignInAccount account) {
        return new j_2();
    }

    public static q_2 d(Activity activity, GoogleSignInAccount account) {
        return new q_2(account);
    }
}
