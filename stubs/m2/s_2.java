// Stand-in for the Mobile Ads SDK's request configuration (shrunk name).
package m2;

public class s_2 {
    public static class a_2 {
        public a_2 b(int value) {
            return this;
        }

        public s_2 a() {
            return new s_2();
        }
    }
}
