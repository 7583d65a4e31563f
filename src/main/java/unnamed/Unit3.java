/*
 * Wraps an ItemInfo with an int code split into a tier (the bits above the low 8) and a variant
 * (the low 8 bits), plus a sprite and a label icon. It also tracks neighbour ids whose progress is
 * kept in GameData flags and score tables.
 */
package unnamed;

public class Unit3 implements Skin {
    public final ItemInfo card;
    public final int code, tier, variant;

    public int upgradeLevel;
    private int[] neighbors;
    private int marks;
    public UnitSprite view;
    public Widget icon;

    public Unit3(ItemInfo card, int code) {
        this.card = card;
        this.code = code;
        // Code 0x0503 gives tier 5 and variant 3.
        this.tier = code >> 8;
        this.variant = code & 0xFF;
        this.view = new UnitSprite(this);

        // Icon
        icon = new BoundedWidget(new NamedImageDrawable(7, card.getLabel()));
    }

    public int getTier() {
        return tier;
    }

    public int getVariant() {
        return variant;
    }

    public int neighborCount() {
        return neighbors != null ? neighbors.length : 0;
    }

    public int neighborAt(int i) {
        // An index outside the range, or no neighbours set, returns -1.
        return i >= 0 && i < neighborCount() ? neighbors[i] : -1;
    }

    public void setNeighbors(int[] neighbors) {
        this.neighbors = neighbors;
    }

    public int countConnected() {
        // With 3 or more stars, every neighbour counts. Otherwise only the leading neighbours with
        // their flag set count, stopping at the first one without it.
        if(GameData.getLevelStars(code) >= 3) return neighborCount();
        else {
            int i = 0;
            while(i < neighborCount() && GameData.hasFlag(getTier(), neighbors[i])) i++;
            return i;
        }
    }

    public int sumScores() {
        int sum = 0;
        for (int k = 0; k < neighborCount(); k++) {
            sum += GameData.scoreTable[getTier()][neighbors[k]];
        }
        return sum;
    }

    public int randomTier() {
        // Tier 0 picks a random value between 0 and variant - 1 with MathUtil.randomInRange; other
        // tiers always return the variant.
        return getTier() == 0 ? MathUtil.randomInRange(0, getVariant() - 1)
                : getVariant();
    }

    public void upgrade(int level) {
        // Stars are only ever raised; a lower level leaves the stars and upgradeLevel as they are.
        if (level > GameData.getLevelStars(code)) {
            GameData.setLevelStars(code, level);
            upgradeLevel = level;
        }
        // Level 3 or more sets the flag for every neighbour, even when the stars did not change.
        if (level >= 3) {
            for (int i = 0; i < neighborCount(); i++) {
                GameData.setFlag(getTier(), neighbors[i]);
            }
        }
    }

    public void setMarks(int marks) {
        this.marks = marks;
    }
}
