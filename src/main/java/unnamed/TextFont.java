package unnamed;

/**
 * A font drawn by the game itself instead of a MIDP Font.
 */
public interface TextFont {

    int getLineHeight();

    int getAscent();

    int getLineSpacing();

    int charWidth(char c);

    int stringWidth(String s, int off, int len);

    void drawChar(char c, int x, int y);

    void drawString(String s, int off, int len, int x, int y);
}
