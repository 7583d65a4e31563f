/*
 * Scrolling viewport over one target widget, holding positions in 16.16 fixed point. Touches go to
 * the target first; an unhandled press or move starts a drag, and update then follows the finger
 * (state 1), coasts on decaying momentum (state 2) or eases toward targetPos (state 3). After each
 * step updatePosition wraps locked axes, pins content that fits, pulls coasting overshoot back and
 * offsets the target opposite to the position.
 */
package unnamed;

public class ScrollView extends Widget {
    private static int[] scratch = new int[4];
    /**
     * Per-axis factor handed to Geometry.scaleDelta to place a target no larger than the view; the
     * constructors set both to 32768.
     */
    protected int[] overscroll = new int[2];
    protected int[] position = new int[2];
    protected int[] momentum = new int[2];
    /**
     * A set flag makes that axis wrap: position stays within the target size and draw tiles the
     * target.
     */
    protected boolean[] axisLocked = new boolean[2];
    /**
     * Fraction, in 65536ths, of the overshoot removed per update while coasting past an edge;
     * 65536 clamps at once.
     */
    protected int snapLimit = 16384;
    protected int easeDuration = 2048;
    protected int easeCurve = 16384;
    protected int slack = 0;
    protected int state;
    protected int[] localPoint = new int[2];
    protected int[] tempVelocity = new int[2];
    private int flingY;
    private int flingX;
    private int timeScale = 65536;
    protected boolean clipToBounds = true;
    protected Widget target;
    protected int[] targetPos = new int[2];
    protected int[] dragVelocity = new int[2];

    private void resetOverscroll() {
        this.overscroll[0] = 32768;
        this.overscroll[1] = 32768;
    }

    public ScrollView() {
        resetOverscroll();
    }

    public ScrollView(Widget target) {
        resetOverscroll();
        setTarget(target);
    }

    /**
     * Requires a target. Per axis, content that fits rests at its negated scaleDelta offset
     * shifted into fixed point, and larger content rests at -slack, the start edge; settle then
     * jumps there and goes idle.
     */
    public void recenter() {
        Vec2Math.setZero(momentum);

        for (int i = 0; i < 2; ++i)
            if (bounds[2 + i] >= target.bounds[2 + i])
                targetPos[i] = -Geometry.scaleDelta(bounds[2 + i], target.bounds[2 + i], overscroll[i]) << 16;
            else
                targetPos[i] = -slack;

        settle();
    }

    public void layout() {
        super.layout();
        recenter();
    }

    public void settle() {
        settle(true);
    }

    public void settle(boolean immediate) {
        // Snaps position to targetPos; immediate also applies the fit and edge snapping and ends
        // any motion by setting state 0.
        Vec2Math.copy(position, targetPos);
        updatePosition(immediate);
        if (immediate) state = 0;
    }

    public void setTarget(Widget wgt) {
        target = wgt;
        // The target becomes the only child, so inherited layout reaches it; super is called
        // because addChild here is a no-op.
        super.removeChildren();
        if (target != null) super.addChild(target);
    }

    public void setAxisLocked(int axis, boolean locked) {
        axisLocked[axis] = locked;
    }

    public void setEase(int duration, int curve) {
        easeDuration = duration;
        easeCurve = curve;
    }

    public void setSlack(int value) {
        this.slack = FixedMath.fromInt(value);
    }

    public void setClipToBounds(boolean clip) {
        clipToBounds = clip;
    }

    public void addChild(Widget wgt) {
    }

    public void setSize(int width, int height) {
        bounds[2] = width;
        bounds[3] = height;
        if (target != null) {
            // The target is laid out to learn its size; fitting axes get the scaleDelta offset and
            // others get 0. Momentum is cleared, but position and state are kept.
            target.layout();
            for (int i = 0; i < 2; ++i)
                if (bounds[2 + i] >= target.bounds[2 + i])
                    target.bounds[i] = Geometry.scaleDelta(bounds[2 + i], target.bounds[2 + i], overscroll[i]);
                else
                    target.bounds[i] = 0;
        }

        Vec2Math.setZero(momentum);
    }

    public boolean isAnimating() {
        return !Vec2Fixed.isEqual(position, targetPos);
    }

    public void animateToBounds(int[] bounds) {
        state = 3;
        setTargetCenter(MathUtil.wrap(bounds[0] + bounds[2] / 2,
                target.bounds[2]), bounds[1] + bounds[3] / 2);
    }

