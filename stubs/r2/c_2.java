// Stand-in for the Mobile Ads SDK's initialization listener (shrunk name).
package r2;

public interface c_2 {
    void a(b_2 status);
}
