// Stand-in for the Mobile Ads SDK's load error (shrunk name).
package m2;

public class l_2 {
    private final String message;

    public l_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
