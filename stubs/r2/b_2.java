// Stand-in for the Mobile Ads SDK's initialization status (shrunk name).
package r2;

public class b_2 {
}
