/**
 * Lays out rich text in a TextLayout scene and places that block on screen: setScale stores a
 * width fraction, anchors and padding and calls layout, which sizes the scene and turns the
 * anchors into a top-left position. Cells added with addCell or addCellById become scene callbacks
 * numbered from 4096, and pointer events map the scene run under the pointer back to a cell. A
 * positive reservedRatio adds a TwoBandFilter that scrolls content taller than the screen, and
 * getY then reports the scrolled position. bounds is shared scratch space rewritten by getY,
 * computeBounds, draw and handlePointer.
 */
public final class Widget implements GameContext {
    /**
     * In MODE_AUTO layout anchors the block within the free screen space; MODE_FIXED also
     * subtracts the margins, and any other value leaves position unchanged.
     */
    private static int MODE_AUTO = 1;
    public static int MODE_FIXED = 2;
    public TextLayout scene;
    /**
     * Pairs of (scene run count when the cell was added, id), one pair per cell in the order of
     * cells.
     */
    private IntList pathNodes = new IntList();
    private ObjectList cells = new ObjectList();
    /**
     * Cell index returned by TouchInput for the last pointer event, or -1 for none.
     */
    private int hoverIndex;
    /**
     * Width and height fractions of the target screen; only scale[0] limits the layout width.
     */
    private float[] scale = new float[2];
    /**
     * 16.16 fractions of the free space: 0 places the block at the left or top, 65536 at the right
     * or bottom.
     */
    private int[] anchor = new int[2];
    public int[] padding = new int[2];
    private boolean layoutDirty;
    private int layoutMode;
    /**
     * x, y, width and height of the scene block, without margins.
     */
    private int[] position = new int[4];
    public int[] margins = new int[4];
    private int borderWidth;
    private int shadowWidth;
    private int shadowHeight;
    private int[] bounds = new int[4];
    /**
     * Pointer y at the previous drag event, used to turn drags into scroll deltas.
     */
    private int lastY;
    /**
     * Fraction of the screen height left out of the visible scroll area.
     */
    private float reservedRatio;
    private TwoBandFilter scroller;
    public boolean selected;

    public Widget() {
        this(0);
    }

    public Widget(float reservedRatio) {
        // Without a positive ratio no scroller exists and every scroll branch is skipped.
        if (reservedRatio > 0) {
            this.reservedRatio = reservedRatio;
            scroller = new TwoBandFilter();
        }
        scene = new TextLayout();
        reset();
    }

    public final void reset() {
        scene.reset();
        cells.clear();
        pathNodes.clear();
        hoverIndex = -1;
        // Margins and frame sizes go back to zero, so a reused widget keeps nothing from its
        // previous content.
        ArrayFill.fillInts(margins, 0);
        borderWidth = shadowWidth = 0;
        layoutDirty = false;
        layoutMode = MODE_AUTO;
        // anchors are 16.16 fractions of the free space; 32768 centres the widget
        setScale(1, 1, 32768, 32768, 0, 0);
    }

    public final boolean isBufferEmpty() {
        return scene.getHeight() == 0;
    }

    public final void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public final Panel addCell(int id, int x, int width, int height) {
        Panel tr = new Panel(id);
        tr.layout(3);
        // Recorded before appendCallback, so it is the run count just before this cell's callback;
        // handlePointer compares it with scene.indexAt.
        pathNodes.add(scene.getRunCount());
        pathNodes.add(id);
        // A negative width means the panel keeps its own laid-out width.
        if (width < 0) {
            width = tr.bounds[2];
        }
        tr.fitTo(width, tr.bounds[3]);
        // cell callbacks are numbered from 4096 upwards
        scene.appendCallback(4096 + cells.size(),
                tr.bounds[2], tr.bounds[3]);
        cells.add(tr);
        return tr;
    }

    public final Panel addCellById(int id, int x, int width, int height) {
        Panel tr = new Panel();
        tr.bounds[2] = Gfx.getImageWidth(id);
        tr.bounds[3] = Gfx.getImageHeight(id);
        // state carries the image id, which drawCells paints at the cell's offset.
        tr.state = id;
        tr.layout(3);
        pathNodes.add(scene.getRunCount());
        pathNodes.add(id);
        if (width < 0) {
            width = tr.bounds[2];
        }
        tr.fitTo(width, tr.bounds[3]);
        scene.appendCallback(4096 + cells.size(),
                tr.bounds[2], tr.bounds[3]);
        cells.add(tr);
        return tr;
    }

