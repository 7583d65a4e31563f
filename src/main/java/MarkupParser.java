/**
 * Turns brace markup into TextLayout calls, one segment per loop pass. Plain text up to the next
 * unescaped brace goes to appendTextRange, and a tag in braces is dispatched on its first letter:
 * f and i append fonts or images, a and y set alignment, s adds space, n breaks lines. Font and
 * image numbers index into fontIds or imageIds when those arrays are given.
 */
public final class MarkupParser
{

    public static void parseMarkup(TextLayout layout, String text, int[] fontIds, int[] imageIds) {
        int length = text.length();
        int pos = 0;

        while (pos < length) {
            int markupStart = pos;
            int braceIdx;
            int searchPos = pos;

            int markupEnd;
            if (text.charAt(markupStart) == '{') {
                int closeBrace = text.indexOf('}', searchPos + 1);
                // An unclosed tag runs to the end of the text.
                markupEnd = closeBrace < 0 ? text.length() : closeBrace + 1;
            } else {
                // plain text runs up to the next unescaped brace
                for (; (braceIdx = text.indexOf('{', searchPos)) >= 0; searchPos = braceIdx + 1) {
                    // A brace after a backslash is passed over; the backslash stays in the
                    // appended range, so a\{b is appended with it.
                    if (braceIdx > 0 && text.charAt(braceIdx - 1) == '\\') continue;
                    break;
                }
                markupEnd = braceIdx < 0 ? text.length() : braceIdx;
            }

            if (text.charAt(pos) == '{') {
                pos++;
                char tag = text.charAt(pos);

                // Unknown letters match no case and the tag is skipped.
                switch (tag) {
                    case 'c':
                    case 'f':
                    case 'i':
                        // parseDecimal stops at the first non-digit, so {f} reads 0 and {f2} with
                        // fontIds {7, 9, 11} appends font 11; digits that reach the end of the
                        // text make charAt throw StringIndexOutOfBoundsException.
                        int resourceIdx = parseDecimal(text, ++pos);
                        if (tag == 'f') {
                            if (fontIds == null) {
                                layout.appendFont(resourceIdx);
                            } else {
                                layout.appendFont(fontIds[resourceIdx]);
                            }
                        } else if (tag == 'i') {
                            if (imageIds == null) {
                                layout.appendImage(resourceIdx);
                            } else {
                                layout.appendImage(imageIds[resourceIdx]);
                            }
                        }
                        break;

                    case 'a':
                        int align = parseSizeArg(text, pos + 1);
                        // A comma counts only inside this tag: {a50,100} calls
                        // appendAlignTo(32768, 65536), while {ac} calls appendAlign(32768).
                        int commaPos = text.indexOf(',', pos);
                        if (commaPos > pos && commaPos < markupEnd) {
                            int width = parseSizeArg(text, commaPos + 1);
                            layout.appendAlignTo(align, width);
                        } else {
                            layout.appendAlign(align);
                        }
                        break;

                    case 's':
                        pos++;
                        // {s} calls appendWhitespace and {s12} calls appendSpace(12).
                        if (text.charAt(pos) == '}') {
                            layout.appendWhitespace();
                        } else {
                            int px = parseDecimal(text, pos);
                            layout.appendSpace(px);
                        }
                        break;

                    case 'n':
                        pos++;
                        // {n} only starts a line; {n3} also passes 3 to appendNewline.
                        if (text.charAt(pos) == '}') {
                            layout.newLine();
                        } else {
                            int lineAlign = parseDecimal(text, pos);
                            layout.newLine();
                            layout.appendNewline(lineAlign);
                        }
                        break;

                    case 'y':
                        int yAlign = parseSizeArg(text, pos + 1);
                        layout.appendVAlign(yAlign);
                        break;
                }
            } else {
                layout.appendTextRange(text, pos, markupEnd);
            }

            pos = markupEnd;
        }
    }

    // percentage or keyword as a 16.16 fraction
    private static int parseSizeArg(String text, int pos)
    {
        char c = text.charAt(pos);

        if (c >= '0' && c <= '9')
        {
            // 25 gives (25 << 16) / 100 = 16384, a quarter of 0x10000.
            return (parseDecimal(text, pos) << 16) / 100;
        }

        if (c == 'l' || c == 't') return 0;
        if (c == 'r' || c == 'b') return 0x10000;
        if (c == 'c') return 0x8000;

        // Any other character gives 0, the same as l or t.
        return 0;
    }

    private static int parseDecimal(String text, int pos) {
        int result = 0;

        char c;
        while ((c = text.charAt(pos++)) >= '0' && c <= '9') {
            result = result * 10 + (c - '0');
        }

        return result;
    }

}
