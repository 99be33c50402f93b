// Stand-in for the Mobile Ads SDK's rewarded ad load callback (shrunk name).
package d3;

public abstract class c_2 {
    /** Failed to load. */
    public void a(m2.l_2 loadAdError) {
    }

    /** Loaded. */
    public void b(b_2 ad) {
    }
}