    public final void handlePointer(int type, int px, int py) {
        // Stores the widget origin in bounds so the pointer is converted to scene-local
        // coordinates.
        bounds[1] = getY();
        bounds[0] = position[0];
        int selIndex = scene.indexAt(px - bounds[0], py - bounds[1]);
        int index = -1;
        for (int i = 0; i < pathNodes.size(); i += 2) {
            if (selIndex == pathNodes.get(i)) {
                // Turns the pair offset into a cell index: a match at i = 4 is cell 2.
                index = i >> 1;
                break;
            }
        }
        // hoverIndex is whatever TouchInput returns for this event and the cell found, which is -1
        // if none matched.
        hoverIndex = TouchInput.handleEvent(type, px, py, index);
        GameController.addEffect(type, px, py, -1);
        if (scroller != null) {
            // Type 32 starts a drag by recording y; types 33 and 35 scroll by the distance
            // dragged.
            if (type == 32) {
                lastY = py;
                return;
            }
            if (type == 35 || type == 33) {
                // Dragging up scrolls down: moving from y 100 to 80 adds 20 to the target offset
                // in stages[1].
                int delta = lastY - py;
                lastY = py;
                scroller.stages[1][0] += FixedPoint.fromInt(0);
                scroller.stages[1][1] += FixedPoint.fromInt(delta);
                int[] cur = scroller.stages[1];
                int[] cfg = scroller.stages[2];
                // keep the target inside the allowed range
                for (int i = 0; i < 2; i++) {
                    if (cur[i] < cfg[i]) {
                        cur[i] = cfg[i];
                    } else if (cur[i] > cfg[i] + cfg[i + 2]) {
                        cur[i] = cfg[i] + cfg[i + 2];
                    }
                }
            }
        }
    }

    public final int getSelectedId() {
        // Returns 0 when no cell exists or nothing is hovered, otherwise the id held in the second
        // slot of the hovered pair.
        if (pathNodes.size() == 0 || hoverIndex < 0) {
            return 0;
        }
        return pathNodes.get((hoverIndex << 1) + 1);
    }

    public final void clearSelection() {
        hoverIndex = -1;
    }

    public final void updateScroll() {
        if (scroller != null) {
            // Step is the target height × 128, e.g. 61440 on a 480-pixel screen, passed with 1024
            // to Interpolator on each call.
            int step = 8192 * Gfx.getTargetHeight() >> 6;
            // Skips the interpolation once the current offset already equals the target.
            if (scroller.stages[0][0] != scroller.stages[1][0] || scroller.stages[0][1] != scroller.stages[1][1]) {
                Interpolator.moveIntsToward(scroller.stages[0], scroller.stages[1], 1024, step);
            }
        }
    }

    private void computeBounds(int[] out, int x, int y) {
        // Indices 0 and 1 widen the box horizontally and 2 and 3 vertically; the origin moves out
        // by margins[0] and margins[2].
        out[0] = x - margins[0];
        out[2] = position[2] + margins[0] + margins[1];
        out[1] = y - margins[2];
        out[3] = position[3] + margins[2] + margins[3];
    }

    public final void draw(int x, int y, float scale, float alpha) {
        if (borderWidth > 0) {
            computeBounds(bounds, x, y);
            int shadowVal = shadowHeight;
            // Below scale 1 the frame shrinks about its centre: width 200 at scale 0.5 becomes 100
            // and moves right by 50.
            if (scale < 1) {
                int width = bounds[2];
                int height = bounds[3];
                int newWidth = (int) (scale * width);
                int newHeight = (int) (scale * height);
                bounds[0] += (width - newWidth) >> 1;
                bounds[1] += (height - newHeight) >> 1;
                bounds[2] = newWidth;
                bounds[3] = newHeight;
                shadowVal = (int) (shadowVal * scale);
            }
            // The wide grid is used only when both shadow sizes are set.
            if (shadowWidth > 0 && shadowHeight > 0) {
                HudRenderer3.layoutWideGrid(bounds, borderWidth, shadowWidth, shadowVal);
            } else {
                HudRenderer3.layoutGrid(bounds, borderWidth);
            }
        }
        // The scene is painted only at full scale, so while scale is below 1 only the frame shows.
        if (scale >= 1) {
            scene.paint(x, y, alpha, selected);
        }
    }

    public final void drawScaled(float alpha) {
        draw(position[0], getY(), alpha, 1);
    }

