// Stand-in for Play Games' EventsClient.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsClient {
    /** Events per account display name, kept for this process; nothing in the app records any. */
    static final Map<String, List<Event>> EVENTS = new HashMap<>();

    private final GoogleSignInAccount account;

    EventsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        List<Event> events = EVENTS.getOrDefault(account.getDisplayName(), Collections.emptyList());
        return Tasks.forResult(new AnnotatedData<>(new EventBuffer(new ArrayList<>(events))));
    }
}
