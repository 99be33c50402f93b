// Stand-in for Play Games' annotated data (shrunk name): a loaded result.
package c4;

public class b_2<T> {
    private final T data;

    b_2(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
