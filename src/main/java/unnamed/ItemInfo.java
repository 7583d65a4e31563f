/*
 * Holds one item's kind, rank, quantity and map position in units, and builds its display text
 * from TextTable ids chosen by kind. Once setPosition has been called, the item shows a fixed
 * label and no subtitle.
 */
package unnamed;

public class ItemInfo {
    public int kind, rank, quantity;
    public float[] position = new float[2];
    public int slot;
    public boolean placed;
    
    public ItemInfo(int kind, float x, float y, int rank, int quantity) {
        this.kind = kind;
        this.position[0] = x;
        this.position[1] = y;
        this.rank = rank;
        // slot starts at -1 and is not changed anywhere in this class.
        this.slot = -1;
        this.quantity = quantity;
    }
    
    public void setPosition(float x, float y) {
        position[0] = x;
        position[1] = y;
        placed = true;
    }

    public String getLabel() {
        short key;
        if (placed) {
            key = 50;
        } else {
            // dialogStrings holds two entries per kind: the label at 2·kind and the subtitle at
            // 2·kind + 1. Kind 3 uses entries 6 and 7.
            key = TextTable.dialogStrings[kind * 2];
        }
        return TextTable.getString(key);
    }

    public String getSubtitle() {
        if (placed) {
            return null;
        } else {
            return TextTable.getString(TextTable.dialogStrings[kind * 2 + 1]);
        }
    }
    
    public boolean hasSubtitle() {
        String text = getSubtitle();
        return text != null && text.trim().length() > 0;
    }

    public String getDetail(int i) {
        // helpStrings counts from kind 45 with two entries per kind. For kind 47 and i = 1 the
        // index is (47 - 45) × 2 + 1 = 5.
        return TextTable.getString(TextTable.helpStrings[(kind - 45) * 2 + i]);
    }

    public String describe() {
        // Ranks below 5 get a fixed string; only ranks 5 and up build the formatted text.
        if (rank < 5) {
            return "REMOVE THIS";
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("{f5}");
            buffer.append(getDetail(0));
            buffer.append("{n4}");
            buffer.append("{f4}");
            buffer.append(getLabel());
            // The joining string and the subtitle are added only when the subtitle has text other
            // than whitespace.
            if (hasSubtitle()) {
                buffer.append("{f4}");
                buffer.append(TextTable.getString((short)171));
                buffer.append("{f4}");
                buffer.append(getSubtitle());
            }
            buffer.append("{n12}");
            buffer.append("{f0}");
            buffer.append(getDetail(1));
            return buffer.toString();
        }
    }
}
