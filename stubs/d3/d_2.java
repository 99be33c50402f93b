// Stand-in for the Mobile Ads SDK's earned reward listener.
package d3;

public interface d_2 {
    void a(a_2 reward);
}