    public final void drawWithScale(float scaleY, float alpha) {
        draw(position[0], getY(), scaleY, alpha);
    }

    public final void drawCells(int itemId, int x, int y) {
        if (cells.size() > 0) {
            // Callback ids start at 4096, so subtracting it gives the cell index.
            Panel tr = (Panel) cells.get(itemId - 4096);
            if (tr != null) {
                boolean selected = TouchInput.isHeld()
                        && itemId - 4096 == TouchInput.getHeldId();
                if (tr.focusId > 0) {
                    // The frame id is offset by 9 while this cell is the one held in TouchInput.
                    int frameId = tr.focusId + (selected ? 9 : 0);
                    tr.bounds[0] = x;
                    tr.bounds[1] = y;
                    HudRenderer3.layoutGrid(tr.bounds, frameId);
                }
                if (tr.labelIndex > 0) {
                    Gfx.drawString(8, tr.label, x + tr.offset[0], y + tr.offset[1]);
                }
                if (tr.state > 0) {
                    Gfx.drawImage(tr.state, x + tr.offset[0], y + tr.offset[1]);
                }
            }
        }
    }

    public final void setMargins(int left, int top, int right, int bottom, int padding) {
        configure(left, top, right, bottom, padding, 0, 0);
    }

    public final void configure(int leftMargin, int topMargin, int rightMargin, int bottomMargin, int border, int shadowW, int shadowH) {
        margins[0] = leftMargin;
        margins[1] = topMargin;
        margins[2] = rightMargin;
        margins[3] = bottomMargin;
        borderWidth = border;
        shadowWidth = shadowW;
        shadowHeight = shadowH;
    }

    public final void setRelativeSize(int widthRatio, int heightRatio) {
        // Converts pixel sizes into screen fractions and centres the block with padding of 15 and
        // 10 pixels.
        setScale(1.0F * widthRatio / Gfx.getTargetWidth(),
                1.0F * heightRatio / Gfx.getTargetHeight(), 32768, 32768, 15, 10);
    }

    public final void setScale(float viewportX, float viewportY, int anchorX, int anchorY, int offsetX, int offsetY) {
        scale[0] = FloatUtil.clamp(viewportX);
        scale[1] = FloatUtil.clamp(viewportY);
        anchor[0] = anchorX;
        anchor[1] = anchorY;
        padding[0] = offsetX;
        padding[1] = offsetY;
        // layoutDirty is passed to scene.layout, so the scene lays out again with the new width.
        layoutDirty = true;
        layout();
    }

    public final void layout() {
        scene.layout((int) (scale[0] * Gfx.getTargetWidth()), layoutDirty);
        int cw = scene.getWidth(); // container width
        int ch = scene.getHeight(); // container height
        position[2] = cw;
        position[3] = ch;
        if (layoutMode == MODE_AUTO) {
            // Free space is the screen minus the block and both paddings: target width 480, block
            // 200, padding 15 and anchor 32768 give 15 + (32768 × 250 >> 16) = 140.
            position[0] = padding[0] + (anchor[0] * (Gfx.getTargetWidth() - cw - 2 * padding[0]) >> 16);
            position[1] = padding[1] + (anchor[1] * (Gfx.getTargetHeight() - ch - 2 * padding[1]) >> 16);
        } else if (layoutMode == MODE_FIXED) {
            // Margins count here, so the framed box, not only the text, is anchored within the
            // screen.
            int widgetWidth = cw + 2 * padding[0] + margins[0] + margins[1];
            int widgetHeight = ch + 2 * padding[1] + margins[2] + margins[3];
            position[0] = margins[0] + padding[0] + (anchor[0] * (Gfx.getTargetWidth() - widgetWidth) >> 16);
            position[1] = margins[2] + padding[1] + (anchor[1] * (Gfx.getTargetHeight() - widgetHeight) >> 16);
        }
        if (scroller != null) {
            // Content taller than the screen gets extra scroll extent equal to the unreserved
            // screen height; otherwise the vertical extent is 0 and nothing scrolls.
            if (ch > Gfx.getTargetHeight()) {
                int newH = (int) (Gfx.getTargetHeight() * (1 - reservedRatio));
                scroller.setInput(cw, ch + newH);
            } else {
                scroller.setInput(cw, 0);
            }
            // The current clip rectangle becomes the scroller's viewport in stages[3] before
            // computeOutputs.
            Gfx.getClip(bounds);
            Platform.copyArray(bounds, 0, scroller.stages[3], 0, 4);
            scroller.computeOutputs();
        }
    }

