// Stand-in for the Mobile Ads SDK's request configuration (shrunk name).
package m2;

public class s_2 {
    private final int value;

    s_2(int value) {
        this.value = value;
    }

    public static class a_2 {
        private int value = -1;

        public a_2 b(int value) {
            this.value = value;
            return this;
        }

        public s_2 a() {
            return new s_2(value);
        }
    }
}
