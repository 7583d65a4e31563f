/**
 * Builds a menu from string ids in its Widget: an optional title and subtitle, then one cell per
 * item in rows of the given number of columns. Item -1 is left out and -2 ends the row with a gap.
 * The Widget hit-tests the cells, scrolls and draws them through the 4096+ callbacks.
 */
public final class ImageEncoder {
    public Widget encoder;

    public ImageEncoder(float reservedRatio) {
        encoder = new Widget(reservedRatio);
    }

    public final void configure(int titleId, int subtitleId, int[] itemIds, int columns) {
        configure(titleId, subtitleId, itemIds, columns, false, false);
    }

    /**
     * What the two flags select cannot be seen from the callers (states 2 and 31 pass true,
     * false; state 28 passes false, true); the menu is built the same either way.
     */
    public final void configure(int titleId, int subtitleId, int[] itemIds, int columns, boolean flagA, boolean flagB) {
        encoder.reset();
        TextLayout scene = encoder.scene;
        scene.appendAlign(32768);
        if (titleId >= 0) {
            scene.appendFont(8);
            scene.appendText(ResourceArchive.getString(titleId));
            scene.newLine();
            scene.appendNewline(12);
        }
        if (subtitleId >= 0) {
            scene.appendFont(1);
            MarkupParser.parseMarkup(scene, ResourceArchive.getString(subtitleId), GameController.menuLayout, GameController.iconIds);
            scene.newLine();
            scene.appendNewline(12);
        }
        // Every cell gets the width of the widest, so the columns line up.
        int width = -1;
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] >= 0) {
                Panel panel = new Panel(itemIds[i]);
                panel.layout(3);
                width = MathUtil2.max(width, panel.bounds[2]);
            }
        }
        scene.setLeading(10);
        int column = 0;
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == -2) {
                scene.newLine();
                scene.appendNewline(12);
                column = 0;
            } else if (itemIds[i] != -1) {
                if (column == columns) {
                    scene.newLine();
                    column = 0;
                } else if (column > 0) {
                    scene.appendSpace(10);
                }
                encoder.addCell(itemIds[i], 0, width, 0);
                column++;
            }
        }
        encoder.setScale(0.8F, 1.0F, 32768, 32768, 15, 10);
    }

    /** Draws the menu; below 1 only a frame grows, as for the message box. */
    public final void setQuality(float t) {
        encoder.drawScaled(t);
    }
}