    public void setTargetCenter(int x, int y) {
        // Moves targetPos from the current position by the point's distance from the view center,
        // e.g. view x 0, width 200 and x = 150 put targetPos 50 << 16 past position.
        targetPos[0] =
                position[0] - ((bounds[0] + bounds[2] / 2 - x) << 16);
        targetPos[1] =
                position[1] - ((bounds[1] + bounds[3] / 2 - y) << 16);
        clampTarget();
    }

    public void centerOnBounds(int[] bounds) {
        centerOn(bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
    }

    public void centerOn(int x, int y) {
        centerOnPoint(x, y, true);
    }

    public void centerOnPoint(int x, int y, boolean recenter) {
        // Sets targetPos absolutely from the point's offset to the view center and leaves state
        // alone, so nothing moves until settle or state 3 easing.
        targetPos[0] = FixedMath.fromInt(x - (bounds[0] + bounds[2] / 2));
        targetPos[1] = FixedMath.fromInt(y - (bounds[1] + bounds[3] / 2));
        if (recenter) clampTarget();
    }

    public int getCenter(int axis) {
        return (position[axis] >> 16) + bounds[2 + axis] / 2;
    }

    private void clampTarget() {
        for (int i = 0; i < 2; ++i) {
            if (axisLocked[i]) {
                // On a wrapping axis the step from position is shifted by half a span around the
                // wrap, so targetPos lands within half a span of position and easing takes the
                // shorter way.
                final int span = target.bounds[2 + i] << 16;
                final int wrap = MathUtil.wrap(targetPos[i]
                        - position[i] + span / 2, span) - span / 2;
                targetPos[i] = position[i] + wrap;
            } else {
                clampAxis(targetPos, i);
            }
        }

    }

    private void clampAxis(int[] values, int axis) {
        if (!axisLocked[axis]) {
            // Minus binds tighter than shift, so the range is -slack to ((target size − view size)
            // << 16) + slack, e.g. target 500, view 200 and no slack allow 0 to 300 << 16.
            final int left = target.bounds[2 + axis] - bounds[2 + axis] << 16;
            values[axis] = MathUtil.clamp(values[axis], -slack, left + slack);
        }

    }

    public boolean computeScrollbar(int[] values, int axis) {
        if (target != null && bounds[2 + axis] < target.bounds[2 + axis]) {
            final int viewSize = FixedMath.fromInt(bounds[2 + axis]);
            final int contentSize = FixedMath.fromInt(target.bounds[2 + axis])
                    + slack * 2;
            // Fractions of the content plus slack at both ends, e.g. view 200, content 800, no
            // slack and position 100 << 16 give 0.125 and 0.375 in 65536ths, each then reduced
            // modulo one.
            values[0] = FixedMath.div(position[axis] + slack, contentSize);
            values[1] = values[0] + FixedMath.div(viewSize, contentSize);
            values[0] = FixedMath.remainder(values[0], 65536);
            values[1] = FixedMath.remainder(values[1], 65536);
            return true;
        }

        return false;
    }

    public int handleTouch(int paramA, int paramB, int paramC) {
        if (target == null) return 0;

        boolean inside = this.contains(paramB, paramC);

        paramB -= this.bounds[0];
        paramC -= this.bounds[1];

        this.localPoint[0] = paramB;
        this.localPoint[1] = paramC;

        Vec2Math.scale(this.localPoint, 65536);

        boolean stopFling = paramA == 65;
        boolean startFling = paramA == 64;
        boolean moving = paramA == 67;

        if (!inside && this.state != 1) {
            this.state = 2;
            return 2;
        } else if (this.state == 1) {
            // While dragging, the target never sees touches: moves report 1, a release (65) starts
            // coasting and reports 2, and other codes report 0.
            if (moving)
                return 1;

            if (stopFling) {
                this.state = 2;
                return 2;
            }
        } else {
            // wrap the point into the target on wrapping axes
            if (this.axisLocked[0])
                paramB = MathUtil.wrap(paramB - this.target.bounds[0],
                        this.target.bounds[2]) + this.target.bounds[0];

            if (this.axisLocked[1])
                paramC = MathUtil.wrap(paramC - this.target.bounds[1],
                        this.target.bounds[3]) + this.target.bounds[1];

            // The target's bounds are captured before it handles the event, so a handled release
            // on a focusable target eases the view to its center.
            boolean copiedBounds = this.target.copyBoundsIfFocusable(scratch);
            int handled = this.target.handleTouch(paramA, paramB, paramC);

            if (handled != 0) {
                if (copiedBounds & stopFling)
                    this.animateToBounds(scratch);

                return handled;
            } else if (startFling || moving) {
                Vec2Math.copy(this.dragVelocity, this.localPoint);
                Vec2Math.setZero(this.momentum);
                this.state = 1;
                return 1;
            }
        }

        return 0;

    }

    public void update() {
        if (target == null) return;

        target.update();

        // constant per-axis drift added to the momentum
        this.momentum[1] += flingY * timeScale;
        this.momentum[0] += flingX * timeScale;

        if (state == 1) {
            // The step is the last point minus the current one, so dragging right lowers position
            // and, through updatePosition, moves the target right with the finger.
            Vec2Math.subtract(tempVelocity, dragVelocity, localPoint);
            Vec2Math.copy(dragVelocity, localPoint);
            Vec2Math.add(position, tempVelocity);

            // momentum becomes 75% of its previous value plus 25% of this step's movement
            Vec2Fixed.scale(momentum, 49152);
            Vec2Fixed.addScaled(momentum, tempVelocity, 16384);
        } else if (state == 2) {
            // decay momentum to 95% and coast
            Vec2Fixed.scale(momentum, 62259);
            Vec2Math.add(position, momentum);
        } else if (state == 3) {
            //move toward target pos using easing
            SmoothUtil.approachFixed(position, targetPos, easeDuration,
                    easeCurve);
        }

        updatePosition(state != 4);
    }

    public void updatePosition(boolean softSnap) {
        for (int i = 0; i < 2; ++i) {
            if (axisLocked[i]) {
                final int wrapped = MathUtil.wrap(position[i],
                        target.bounds[2 + i] << 16);
                final int shift = wrapped - position[i];
                position[i] += shift;
                targetPos[i] += shift;
            } else if (softSnap) {
                // Content no larger than the view is pinned to its fitted offset on every update,
                // so dragging cannot move it.
                if (bounds[2 + i] >= target.bounds[2 + i])
                    position[i] = -Geometry.scaleDelta(bounds[2 + i],
                            target.bounds[2 + i], overscroll[i]) << 16;
                else if (state == 2) {
                    // Overshoot is corrected only while coasting, e.g. the default 16384 at 40 px
                    // past the end removes 10 px, then 7.5 px, and so on.
                    if (snapLimit == 65536) {
                        clampAxis(position, i);
                    } else {
                        final int left = target.bounds[2 + i] - bounds[2 + i] << 16;
                        if (position[i] < -slack) {
                            position[i] -= FixedMath.mul(position[i]
                                    + slack, snapLimit);
                        } else if (position[i] > left + slack) {
                            final int overshoot = position[i] - left - slack;
                            position[i] -= FixedMath.mul(overshoot, snapLimit);
                        }
                    }
                }
            }

            // the target is offset opposite to the scroll position
            this.target.bounds[i] = -FixedMath.toInt(position[i]);
        }
    }

    public void draw(int x, int y) {
        if (target == null) return;

        int tw = target.bounds[2];
        int th = target.bounds[3];

        // A zero size would also keep the tiling loops, which step by tw and th, from ever
        // advancing.
        if (tw == 0 || th == 0) return;

        //get absolute position of the scroll view
        int px = x + bounds[0];
        int py = y + bounds[1];

        // popClip runs only after clipToRect was called and returned true, which keeps the two
        // paired.
        if (!clipToBounds || GraphicsUtil.clipToRect(px, py, bounds[2], bounds[3])) {
            //draw if not clipping to bounds or if we can clip to bounds
            // a wrapping x axis repeats the target across the visible width, otherwise it is drawn once
            int limitX = (axisLocked[0] ? px - target.bounds[0] + bounds[2] : px + 1);
            // a wrapping y axis repeats the target down the visible height, otherwise it is drawn once
            int limitY = (axisLocked[1] ? py - target.bounds[1] + bounds[3] : py + 1);

            // for every absolute y-coord in scrollview’s box
            // (from the top of the scroll view to the bottom,
            // with step size th):
            for (int row = py; row < limitY; row += th) {
                // for every absolute x-coord in scrollview’s box
                // (from the left of the scroll view to the right,
                // with step size tw):
                for (int col = px; col < limitX; col += tw) {
                    // target.draw adds the target's own offset, so with target.bounds[0] = -30 and
                    // width 100, tiles land at px − 30, px + 70 and onward while they still reach
                    // into the view.
                    target.draw(col, row);
                }
            }
            if (clipToBounds)
                GraphicsUtil.popClip();
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        target.setFocusable(focusable);
    }
}
