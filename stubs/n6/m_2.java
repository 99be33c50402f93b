// Stands in for Firebase Realtime Database's key check.
package n6;

public class m_2 {
    public static void f(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid key: " + key);
        }
    }
}
