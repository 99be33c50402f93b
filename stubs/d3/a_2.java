// Stand-in for the Mobile Ads SDK's reward item (shrunk name).
package d3;

public class a_2 {
    private final int amount;
    private final String type;

    a_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public String a() {
        return type;
    }

    public int b() {
        return amount;
    }
}
