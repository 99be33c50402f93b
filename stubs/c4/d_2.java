// Stand-in for Play Games' events client (shrunk name).
package c4;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d_2 {
    /** Events per account display name, kept for this process; nothing in the app records any. */
    static final Map<String, List<e4.a_2>> EVENTS = new HashMap<>();

    private final GoogleSignInAccount account;

    d_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<b_2<e4.b_2>> d(boolean forceReload) {
        List<e4.a_2> events = EVENTS.getOrDefault(account.F(), Collections.emptyList());
        return Tasks.forResult(new b_2<>(new e4.b_2(new ArrayList<>(events))));
    }
}
