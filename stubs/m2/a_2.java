// Stand-in for the Mobile Ads SDK's ad error (shrunk name).
package m2;

public class a_2 {
}
