/*
 * Turns a press and a later release into clickCode; handleTouch returns 0 when disabled or when
 * clickCode is 0, and otherwise 1 while pressed.
 */
package unnamed;

public class ClickableWidget extends PaddedWidget {
    protected int clickCode;
    protected int[] pressPoint = new int[2];
    protected boolean pressed;

    public void setClickCode(int clickCode) {
        this.clickCode = clickCode;
    }

    public void copyPressPoint(int[] out) {
        Vec2Math.copy(out, pressPoint);
    }

    public void addChild(Widget wgt) {
    }

    public void layout() {
        bounds[2] = 0;
        bounds[3] = 0;
    }

    public int handleTouch(int paramA, int paramB, int paramC) {
        if (!enabled) return 0;

        if (clickCode == 0) return 0;

        // value is passed as the margin for this hit test.
        boolean pressed = RectOps.rectContainsPointMargin(this.bounds, paramB, paramC, this.value);

        // Code 64 inside starts a press at that point; 65 after a press returns clickCode, even
        // outside the bounds; 67 cancels once the point is more than 400 from the press point.
        if (paramA == 64 && pressed) {
            this.pressed = true;
            this.pressPoint[0] = paramB;
            this.pressPoint[1] = paramC;
        } else if (paramA == 65 && this.pressed) {
            this.pressed = false;
            return clickCode;
        } else if (paramA == 67) {
            int distance = MathUtil.distance(this.pressPoint[0] - paramB, this.pressPoint[1] - paramC);

            if (distance > 400)
                this.pressed = false;
        }

        return this.pressed ? 1 : 0;

    }
}