    public final int getX() {
        return position[0];
    }

    public final int getY() {
        if (scroller != null) {
            // Writes the scrolled rectangle into bounds as a side effect: the viewport origin
            // minus the current scroll offset.
            bounds[0] = scroller.stages[3][0] - FixedPoint.toInt(scroller.stages[0][0]);
            bounds[1] = scroller.stages[3][1] - FixedPoint.toInt(scroller.stages[0][1]);
            bounds[2] = scroller.stages[4][0];
            bounds[3] = scroller.stages[4][1];
            // With scrollable height, y is the scrolled top plus half the unreserved screen
            // height; otherwise it is the laid-out y.
            if (bounds[3] > 0) {
                int offset = (int) (Gfx.getTargetHeight() * (1 - reservedRatio));
                return bounds[1] + offset / 2;
            }
        }
        return position[1];
    }

    public final int getHeight() {
        return position[3];
    }

    public final int getOuterWidth() {
        // The outer sizes add the same margin pairs that computeBounds uses.
        return position[2] + margins[0] + margins[1];
    }

    public final int getOuterHeight() {
        return position[3] + margins[2] + margins[3];
    }

    public final boolean containsPoint(int px, int py) {
        // Tests the block alone; isInsideAdjusted also includes the margins and the scrolled y.
        return RectUtil.rectContains(position, px, py);
    }

    public final boolean isInsideAdjusted(int px, int py) {
        computeBounds(bounds, position[0], getY());
        return RectUtil.rectContains(bounds, px, py);
    }

    public static void openDialog(Widget widget, String title, String message, int icon,
            float alpha, int listener, int fontId, boolean selected) {
        widget.reset();
        // Builds the content in order: an optional title in font 8 followed by a gap, the parsed
        // message in font 1, then, after a spacer, an icon char in font 2.
        widget.scene.setScale(0);
        if (title != null) {
            widget.scene.appendFont(8);
            widget.scene.appendText(title);
            widget.scene.newLine();
            widget.scene.appendNewline(12);
            widget.scene.appendFont(1);
        }
        MarkupParser.parseMarkup(widget.scene, message, GameController.menuLayout,
                GameController.iconIds);
        widget.scene.appendAlign(65536);
        widget.scene.appendSpace(15);
        if (icon > 0) {
            widget.scene.appendVAlign(32768);
            widget.scene.appendFont(2);
            widget.scene.appendChar(icon);
        }
        // Only dialogs register through HudRenderer3.addCallback; openMessage skips this step.
        HudRenderer3.addCallback(widget);
        // listener and fontId go to setScale as the x and y anchors, with padding 15 and 10.
        widget.setScale(alpha, 1, listener, fontId, 15, 10);
        HudRenderer3.styleDefault(widget);
        addMargin(widget, listener, fontId);
        widget.selected = selected;
    }

    public static void openMessage(Widget widget, String title, String message, float alpha,
            int listener, int fontId, boolean viewport) {
        widget.reset();
        widget.scene.setScale(0);
        widget.scene.appendAlign(32768);
        widget.scene.appendFont(8);
        widget.scene.appendText(title);
        widget.scene.newLine();
        widget.scene.appendNewline(12);
        widget.scene.appendFont(1);
        MarkupParser.parseMarkup(widget.scene, message, GameController.menuLayout,
                GameController.iconIds);
        widget.setScale(alpha, 1, listener, fontId, 15, 10);
        HudRenderer3.styleDefault(widget);
        addMargin(widget, listener, fontId);
        widget.selected = viewport;
        // Set after setScale, so the layout already done used MODE_AUTO; MODE_FIXED takes effect
        // from the next layout call.
        widget.layoutMode = MODE_FIXED;
    }

    private static void addMargin(Widget widget, int listener, int fontId) {
        // Adds 15 pixels on the edge the block is pinned to: anchor 0 uses margins[0], 65536 uses
        // margins[1], and a centred anchor uses neither.
        if (listener == 0) {
            widget.margins[0] += 15;
        } else if (listener == 65536) {
            widget.margins[1] += 15;
        }
        // Vertically the 10 pixels go to margins[2] for anchor 0 and to margins[3] for any other
        // anchor.
        if (fontId == 0) {
            widget.margins[2] += 10;
        } else {
            widget.margins[3] += 10;
        }
    }
}
