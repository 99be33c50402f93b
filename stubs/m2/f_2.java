// Stand-in for the Mobile Ads SDK's ad request (shrunk name).
package m2;

public class f_2 {
    f_2() {
    }

    /** The request as handed to the loader. */
    public f_2 a() {
        return this;
    }

    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
