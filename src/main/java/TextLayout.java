/**
 * Collects a sequence of runs, plain strings or int[] commands, and layout breaks them into lines
 * no wider than maxWidth, storing each line's position, size, alignment and the run and offset
 * where it ends. advance then walks those lines with a cursor array and yields one item at a time
 * with its bounds. countChars, paint and indexAt all drive it through the shared state array, so
 * layout must run after the last append and before them. Anchor, pivot and vertical alignment are
 * 16.16 fractions, where 0x10000 is one. paint can draw only a leading share of the characters and
 * can mirror the layout horizontally.
 */
public final class TextLayout {
    // Strings or int[] commands {type, args...}: 0 resource string, 1 image, 2 callback,
    // 3 colour, 4 font, 5 align, 6 vertical align, 7 newline, 8 space
    private final ObjectList runs;
    // int[] {x, y, width, height, endRun, endOffset, anchor, pivot}
    private final ObjectList lines;
    /**
     * Set by layout to maxWidth, or to the trimmed content width when trim is on; it is 0 when no
     * line was produced.
     */
    private int width;
    /**
     * Set by layout to the bottom of the last line (its y plus its height); it is 0 when there are
     * no lines.
     */
    private int height;
    /**
     * Starting font for measuring and painting, used until a font command changes it; reset
     * restores 1.
     */
    private int fontId;
    /**
     * Serves only as the cursor's starting vertical alignment fraction; 0x10000 after reset puts
     * shorter items at the bottom of their line.
     */
    private int scale;
    /**
     * Extra vertical gap between a line and the row above it; it is not applied when a line shares
     * the previous row.
     */
    private int leading;
    /**
     * One 17-int cursor reused by countChars, paint and indexAt. Each calls initCursor before
     * walking, and paint calls countChars before its own initCursor so the two walks don't
     * overlap.
     */
    private int[] state;
    /**
     * Static scratch ranges for the overlap test in addLine, shared by all instances.
     */
    private static final int[] tmpRangeA = new int[2];
    private static final int[] tmpRangeB = new int[2];

    public TextLayout() {
        runs = new ObjectList();
        lines = new ObjectList();
        state = new int[17];
        reset();
    }

