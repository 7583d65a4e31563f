/*
 * Padded widget whose layout reports the width and height given at construction, without adding
 * padding.
 */
package unnamed;

public class FixedSizeWidget extends PaddedWidget {
    private int width;
    private int height;

    public FixedSizeWidget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void layout() {
        bounds[2] = width;
        bounds[3] = height;
    }
}
