// Stand-in for the play-services preconditions (shrunk name) the ad loader calls.
package r3;

import android.os.Looper;

public final class s_2 {
    public static <T> T k(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static void e(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
