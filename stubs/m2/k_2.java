// Stand-in for the Mobile Ads SDK's full-screen content callback (shrunk name).
package m2;

public abstract class k_2 {
    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(a_2 adError) {
    }

    /** Shown. */
    public void e() {
    }
}
