/*
 * Slot widget that draws a numbered item entry as a TextFlow over its animated button background;
 * buildItem fills the flow and sets click code 256 plus the slot index, clearLayout sets code 0
 * and empties it.
 */
package unnamed;

public class ItemSlot extends AnimatedClickableWidget implements Skin {

    private int index;
    private TextFlow builder;

    public ItemSlot(int index) {
        super(0);
        builder = new TextFlow();
        this.index = index;
    }

    public void buildItem(int i) {
        setClickCode(256 + index);
        setIconId(559);
        builder.reset();
        builder.appendTabSpan(32768, 32768);
        builder.setColor(17);
        // The slot number is shown one-based: index 0 displays 1.
        builder.appendText(Integer.toString(index + 1));
        builder.appendNewline();
        builder.setColor(18);
        builder.appendImage(561);
        builder.appendPadding(2);
        builder.appendText(Integer.toString(i));
        // Layout must follow the appends so the flow size used in draw reflects the new content.
        builder.layout(GraphicsContext.getWidth(), true);
    }

    public void clearLayout() {
        setClickCode(0);
        setIconId(560);
        builder.reset();
    }

    public void draw(int ox, int oy) {
        if (!GraphicsUtil.isRectVisible(bounds[0] + ox, bounds[1] + oy, bounds[2], bounds[3]))
            return;
        super.draw(ox, oy);
        ox += bounds[0] + Geometry.scaleDelta(bounds[2], builder.getWidth(), 32768);
        oy += bounds[1] + Geometry.scaleDelta(bounds[3], builder.getHeight(), 32768);
        builder.draw(ox, oy);
    }

}
