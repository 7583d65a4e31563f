/**
 * Font interface for measuring and drawing text.
 */
public interface TextRenderer2 {


    int getLineHeight();

    int getAscent();

    int getDescent();

    int charWidth(char ch);

    int stringWidth(String s);

    int drawTextAt(String s, int x, int y);

    /** Draws the specified char at the specified location. */
    void drawChar(char ch, int x, int y);

    void drawText(String s, int x, int y);

    void drawTextInBox(String s, int x, int y, int boxWidth, int boxHeight);


}
