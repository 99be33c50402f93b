// Stand-in for Play Games' players client (shrunk name).
package c4;

public class a_2 {
}
