/*
 * A sized item that can be placed with x, y, width and height.
 */
package unnamed;

public interface Rectangular {
    int getWidth();

    int getHeight();

    void setBounds(int p1, int p2, int p3, int p4);
}
