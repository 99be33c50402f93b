// Stand-in for Play Games' event buffer (shrunk name).
package e4;

import java.util.List;

public class b_2 {
    private final List<a_2> events;

    public b_2(List<a_2> events) {
        this.events = events;
    }

    public int getCount() {
        return events.size();
    }

    public a_2 get(int i) {
        return events.get(i);
    }

    /** Frees the buffer; it holds no events after. */
    public void release() {
        events.clear();
    }
}
