/*
 * Collects content as a list of int[] commands through the append methods, lays it out into lines
 * for a given width, and draws all or part of it. layout runs measureFragment over each command,
 * splitting text through GraphicsUtil.fitTextLine, and addLineEntry turns the results into line
 * entries; after a tab stop a line may share the previous line's row. nextRun replays those
 * entries as positioned runs in the shared lineState cursor. measureLength sums the runs into
 * totalLength, and drawRange draws them, counting one unit for each character and one for each
 * image or atlas item.
 */
package unnamed;

public class TextFlow
{
    /**
     * Scratch array for GraphicsUtil.fitTextLine: measureFragment stores the start and end of the
     * text to fit and reads the adjusted bounds back. Being static, it is shared by every
     * TextFlow.
     */
    public static final int[] range = new int[2];

    // Commands added by the append methods; each one is an int[] whose first entry is its type.
    private final ObjectList commands = new ObjectList();

    // Laid out lines: x, y, width, height, end command, end offset, align, anchor, flags.
    private final ObjectList lines = new ObjectList();
    /**
     * Holds the strings behind TEXT commands; the second entry of a TEXT command indexes this
     * list.
     */
    private final ObjectList strings = new ObjectList(); // List<String>

    private final IntList2 wordStack = new IntList2();
    /**
     * Number of drawable units over all laid-out lines as counted by runLength, one per character
     * plus one per image or atlas item; the draw methods use it as the end of the range.
     */
    private int totalLength;
    /**
     * Set by layout: width is maxWidth, or the span left after trimming when trim is requested;
     * height is the bottom of the last line.
     */
    private int width;
    private int height;
    private int indent;
    /**
     * Starting font for layout and for every draw pass; FONT commands replace it from their
     * position onward.
     */
    private int fontId;
    /**
     * Starting value of the vertical placement factor that nextRun applies to a line's spare
     * height; SCALE commands change it for the runs that follow.
     */
    private int scale;
    /**
     * Extra vertical space that addLineEntry puts between rows; reset leaves it unchanged.
     */
    private int lineGap;
    /**
     * Holds the maxWidth of the last layout; every append method stores 0 so the next layout call
     * rebuilds the lines.
     */
    private int layoutHeight;

    // Run cursor: x, y, width, height, type, line, font, scale, command, end command,
    // offset, end offset, line height, next x, line y, run command, run offset.
    private int[] lineState = new int[17];

    // Re-usable temporary arrays.
    private final static int[] leftRange = new int[2];
    private final static int[] rightRange = new int[2];

    // Command types
    private static final int STRING = 0;
    /**
     * An IMAGE id of 0 or below measures 0 by 0 and is not drawn, yet still counts as one unit.
     */
    private static final int IMAGE = 1;
    private static final int ATLAS = 2;
    private static final int COLOR = 3;
    private static final int FONT = 4;
    private static final int TAB = 5;
    private static final int SCALE = 6;
    /**
     * A LINE_BREAK ends the line, and its argument raises the height of the line it ends to at
     * least that value.
     */
    private static final int LINE_BREAK = 7;
    private static final int PRECEDING_GAP = 8;
    private static final int TEXT = 9;
    private static final int PARAGRAPH_BREAK = 10;

    /**
     * Indices of the box shared by measure, the run cursor and the line entries.
     */
    private static final int SIZE_X = 0;
    private static final int SIZE_Y = 1;
    private static final int SIZE_WIDTH = 2;
    private static final int SIZE_HEIGHT = 3;

    public TextFlow()
    {
        reset();
    }

