// Stand-in for a Play Games client (shrunk name) whose e() loads a k_2.
package c4;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class q_2 {
    private final GoogleSignInAccount account;

    public q_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<k_2> e() {
        return Tasks.forResult(new k_2(account.getDisplayName()));
    }
}
