// Stand-in for Play Games' event (shrunk name).
package e4;

public interface a_2 {
    String getName();

    long getValue();
}
