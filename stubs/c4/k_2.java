// Stand-in for a Play Games result (shrunk name): F() is the signed-in account's display name.
package c4;

public class k_2 {
    private final String name;

    k_2(String name) {
        this.name = name;
    }

    public String F() {
        return name;
    }
}