    public void reset()
    {
        commands.clear();
        lines.clear();
        wordStack.clear();

        indent = 0;
        totalLength = 0;

        // Font 1 and a placement factor of 0x10000 are the starting values after a reset.
        setFont(1);
        setScale(0x10000);

        layoutHeight = 0;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    public void setFont(int fontId)
    {
        this.fontId = fontId;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public void setLineGap(int lineGap)
    {
        this.lineGap = lineGap;
    }

    public void appendText(String str)
    {
        // The string goes into strings, and the command keeps only its index there.
        int index = strings.addReusingSlot(str);
        int[] line = { TEXT, index };
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendRange(String str, int start, int end)
    {
        appendText(str.substring(start, end));
    }

    public void appendChar(char c)
    {
        appendText("" + c);
    }

    public void appendImage(int imageId)
    {
        int[] line = { IMAGE, imageId };
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendSprite(int index, int w, int h)
    {
        int[] line = { ATLAS, index, w, h };
        commands.add(line);

        layoutHeight = 0;
    }

    /**
     * Records a FONT command, so the value is a font id: measureFragment and nextRun measure the
     * following text in it, and drawRange draws that text with it.
     */
    public void setColor(int font)
    {
        int[] line = { FONT, font };
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendTab(int x)
    {
        // With align and anchor equal, the content that follows sits at that fraction of the free
        // space, e.g. 0x10000 leaves maxWidth - lineWidth as its x, which is flush right.
        int[] line = { TAB, x, x }; // the third entry is the anchor
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendTabSpan(int x, int tabStart)
    {
        int[] line = { TAB, x, tabStart };
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendSpacer(int value)
    {
        // A SCALE command takes no width; it changes the vertical placement factor that nextRun
        // applies to the runs after it.
        int[] line = { SCALE, value };
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendNewline()
    {
        appendBreak(0);
    }

    public void appendBreak(int gap)
    {
        int[] line = { LINE_BREAK, gap };
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendPadding(int padding)
    {
        // Blank horizontal space of the given width: it is measured like an item in layout but
        // draws nothing and counts no units.
        int[] line = { PRECEDING_GAP, padding };
        commands.add(line);

        layoutHeight = 0;
    }

    public void appendParagraphBreak()
    {
        // Ends the line and sets flag bit 1 in slot 8 of that line's entry.
        int[] line = { PARAGRAPH_BREAK, 0 };
        commands.add(line);

        layoutHeight = 0;
    }

    public int[] getLineData(int index)
    {
        // Returns the command at index, not a laid-out line; slot 0 holds the command type.
        return (int[]) commands.get(index);
    }

    public void layout(int maxWidth, boolean trim)
    {
        // Only the width is compared, so calling again with the same width and no appends in
        // between reuses the existing lines.
        if(layoutHeight == maxWidth) // already laid out for this width
            return;
        layoutHeight = maxWidth;

        int count = commands.size();
        lines.clear();
        width = 0;
        height = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        // Index of the command being measured; a split string keeps the index in place while
        // measure[1] carries the offset to resume from.
        int cursor = 0;
        // Measure state: type, next offset, width, height, font, indent, align, anchor, scale, flags.
        int[] measure = new int[10];
        measure[6] = 0;
        measure[7] = 0;
        measure[8] = scale;
        measure[4] = fontId;
        measure[5] = indent;

        // Set when the previous line ended at a tab stop; the next line may then share its row.
        boolean flag2 = false;
        // Bitwise OR of measure[9] over the current line, stored as that line's flags.
        int resultFlags = 0;

        while(cursor < count)
        {
            // Align and anchor are read before measuring, so a tab stop applies to the content
            // after it, while the line it closes keeps the values that were in force before.
            int align = measure[6];
            int anchor = measure[7];

            // lineWidth == 0 tells measureFragment that the line is empty, so text that does not
            // fit must be split on this line rather than deferred.
            int action = measureFragment(measure, cursor, measure[1], maxWidth - lineWidth, lineWidth == 0);

            if(action != 3)
            {
                lineWidth += measure[SIZE_WIDTH];
                lineHeight = MathUtil.max(lineHeight, measure[SIZE_HEIGHT]);
            }
            resultFlags |= measure[9];

            // Action 1 ends the line with the fragment, action 3 ends it without the fragment, and
            // a tab stop ends it only when the line already holds width.
            if(action == 1 || action == 3 || (action == 2 && lineWidth > 0))
            {
                addLineEntry(maxWidth, align, anchor, lineWidth, lineHeight, cursor, measure[1], flag2, resultFlags);
                lineHeight = 0;
                lineWidth = 0;
                resultFlags = 0;

                // Only a line closed by a tab stop lets the next line try to share its row.
                flag2 = action == 2;
            }

            // The cursor stays on action 3 so the fragment is retried on a fresh line, and it also
            // stays while measure[1] holds a split offset so that the rest of the string comes
            // next.
            if(action != 3 && measure[1] == 0)
                cursor++;
        }

        // Trailing content with width becomes the last line; its end command is count, so nextRun
        // includes every remaining command in it.
        if(lineWidth > 0)
            addLineEntry(maxWidth, measure[6], measure[7], lineWidth, lineHeight, count, 0, flag2, resultFlags);

        if(lines.size() > 0)
        {
            width = maxWidth;
            // remove the margin shared by all lines on both sides
            if(trim)
            {
                int left = 0;
                int right = 0;
                for(int step = 0; step < 2; step++)
                {
                    for(int i = 0; i < lines.size(); i++)
                    {
                        int[] line = (int[]) lines.get(i);

                        if(step == 0)
                        {
                            // A line without width counts half of maxWidth on each side, so it
                            // caps each trimmed margin at half the width.
                            int l = maxWidth >> 1;
                            int r = maxWidth >> 1;
                            if(line[SIZE_WIDTH] > 0)
                            {
                                l = line[SIZE_X];
                                r = maxWidth - line[SIZE_X] - line[SIZE_WIDTH];
                            }
                            if(i == 0)
                            {
                                left = l;
                                right = r;
                            }
                            else
                            {
                                left = MathUtil.min(left, l);
                                right = MathUtil.min(right, r);
                            }
                        }
                        else
                        {
                            line[SIZE_X] -= left;
                        }
                    }
                }
                // E.g. maxWidth 200 with lines at x 50 width 100 and at x 70 width 40 gives left
                // 50, right 50 and width 100, and the lines move to x 0 and x 20.
                width = maxWidth - left - right;
            }
            int[] last = (int[]) lines.get(lines.size() - 1);
            // Height is the bottom of the last entry; entries that share a row share its y and its
            // raised height.
            height = last[SIZE_Y] + last[SIZE_HEIGHT];
        }
    }

    private final int[] addLineEntry(int maxWidth, int align, int anchor, int lineWidth, int lineHeight, int commandIndex, int rangeEnd, boolean prevWasFullLine, int lineFlagFlags)
    {
        boolean newEntry = true;

        // Left edge from 16.16 align and anchor: the point at fraction align of maxWidth is
        // matched to fraction anchor of the line, the same span that computeSpan rebuilds for row
        // sharing.
        int offset = FixedMath.toInt(align * maxWidth - anchor * lineWidth);
        int y = 0;

        if(lines.size() > 0)
        {
            int[] lastLine = (int[]) lines.get(lines.size() - 1);
            // A new row starts below the previous entry, plus lineGap.
            y = lastLine[SIZE_Y] + lastLine[SIZE_HEIGHT] + lineGap;

            if(prevWasFullLine)
            {
                computeSpan(leftRange, lineWidth, maxWidth, align, anchor);
                computeSpan(rightRange, lastLine[SIZE_WIDTH], maxWidth, lastLine[6], lastLine[7]);
                // After a tab stop, the new line joins the previous entry's row when their spans
                // do not overlap, e.g. in width 200 a 50-wide line at align and anchor 0 spans 0
                // to 50 and a 60-wide line at 0x10000 spans 140 to 200. Only the immediately
                // previous entry is checked.
                if(!overlaps(leftRange, rightRange))
                {
                    newEntry = false;

                    // share the row of the previous line
                    y = lastLine[SIZE_Y];
                    lineHeight = lastLine[SIZE_HEIGHT] = MathUtil.max(lineHeight, lastLine[SIZE_HEIGHT]);
                }
            }
        }

        // remember the line index and text length where each new row starts
        if(newEntry)
        {
            wordStack.add(lines.size());
            wordStack.add(totalLength);
        }

        // nextRun reads x, y, height, end command and end offset from this entry; align and anchor
        // are kept for later row-sharing checks.
        int[] line = { offset, y, lineWidth, lineHeight, commandIndex, rangeEnd, align, anchor, lineFlagFlags };
        lines.add(line);

        // Recounted over every entry so far, so after the last entry is added totalLength covers
        // the whole layout.
        totalLength = measureLength();

        return line;
    }

    private static void computeSpan(int[] span, int width, int maxWidth, int align, int anchor)
    {
        span[0] = (align * maxWidth - anchor * width) >> 16;
        span[1] = span[0] + width;
    }

    private static boolean overlaps(int[] a, int[] b)
    {
        // The comparisons are strict, so spans that only touch, such as 0 to 50 and 50 to 100, do
        // not overlap.
        return a[0] < b[1] && a[1] > b[0];
    }

    // Measures one command into measure. Returns 0 to continue the line, 1 to end it,
    // 2 at a tab stop and 3 if the text does not fit on a line that already has content.
    private final int measureFragment(int[] measure, int cursor, int rangePos, int maxWidth, boolean flag)
    {
        // Font in measure[4] and align and anchor in measure[6] and measure[7] are never cleared
        // here and carry over from one command to the next.
        GameUtils.fillInts(measure, 0, 4, 0);

        int[] lineData = getLineData(cursor);
        int lineCmd = lineData[0];
        int lineArg = lineData[1];

        measure[0] = lineCmd;
        measure[1] = 0;
        measure[9] = 0;

        String str = null;

        // STRING arguments are resource ids read through ResourceLoader; TEXT arguments index
        // strings.
        if(lineCmd == STRING)
            str = ResourceLoader.getString(lineArg);
        else if(lineCmd == TEXT)
            str = (String) strings.get(lineArg);
        else if(lineCmd == IMAGE)
        {
            if(lineArg > 0)
            {
                measure[2] = GraphicsContext.getImageWidth(lineArg);
                measure[3] = GraphicsContext.getImageHeight(lineArg);
            }
        }
        else if(lineCmd == FONT)
            measure[4] = lineArg;
        // atlas
        else if(lineCmd == ATLAS)
        {
            measure[2] = lineData[2];
            measure[3] = lineData[3];
        }
        else if(lineCmd == PRECEDING_GAP)
        {
            measure[2] = lineArg;
        }
        else if(lineCmd == LINE_BREAK)
        {
            measure[3] = lineArg;
            return 1;
        }
        else if(lineCmd == PARAGRAPH_BREAK)
        {
            measure[9] |= 1;
            return 1;
        }
        else if(lineCmd == TAB)
        {
            measure[6] = lineArg;
            measure[7] = lineData[2];
            return 2;
        }
        else if(lineCmd == SCALE)
            measure[8] = lineArg;

        if(str != null)
        {
            // Text is measured in the font carried in measure[4], from rangePos to the end of the
            // string.
            measure[3] = GraphicsContext.getFontHeight(measure[4]);

            int length = str.length();
            measure[2] = GraphicsContext.substringWidth(measure[4], str, rangePos, length - rangePos);

            // When the rest of the text does not fit, range goes through fitTextLine; an empty
            // line always takes the adjusted part so layout makes progress, while a line with
            // content returns 3 so the text is retried on a new line.
            if(measure[2] > maxWidth)
            {
                range[0] = rangePos;
                range[1] = length;
                boolean fit = GraphicsUtil.fitTextLine(range, measure[4], str, maxWidth, flag);

                if(flag || fit)
                {
                    rangePos = range[0];
                    int next = range[1];
                    if(next <= length)
                    {
                        measure[2] = GraphicsContext.substringWidth(measure[4], str, rangePos, next - rangePos);

                        // Wrap spaces after the break are skipped so the next line starts at
                        // visible text, and measure[1] makes the same command resume there.
                        while(next < length && GraphicsUtil.isWrapSpace(str.charAt(next)))
                            next++;
                        measure[1] = next;
                        return 1;
                    }
                }
                else
                {
                    measure[SIZE_WIDTH] = 0;
                    return 3;
                }
            }
        }
        // An item wider than the space left ends the line, with its width counted in it.
        if(measure[SIZE_WIDTH] > maxWidth)
            return 1;

        return 0;
    }

    private void resetCursor(int[] cursor)
    {
        ArrayUtil.fillArray(cursor, 0);
        cursor[5] = -1;
        cursor[6] = fontId;
        cursor[7] = scale;
    }

    /**
     * Advances the cursor to the next run and fills in its box, returning false after the last
     * line. A line covers the commands from where the previous line stopped up to its end command,
     * plus characters of that command up to its end offset when the offset is above 0.
     */
    private boolean nextRun(int[] cursor)
    {
        int count = lines.size();
        int lineIndex = cursor[5];
        if(lineIndex < count)
        {
            int lineEntryIndex = cursor[8];
            int lineEntries = cursor[9];
            int lineEntryOffset = cursor[10];
            int lineEntryEnd = cursor[11];
            if(lineEntryIndex < lineEntries || (lineEntryEnd > 0 && lineEntryOffset < lineEntryEnd))
            {
                // The run's command and start offset are saved before they advance, for runLength
                // and drawRange.
                cursor[15] = lineEntryIndex;
                cursor[16] = lineEntryOffset;

                int w = 0;
                int h = 0;

                int[] line = getLineData(lineEntryIndex);
                int cmd = line[0];
                int val = line[1];
                cursor[4] = cmd;

                String str = null;
                if(cmd == STRING)
                    str = ResourceLoader.getString(val);
                else if(cmd == TEXT)
                    str = (String) strings.get(val);
                else if(cmd == IMAGE)
                {
                    if(val > 0)
                    {
                        w = GraphicsContext.getImageWidth(val);
                        h = GraphicsContext.getImageHeight(val);
                    }
                }
                else if(cmd == FONT)
                    cursor[6] = val;
                else if(cmd == ATLAS)
                {
                    w = line[2];
                    h = line[3];
                }
                else if(cmd == PRECEDING_GAP)
                    w = val;
                else if(cmd == LINE_BREAK)
                    h = val;
                else if(cmd == SCALE)
                    cursor[7] = val;

                if(str != null)
                {
                    cursor[4] = cmd;
                    int length = str.length();
                    // On a line's partial end command, only the characters up to the stored end
                    // offset belong to this run.
                    length = (lineEntryIndex == lineEntries) ? lineEntryEnd : length;

                    w = GraphicsContext.substringWidth(cursor[6], str, lineEntryOffset, length - lineEntryOffset);
                    h = GraphicsContext.getFontHeight(cursor[6]);
                }

                int x = cursor[13];
                // A run sits at the line's y plus the placement factor times the height the line
                // has to spare, e.g. a factor of 0 keeps it at the top.
                int y = cursor[14] + FixedMath.toInt(cursor[7] * (cursor[12] - h));

                cursor[SIZE_X] = x;
                cursor[SIZE_Y] = y;
                cursor[SIZE_WIDTH] = w;
                cursor[SIZE_HEIGHT] = h;
                cursor[13] += w;

                int offset = 0;
                // A whole command advances the index; a partial command keeps the index and moves
                // the offset to the end offset, which ends this line's runs and is where the next
                // line resumes.
                if(lineEntryIndex < lineEntries)
                {
                    lineEntryIndex++;
                    offset = 0;
                }
                else
                    offset = lineEntryEnd;

                cursor[8] = lineEntryIndex;
                cursor[10] = offset;

                return true;
            }

            // cursor[8] and cursor[10] are kept, so the next line continues from the command and
            // offset where this one stopped; the recursion passes over lines that yield no run.
            int nextLine = lineIndex + 1;
            if(nextLine < count)
            {
                cursor[5] = nextLine;
                int[] line = (int[]) lines.get(nextLine);
                cursor[13] = line[0];
                cursor[14] = line[1];
                cursor[12] = line[3];
                cursor[9] = line[4];
                cursor[11] = line[5];
                return nextRun(cursor);
            }
        }
        return false;
    }

    /**
     * Counts units the way drawRange does: for STRING and TEXT the characters after the run's
     * start offset, 1 for IMAGE and ATLAS, and 0 for everything else.
     */
    private int runLength(int[] cursor)
    {
        int cmd = cursor[4];
        int index = cursor[15];
        int[] run = getLineData(index);
        int length = 0;
        int offset = cursor[16];

        if(cmd == STRING)
        {
            String str = ResourceLoader.getString(run[1]);
            length = str.length();
        }
        else if(cmd == IMAGE || cmd == ATLAS)
            return 1;
        else if(cmd == TEXT)
        {
            String str = (String) strings.get(run[1]);
            length = str.length();
        }
        else
            return 0;

        length = (index == cursor[9]) ? cursor[11] : length;
        length -= offset;

        return length;
    }

    public int measureLength()
    {
        int length = 0;

        // Shares the lineState cursor with drawRange.
        int[] cursor = lineState;
        resetCursor(cursor);
        while(nextRun(cursor))
            length += runLength(cursor);
        return length;
    }

    public void draw(int x, int y)
    {
        drawRange(x, y, 0, totalLength, false);
    }

    public void drawAligned(int x, int y, boolean flag)
    {
        drawRange(x, y, 0, totalLength, flag);
    }

    public void drawScaled(int x, int y, float param, boolean flag)
    {
        // Draws a clamped fraction of all units, e.g. 0.5 of a totalLength of 120 draws the first
        // 60 characters or items.
        drawRange(x, y, 0, (int) (FloatMath.clamp(param, 0.0f, 1.0f) * totalLength), flag);
    }

    public void drawRange(int x, int y, int start, int end, boolean flag)
    {
        int oldIndent = indent;

        // Follows FONT commands alongside the cursor's own font, for drawing strings.
        int fontId = this.fontId;
        int oldColor = GraphicsContext.getAlpha();

        int[] cursor = lineState;
        resetCursor(cursor);
        // From here on, end counts the units still to draw.
        end -= start;

        // Skips whole runs until start units are used up; if start falls inside a run, that entire
        // run is skipped.
        while(start > 0)
        {
            nextRun(cursor);
            start -= runLength(cursor);
        }

        int y1 = GraphicsContext.getClipY();
        int y2 = y1 + GraphicsContext.getClipHeight();

        while(nextRun(cursor))
        {
            if(end <= 0)
                break;

            boolean flag1 = false;
            int lineIndex = cursor[15];
            int cmd = cursor[4];

            // With flag set, each run is mirrored across the laid-out width.
            int x0 = flag ? (x + width - cursor[0] - cursor[2]) : x + cursor[0];
            int y0 = y + cursor[1];
            int cursorWidth = cursor[SIZE_WIDTH];
            int cursorHeight = cursor[SIZE_HEIGHT];

            if(GraphicsContext.supportsTransform())
            {
                int c = GraphicsContext.getColor();
                GraphicsContext.setColor(0xff);
                GraphicsContext.drawRect(x0, y0, cursorWidth, cursorHeight);
                GraphicsContext.setColorArgb(c);
            }

            // Only runs that cross the clip's rows are drawn, but hidden runs still use up end, so
            // the count stays in step with runLength.
            flag1 = (y0 + cursorHeight >= y1 && y0 < y2);

            int[] lineData = getLineData(lineIndex);

            int lineVal = lineData[1];
            String str = null;

            if(cmd == STRING)
                str = ResourceLoader.getString(lineVal);
            else if(cmd == TEXT)
                str = (String) strings.get(lineVal);
            else if(cmd == IMAGE)
            {
                if(flag1)
                {
                    if(lineVal > 0)
                        GraphicsContext.drawImageAt(lineVal, x0, y0);
                }
                end--;
            }
            else if(cmd == COLOR)
                GraphicsContext.setAlphaColor(oldColor, lineVal);
            else if(cmd == FONT)
                fontId = lineVal;
            else if(cmd == ATLAS)
            {
                // An atlas item is passed to Services.bootstrap.onPointer with its position
                // whether or not it lies inside the clip, and counts as one unit.
                Services.bootstrap.onPointer(lineVal, x0, y0);
                end--;
            }

            if(str != null)
            {
                int length = str.length();

                int offset = cursor[16];
                length = (lineIndex == cursor[9]) ? cursor[11] : length;
                length -= offset;

                // When fewer units remain than the run holds, only the first end characters are
                // drawn.
                boolean flag3 = (end < length);
                if(flag3)
                {
                    length = end;
                }

                // In mirrored mode a cut string is right-aligned in its box, so the revealed text
                // grows from the right edge.
                if(flag1 && flag3 && flag)
                {
                    int stringWidth = GraphicsContext.substringWidth(fontId, str, offset, length);
                    GraphicsContext.drawSubstring(fontId, str, offset, length, x0 + cursorWidth - stringWidth, y0);
                }
                else if(flag1)
                {
                    GraphicsContext.drawSubstring(fontId, str, offset, length, x0, y0);
                }

                end -= length;
            }
        }
    }
}
