/*
 * render splits the source with findTagEnd into plain text runs and brace tags. applyTag picks an
 * action from the letter after the brace, reads its numbers with parseInt, parseScaled,
 * parseLength or parseIndex, and calls TextFlow append methods, which only record commands for a
 * later layout. The optional maps and the scale factor change how tag numbers become font ids,
 * image ids and sizes.
 */
package unnamed;

// Parses the brace tags in a string and feeds the text and tags into a TextFlow.
public class MarkupRenderer
{
    /**
     * When set, the index from an {f} tag is looked up here before it reaches TextFlow.setColor;
     * null passes the index through unchanged.
     */
    private int[] fontMap;
    /**
     * When set, the index from an {i} tag is looked up here before TextFlow.appendImage; null
     * passes the index through unchanged.
     */
    private int[] colorMap;

    /**
     * 16.16 multiplier applied by parseScaled to the sizes in {n} and {s} tags; reset restores
     * 0x10000.
     */
    private int scale;

    /**
     * Resolves #name indices; reset empties it.
     */
    private TextLookup idTable;

    public MarkupRenderer()
    {
        idTable = new TextLookup();
        reset();
    }

    public void reset()
    {
        fontMap = null;
        colorMap = null;
        scale = 0x10000;
        idTable.reset();
    }

    public void setFontMap(int[] ids)
    {
        fontMap = ids;
    }

    public void setColorMap(int[] ids)
    {
        colorMap = ids;
    }

    public void render(TextFlow textFlow, String source)
    {
        int length = source.length();
        int i = 0;
        while(i < length)
        {
            // Each pass consumes either a whole tag through its closing brace or a text run up to
            // the next unescaped brace; an escaped brace and its backslash stay inside the text
            // run.
            int end = findTagEnd(source, i);

            if(source.charAt(i) == '{')
                applyTag(textFlow, source, i, end);
            else
                textFlow.appendRange(source, i, end);
            i = end;
        }
    }

    private int applyTag(TextFlow textFlow, String markup, int offset, int tagEnd)
    {
        offset++;
        char type = markup.charAt(offset);
        switch(type)
        {
            default:
                break;
            case 'c':
            case 'f':
            case 'i':
            {
                offset++;
                int index = parseIndex(markup, offset);

                // map the index through the font or image table when one is set
                if(type == 'f')
                {
                    // The value is recorded as a FONT command, which switches the font used to
                    // measure and draw the text that follows.
                    if(fontMap != null)
                        textFlow.setColor(fontMap[index]);
                    else
                        textFlow.setColor(index);
                }
                else if(type == 'i')
                {
                    if(colorMap != null)
                        textFlow.appendImage(colorMap[index]);
                    else
                        textFlow.appendImage(index);
                }
                break;
            }
            case 'n':
            {
                offset++;
                char next = markup.charAt(offset);
                // {n} only ends the line; {nN} ends it and then adds a second break, which becomes
                // an empty row whose height is N scaled.
                if(next != '}')
                {
                    int percentage = parseScaled(markup, offset);
                    textFlow.appendNewline();
                    textFlow.appendBreak(percentage);
                }
                else
                {
                    textFlow.appendNewline();
                }
                break;
            }
            case 's':
            {
                // An optional h or v after the s is skipped, e.g. {s} lands on the closing brace
                // and appends one space, while {s12} or {sh12} appends horizontal padding of 12
                // scaled.
                char next = markup.charAt(offset + 1);
                if(next == 'v' || next == 'h')
                    offset++;
                offset++;
                boolean vertical = next == 'v';
                next = markup.charAt(offset);
                if(next != '}')
                {
                    int size = parseScaled(markup, offset);
                    if(!vertical)
                    {
                        textFlow.appendPadding(size);
                    }
                }
                else
                    textFlow.appendChar(' ');
                break;

            }
            case 'b':
                textFlow.appendParagraphBreak();
                break;
            case 'a':
            {
                char next = markup.charAt(offset + 1);
                if(next == 'v' || next == 'h')
                    offset++;
                // value is the first length after the letter and its optional v or h, e.g. {a50,0}
                // gives (50 << 16) / 100 = 32768 as align and 0 from after the comma as anchor.
                int value = parseLength(markup, offset + 1);
                int index = markup.indexOf(',', offset);
                // index > offset also rejects the -1 returned when there is no comma, and index <
                // tagEnd rejects commas from later text.
                if(index > offset && index < tagEnd)
                {
                    int tabStart = parseLength(markup, index + 1);
                    textFlow.appendTabSpan(value, tabStart);
                }
                else if(next == 'v')
                    textFlow.appendSpacer(value);
                else
                    textFlow.appendTab(value);
                break;
            }
            case 'y':
            {
                int value = parseLength(markup, offset + 1);
                textFlow.appendSpacer(value);
                break;
            }
        }
        return offset;
    }

    protected int parseScaled(String markup, int offset)
    {
        int value = parseInt(markup, offset);
        return FixedMath.toInt(value * scale);
    }

    // 0-100, l(eft), t(op), r(ight), b(ottom) or c(enter).
    public static int parseLength(String str, int offset)
    {
        // Returns a 16.16 fraction: digits are read as a percentage, e.g. 50 gives 32768; l or t
        // give 0, r or b give 0x10000, c gives half, and any other character gives 0.
        char c = str.charAt(offset);
        if(c >= '0' && c <= '9')
        {
            int amount = parseInt(str, offset);
            amount = (amount << 16) / 100;
            return amount;
        }
        else if(c == 'l' || c == 't')
            return 0;
        else if(c == 'r' || c == 'b')
            return 0x10000;
        else if(c == 'c')
            return 0x10000 / 2;
        return 0;
    }

    public int parseIndex(String markup, int offset)
    {
        // A #name index runs up to the closing brace and is resolved by idTable; otherwise the
        // digits are read directly.
        if(markup.charAt(offset) == '#')
        {
            offset++;
            int i = offset;
            while(markup.charAt(i) != '}')
                i++;
            String key = markup.substring(offset, i);
            return idTable.indexOf(key);
        }
        return parseInt(markup, offset);
    }

    // Parses the digits starting at offset; negative numbers are not supported.
    public static int parseInt(String str, int offset)
    {
        int result = 0;
        while(true)
        {
            // Reading stops at the first non-digit, so a tag with no digits yields 0, and values
            // beyond the int range wrap around.
            char c = str.charAt(offset++);
            if(c >= '0' && c <= '9')
                result = result * 10 + c - '0';
            else
                break;
        }
        return result;
    }

    public static int findTagEnd(String markup, int start)
    {
        int end = start;
        // For a tag, end lands just past the closing brace, or at the end of the string when there
        // is none.
        if(markup.charAt(start) == '{')
        {
            end = markup.indexOf('}', end + 1);
            if(end < 0)
                end = markup.length();
            else
                end++;
        }
        else
        {
            while(true)
            {
                end = markup.indexOf('{', end);
                if(end < 0)
                {
                    end = markup.length();
                    break;
                }
                // A brace after a backslash is escaped and the search resumes past it, e.g. in
                // ab\{c{d} starting at 0 the brace at 3 is passed over and the run ends at 5.
                if(end > 0 && markup.charAt(end - 1) == '\\')
                    end++;
                else
                    break;
            }
        }
        return end;
    }
}