    /**
     * Clears runs and lines and restores font 1 and alignment 0x10000; leading and the last width
     * and height are left as they were.
     */
    public final void reset() {
        runs.clear();
        lines.clear();
        fontId = 1;
        scale = 0x10000;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public final void setLeading(int leading) {
        this.leading = leading;
    }

    public final void appendText(String text) {
        runs.add(text);
    }

    /**
     * Only the text between start and end is stored, so layout never sees the rest of the string.
     */
    public final void appendTextRange(String text, int start, int end) {
        runs.add(text.substring(start, end));
    }

    public final void appendWhitespace() {
        // Adds a one-character string holding a space, so its width depends on the current font,
        // unlike the fixed width of appendSpace.
        appendText(new StringBuffer().append("").append(' ').toString());
    }

    /**
     * The string is looked up once, when appended, unlike type 0 commands, which layout and paint
     * resolve each time they meet them.
     */
    public final void appendChar(int id) {
        appendText(ResourceArchive.getString(id));
    }

    public final void appendImage(int image) {
        runs.add(new int[] {
            1, image
        });
    }

    /**
     * Reserves a boxWidth by boxHeight area in the line; instead of drawing it, paint passes the
     * box's top-left corner to Globals.impl.queueTarget.
     */
    public final void appendCallback(int id, int boxWidth, int boxHeight) {
        runs.add(new int[] {
            2, id, boxWidth, boxHeight
        });
    }

    public final void appendFont(int font) {
        runs.add(new int[] {
            4, font
        });
    }

    /**
     * Anchor and pivot get the same fraction, so x = align*(maxWidth-lineWidth)>>16: 0 is left,
     * 0x8000 centred and 0x10000 right. The command closes a non-empty line and starts a new one.
     */
    public final void appendAlign(int align) {
        runs.add(new int[] {
            5, align, align
        });
    }

    /**
     * anchor picks a point of maxWidth and pivot the matching point of the line; for example,
     * anchor 0x8000 with pivot 0 starts the line at the middle.
     */
    public final void appendAlignTo(int anchor, int pivot) {
        runs.add(new int[] {
            5, anchor, pivot
        });
    }

    public final void appendVAlign(int align) {
        runs.add(new int[] {
            6, align
        });
    }

    public final void newLine() {
        appendNewline(0);
    }

    /**
     * Closes the current line even when it is empty; lineHeight is only a minimum, because the
     * line takes the largest height among its items.
     */
    public final void appendNewline(int lineHeight) {
        runs.add(new int[] {
            7, lineHeight
        });
    }

    /**
     * A fixed gap of spaceWidth units with no height, independent of the font.
     */
    public final void appendSpace(int spaceWidth) {
        runs.add(new int[] {
            8, spaceWidth
        });
    }

    public final int getRunCount() {
        return runs.size();
    }

    /**
     * Rebuilds lines from all runs in one pass. Each run is measured into measure and added to the
     * current line's width and height. addLine closes the line on a newline, an alignment change,
     * text overflow or an overflowing non-text item. A string that doesn't fit is split at a
     * space, and the same run is revisited from the split offset, because runIndex only advances
     * when measure[1] is 0.
     */
    public final void layout(int maxWidth, boolean trim) {
        ObjectList runList = runs;
        int runCount = runList.size();
        lines.clear();
        int lineWidth = 0;
        height = 0;
        width = 0;
        int lineHeight = 0;
        int runIndex = 0;
        boolean joinPrevious = false;
        // Per-run scratch: [0] type, [1] offset where the same string resumes (0 when the run is
        // done), [2] width, [3] height, [4] font, [6] anchor, [7] pivot, [8] vertical align.
        int[] measure;
        (measure = new int[9])[6] = 0;
        measure[7] = 0;
        measure[8] = scale;
        measure[4] = fontId;
        measure[5] = 0;
        while (runIndex < runCount) {
            // Anchor, pivot and the resume offset come from the previous run's results, so they
            // are read before measure is cleared for this run.
            int anchor = measure[6];
            int pivot = measure[7];
            int offset = measure[1];
            int available = maxWidth - lineWidth;
            Platform.clearInts(measure, 0);
            // 0: no break, 1: line break, 2: alignment change
            int breakKind;
            measureRun: {
                Object run;
                // Commands are measured first; a type 0 command swaps in its archive string so
                // that the string branch below measures it.
                if ((run = runs.get(runIndex)) instanceof int[]) {
                    int[] command;
                    int type = (command = (int[]) run)[0];
                    int arg = command[1];
                    measure[0] = type;
                    measure[1] = 0;
                    if (type == 0) {
                        run = ResourceArchive.getString(arg);
                    }
                    else if (type == 1) {
                        measure[2] = Gfx.getImageWidth(arg);
                        measure[3] = Gfx.getImageHeight(arg);
                    }
                    else if (type == 4) {
                        measure[4] = arg;
                    }
                    else if (type == 2) {
                        measure[2] = command[2];
                        measure[3] = command[3];
                    }
                    else if (type == 8) {
                        measure[2] = arg;
                    }
                    else {
                        // A newline sets only a height and always closes the line, so its height
                        // still counts toward the line it ends.
                        if (type == 7) {
                            measure[3] = arg;
                            breakKind = 1;
                            break measureRun;
                        }
                        // An alignment command has no size and takes effect from the next line,
                        // since the current line is closed with the old anchor and pivot.
                        if (type == 5) {
                            measure[6] = arg;
                            measure[7] = command[2];
                            breakKind = 2;
                            break measureRun;
                        }
                        if (type == 6) {
                            measure[8] = arg;
                        }
                    }
                }

                if (run instanceof String) {
                    String text = (String) run;
                    // Text is measured from the resume offset to the end of the string.
                    measure[3] = Gfx.getFontHeight(measure[4]);
                    int length = text.length();
                    measure[2] = Gfx.getSubstringWidth(measure[4], text,
                            offset, length - offset);
                    // Words start at the first non-space at or after offset. pos keeps extending
                    // while the text from wordStart still fits, remembering the last space, and
                    // the break falls at that space. If there is room for 'ab cd' but not 'ab cd
                    // e', the text 'ab cd ef' breaks at 5: the line gets 'ab cd' and the run
                    // resumes at 6. A first word that is too wide on its own still goes whole onto
                    // the line.
                    if (measure[2] > available) {
                        // find the last word boundary that still fits
                        int font = measure[4];
                        int wordStart = offset;
                        for (; wordStart < length && text.charAt(wordStart) == ' '; ++wordStart) {
                        }

                        int lastSpace;
                        for (lastSpace = wordStart; lastSpace < length && text.charAt(lastSpace) != ' '; ++lastSpace) {
                        }

                        int pos = lastSpace;
                        int breakPos;
                        while (true) {
                            if (Gfx.getSubstringWidth(font, text, wordStart,
                                    pos - wordStart) > available) {
                                breakPos = lastSpace;
                                break;
                            }

                            if (pos >= length) {
                                breakPos = text.length();
                                break;
                            }

                            if (text.charAt(pos) == ' ') {
                                lastSpace = pos;
                            }

                            ++pos;
                        }

                        int next = breakPos;
                        if (breakPos <= length) {
                            // The width is taken from offset, so any spaces at the resume point
                            // count toward this line.
                            measure[2] = Gfx.getSubstringWidth(measure[4], text,
                                    offset, next - offset);

                            for (; next < length && text.charAt(next) == ' '; ++next) {
                            }

                            // Skipping the spaces after the break keeps them off the start of the
                            // next line; the nonzero value keeps runIndex on this run.
                            measure[1] = next;
                            breakKind = 1;
                        }
                        else {
                            breakKind = measure[2] > available ? 1 : 0;
                        }
                    }
                    else {
                        breakKind = measure[2] > available ? 1 : 0;
                    }
                }
                else {
                    // An item that overflows closes the current line first, so it starts the
                    // next one.
                    if (measure[2] > available && lineWidth > 0) {
                        addLine(maxWidth, anchor, pivot, lineWidth, lineHeight, runIndex, 0, joinPrevious);
                        lineHeight = 0;
                        lineWidth = 0;
                        joinPrevious = false;
                    }
                    // When lineWidth is 0, an oversized item stays on the empty line instead of
                    // closing it.
                    breakKind = 0;
                }
            }

            int kind = breakKind;
            lineWidth += measure[2];
            lineHeight = MathUtil2.max(lineHeight, measure[3]);
            // Overflow and newline close the line even when it is empty, which gives a blank line.
            // An alignment change closes only a non-empty line, and it lets the next line share
            // this row.
            if (kind == 1 || kind == 2 && lineWidth > 0) {
                addLine(maxWidth, anchor, pivot, lineWidth, lineHeight, runIndex, measure[1], joinPrevious);
                lineHeight = 0;
                lineWidth = 0;
                joinPrevious = kind == 2;
            }

            // A split string keeps runIndex, so the next pass continues it from measure[1].
            if (measure[1] == 0) {
                ++runIndex;
            }
        }

        // The unfinished last line ends at runCount with offset 0, so advance walks every
        // remaining run into it.
        if (lineWidth > 0) {
            addLine(maxWidth, measure[6], measure[7], lineWidth, lineHeight, runCount, 0, joinPrevious);
        }

        ObjectList lineList = lines;
        if (lineList.size() > 0) {
            width = maxWidth;
            // Two passes: the first finds the smallest left and right margins over all lines, and
            // the second moves every line left by the left margin. For example, maxWidth 100 with
            // lines at x 10 width 50 and x 20 width 70 gives left 10 and right 10, so width is 80
            // and the lines sit at 0 and 10.
            if (trim) {
                int left = 0;
                int right = 0;

                for (int pass = 0; pass < 2; ++pass) {
                    for (int i = 0; i < lines.size(); ++i) {
                        int[] line = (int[]) lines.get(i);
                        if (pass == 0) {
                            int lineLeft = maxWidth >> 1;
                            int lineRight = maxWidth >> 1;
                            // A zero-width line counts half of maxWidth as each margin instead of
                            // using its computed position.
                            if (line[2] > 0) {
                                lineLeft = line[0];
                                lineRight = maxWidth - line[0] - line[2];
                            }

                            if (i == 0) {
                                left = lineLeft;
                                right = lineRight;
                            }
                            else {
                                left = MathUtil2.min(left, lineLeft);
                                right = MathUtil2.min(right, lineRight);
                            }
                        }
                        else {
                            line[0] -= left;
                        }
                    }
                }

                width = maxWidth - left - right;
            }

            int[] last = (int[]) lines.get(lines.size() - 1);
            // Height is the bottom of the last line added; rows joined to a previous row share its
            // y.
            height = last[1] + last[3];
        }
    }

    /**
     * Appends a line record {x, y, width, height, endRun, endOffset, anchor, pivot}. y stacks
     * below the previous row plus leading, unless joinPrevious lets the line share that row.
     */
    private void addLine(int maxWidth, int anchor, int pivot, int lineWidth, int lineHeight,
            int endRun, int endOffset, boolean joinPrevious) {
        // 16.16 placement: with anchor and pivot 0x8000, maxWidth 200 and lineWidth 80, x =
        // (0x8000*200 - 0x8000*80)>>16 = 60, which centres the line. The products are ints, so
        // anchor times maxWidth must stay within int range.
        int lineX = anchor * maxWidth - pivot * lineWidth >> 16;
        int lineY = 0;
        if (lines.size() > 0) {
            int[] previous = (int[]) lines.get(lines.size() - 1);
            lineY = previous[1] + previous[3] + leading;
            if (joinPrevious) {
                // share the previous row when the horizontal extents do not overlap
                computeRange(tmpRangeA, lineWidth, maxWidth, anchor, pivot);
                computeRange(tmpRangeB, previous[2], maxWidth, previous[6], previous[7]);
                int[] rangeA = tmpRangeA;
                int[] rangeB = tmpRangeB;
                // Half-open ranges overlap only when each starts before the other ends. Touching
                // edges, such as one range ending at 50 and the next starting at 50, don't
                // overlap, so those lines may share the row.
                if (!(rangeA[0] < rangeB[1] && rangeA[1] > rangeB[0])) {
                    lineY = previous[1];
                    // Both lines take the taller height, so the next row is placed below the
                    // taller of the two.
                    lineHeight = previous[3] = MathUtil2.max(lineHeight, previous[3]);
                }
            }
        }

        int[] line = new int[] {
                lineX, lineY, lineWidth, lineHeight, endRun, endOffset, anchor, pivot
        };
        lines.add(line);
    }

    /**
     * Uses the same placement formula as addLine and stores the half-open span [start,
     * start+length) in range.
     */
    private static void computeRange(int[] range, int length, int maxWidth, int anchor,
            int pivot) {
        range[0] = anchor * maxWidth - pivot * length >> 16;
        range[1] = range[0] + length;
    }

    /**
     * Returns a line's stored height, including any growth from a joined row.
     */
    public final int getLineExtra(int index) {
        return ((int[]) lines.get(index))[3];
    }

    private void initCursor(int[] cursor) {
        ArrayFill.fillInts(cursor, 0);
        cursor[5] = -1;
        cursor[6] = fontId;
        cursor[7] = scale;
    }

    // Steps the cursor to the next laid out item: [0..3] bounds, [4] type, [5] line,
    // [6] font, [7] vertical align, [15] run and [16] offset of the item.
    private boolean advance(int[] cursor) {
        int lineCount = lines.size();
        int lineIndex;
        // -1 passes this check, so the first call reaches the line-loading branch.
        if ((lineIndex = cursor[5]) < lineCount) {
            int runIndex = cursor[8];
            int endRun = cursor[9];
            int offset = cursor[10];
            int endOffset = cursor[11];
            // Items remain while a whole run comes before the line's end run, or while a split
            // string hasn't reached endOffset. An endOffset of 0 means the end run belongs to the
            // next line.
            if (runIndex < endRun || endOffset > 0 && offset < endOffset) {
                Object run = runs.get(runIndex);
                cursor[15] = runIndex;
                cursor[16] = offset;
                int itemWidth = 0;
                int itemHeight = 0;
                // Commands yield zero-size items unless they are images, callbacks, spaces or
                // newlines; font and vertical-alignment commands update the cursor for later
                // items.
                if (run instanceof int[]) {
                    int[] command;
                    int type = (command = (int[]) runs.get(runIndex))[0];
                    int arg = command[1];
                    cursor[4] = type;
                    if (type == 0) {
                        run = ResourceArchive.getString(arg);
                    }
                    else if (type == 1) {
                        itemWidth = Gfx.getImageWidth(arg);
                        itemHeight = Gfx.getImageHeight(arg);
                    }
                    else if (type != 3) {
                        if (type == 4) {
                            cursor[6] = arg;
                        }
                        else if (type == 2) {
                            itemWidth = command[2];
                            itemHeight = command[3];
                        }
                        else if (type == 8) {
                            itemWidth = arg;
                        }
                        else if (type == 7) {
                            itemHeight = arg;
                        }
                        else if (type == 6) {
                            cursor[7] = arg;
                        }
                    }
                }

                if (run instanceof String) {
                    cursor[4] = 0;
                    String text;
                    int length = (text = (String) run).length();
                    // A string that ends this line stops at endOffset; otherwise it runs to its
                    // end, starting from the offset the previous line left.
                    int end = runIndex == endRun ? endOffset : length;
                    itemWidth = Gfx.getSubstringWidth(cursor[6], text, offset,
                            end - offset);
                    itemHeight = Gfx.getFontHeight(cursor[6]);
                }

                int penX = cursor[13];
                int baseY = cursor[14];
                // Vertical alignment places the item within the line height: with align 0x10000,
                // line height 20 and item height 12, the item sits 8 below the line's top, while 0
                // keeps it at the top.
                int itemY = baseY + (cursor[7] * (cursor[12] - itemHeight) >> 16);
                cursor[0] = penX;
                cursor[1] = itemY;
                cursor[2] = itemWidth;
                cursor[3] = itemHeight;
                cursor[13] += itemWidth;
                int nextOffset;
                // Only the end run can be split, so reaching it jumps offset to endOffset, which
                // fails the item check on the next call.
                if (runIndex < endRun) {
                    ++runIndex;
                    nextOffset = 0;
                }
                else {
                    nextOffset = endOffset;
                }

                cursor[8] = runIndex;
                cursor[10] = nextOffset;
                return true;
            }
            else if (lineIndex + 1 < lineCount) {
                ++lineIndex;
                cursor[5] = lineIndex;
                int[] line = (int[]) lines.get(lineIndex);
                cursor[13] = line[0];
                cursor[14] = line[1];
                cursor[12] = line[3];
                cursor[9] = line[4];
                cursor[11] = line[5];
                return advance(cursor);
            }
        }

        return false;
    }

    public final void drawAt(int x, int y) {
        paint(x, y, 1.0F, false);
    }

    /**
     * Counts the units that paint's progress applies to: each character of text items plus one per
     * image or callback; other commands add nothing.
     */
    public final int countChars() {
        int count = 0;
        initCursor(state);

        while (advance(state)) {
            int type = state[4];
            int runIndex = state[15];
            Object run = runs.get(runIndex);
            if (type != 0) {
                if (type == 1 || type == 2) {
                    ++count;
                }
            }
            else {
                String text = (String) run;
                int length = text.length();
                int start = state[16];
                int end = runIndex == state[9] ? state[11] : length;
                count += end - start;
            }
        }

        return count;
    }

    public final void paint(int x, int y, float progress, boolean mirrored) {
        int color = 0;
        int font = fontId;
        // -1 means no limit, because only positive values are decremented and the loop stops only
        // at 0.
        int remaining = -1;
        // countChars reinitialises state, so it has to finish before initCursor below. A progress
        // of 0.5 with 30 units gives 15, and a result of 0 draws nothing.
        if (progress < 1.0F) {
            remaining = (int) (progress * countChars());
        }

        initCursor(state);
        // remaining is tested after advance, so the loop stops as soon as the budget reaches 0.
        while (advance(state) && remaining != 0) {
            int runIndex = state[15];
            int type = state[4];
            int drawX;
            if (mirrored) {
                // Mirroring reflects each item inside the laid-out width: an item at x 10 with
                // width 20, in a width of 100, draws at x+70.
                drawX = x + width - state[2] - state[0];
            }
            else {
                drawX = x + state[0];
            }

            int drawY = y + state[1];
            int itemWidth = state[2];
            Object run;
            if ((run = runs.get(runIndex)) instanceof int[]) {
                int[] command = (int[]) runs.get(runIndex);
                int arg = command[1];
                if (type == 0) {
                    run = ResourceArchive.getString(arg);
                }
                else if (type == 1) {
                    Gfx.drawImage(arg, drawX, drawY);
                    if (remaining > 0) {
                        --remaining;
                    }
                }
                else if (type == 3) {
                    // The colour is kept so that every later string is drawn with it; strings
                    // before any colour command use 0.
                    color = arg;
                    Gfx.setColor(arg);
                }
                else if (type == 4) {
                    // paint tracks its own font from font commands, starting at fontId, the same
                    // way the cursor does for measuring.
                    font = arg;
                }
                else if (type == 2) {
                    Globals.impl.queueTarget(arg, drawX, drawY);
                    if (remaining > 0) {
                        --remaining;
                    }
                }
            }

            if (run instanceof String) {
                String text;
                int length = (text = (String) run).length();
                int start = state[16];
                int end = runIndex == state[9] ? state[11] : length;
                Gfx.setColor(color);
                int count = end - start;
                // When the budget runs out inside a string, only its first remaining characters
                // are drawn.
                boolean partial = remaining > 0 && remaining < count;
                if (partial) {
                    count = remaining;
                }

                // Mirrored partial text is right-aligned in the item's box, so it grows from the
                // same edge as the reflected layout.
                if (partial && mirrored) {
                    Gfx.drawSubstring(font, text, start, count,
                            drawX + itemWidth - Gfx.getSubstringWidth(font, text, start, count), drawY);
                }
                else {
                    Gfx.drawSubstring(font, text, start, count, drawX, drawY);
                }

                if (remaining > 0) {
                    remaining -= count;
                }
            }
        }
    }

    /**
     * Returns the run index of the first item whose rectangle state[0..3] contains the point, in
     * layout coordinates without the draw offset or mirroring; returns -1 when no item does.
     */
    public final int indexAt(int x, int y) {
        initCursor(state);

        while (advance(state)) {
            if (RectUtil.rectContains(state, x, y)) {
                return state[15];
            }
        }

        return -1;
    }

    /**
     * Walks the lines like advance, but with its own counters. For each line it writes the line
     * record, then its runs as bracketed tags or quoted text pieces, one line of output per
     * laid-out line.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        int lineCount = lines.size();
        int runIndex = 0;
        int font = fontId;
        int offset = 0;

        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            int[] line = (int[]) lines.get(lineIndex);
            buffer.append(TextUtil.formatArray(line)).append(": ");
            int endRun = line[4];
            int endOffset = line[5];

            // offset < endOffset stays false when endOffset is 0, so the end run is left to the
            // next line, as in advance.
            while (runIndex < endRun || offset < endOffset) {
                Object run;
                if ((run = runs.get(runIndex)) instanceof int[]) {
                    int[] command;
                    int type = (command = (int[]) run)[0];
                    int arg = command[1];
                    if (type == 0) {
                        run = ResourceArchive.getString(arg);
                    }
                    else if (type == 1) {
                        Gfx.getImageWidth(arg);
                        buffer.append("[IMAGE]");
                    }
                    else if (type == 3) {
                        buffer.append(
                                new StringBuffer().append(
                                        "[COLOR 0x").append(
                                        TextUtil.toHex(arg,
                                                6)).append(
                                        "]").toString());
                    }
                    else if (type == 4) {
                        font = arg;
                        buffer.append(
                                new StringBuffer().append(
                                        "[FONT ").append(font)
                                        .append("]")
                                        .toString());
                    }
                    else if (type == 2) {
                        buffer.append("[CALLBACK]");
                    }
                    else if (type == 8) {
                        buffer.append(
                                new StringBuffer().append(
                                        "[SPACE ").append(arg)
                                        .append("]")
                                        .toString());
                    }
                    else if (type == 7) {
                        buffer.append("[NEWLINE]");
                    }
                    else if (type == 5) {
                        buffer.append(
                                new StringBuffer().append(
                                        "[ALIGN ")
                                        .append(arg).append(
                                                "]")
                                        .toString());
                    }
                    else if (type == 6) {
                        buffer.append(
                                new StringBuffer()
                                        .append("[V_ALIGN ")
                                        .append(arg).append(
                                                "]")
                                        .toString());
                    }
                }

                if (run instanceof String) {
                    String text;
                    int length = (text = (String) run).length();
                    buffer.append('\'');
                    int end = runIndex == endRun ? endOffset : length;
                    buffer.append(text.substring(offset, end));
                    Gfx.getSubstringWidth(font, text, offset, end - offset);
                    buffer.append('\'');
                }

                if (runIndex < endRun) {
                    ++runIndex;
                    offset = 0;
                }
                else {
                    offset = endOffset;
                }

                buffer.append(' ');
            }

            buffer.append("\n");
        }

        return buffer.toString();
    }
}
