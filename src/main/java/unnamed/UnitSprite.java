/*
 * Draws a unit as up to four stacked images centred in a fixed 32×32 box, chosen from the unit's
 * tier, code, upgradeLevel and StageController flags. It reports click code unit.code | 1 << 16,
 * so GameView2 can tell unit taps apart from the map overlay's 32.
 */
package unnamed;

public class UnitSprite extends ClickableWidget implements Skin {
    private Unit3 unit;

    public UnitSprite(Unit3 unit) {
        this.unit = unit;
        this.clickCode = unit.code | (1 << 16);
        this.setValue(20);
    }

    @Override
    public void layout() {
        bounds[2] = 32;
        bounds[3] = 32;
    }

    @Override
    public void draw(int x, int y) {
        final int flags = StageController.getItemFlags(unit);
        // Flags of 0 mean nothing is drawn at all.
        if(flags == 0) return;
        
        final boolean highRank = unit.getTier() == 5;
        final int[] ids = { highRank ? 617 : 618,
                    619 + unit.getTier(), -1, -1 };
        
        if (unit.code == 0) ids[1] = 628;
        
        int[] offsets = new int[ids.length];
        // Level 0 clears every layer, so only the variant layer set below can appear.
        if (unit.upgradeLevel == 0) ArrayUtil.fillArray(ids, -1);
        
        if (unit.upgradeLevel == 1) {
            ids[2] = highRank ? 626 : 625;
            // A 1000 ms cosine scaled to ±5 is passed through max(0, ...), and then 5 is added.
            offsets[2] = MathUtil.max(0,
                    (int) (FloatMath.cos(6.2831855F
                            * (GameUtils.currentTimeMillis() % 1000L) / 1000.0F) * 5.0F)) - -5;
        } else if (unit.upgradeLevel != 2) {
            // Levels other than 1 and 2 drop layer 0. Level 2 keeps layers 0 and 1 without the
            // animated layer.
            ids[0] = -1;
        }
        
        // Blink the middle layer while flag 4 is set
        if((flags & 4) != 0 && 
                (GameUtils.currentTimeMillis() >> 8) % 2 == 0)
            ids[2] = -1;
        
        // Variant
        if(unit.getTier() < 5) {
            ids[3] = 632 + unit.randomTier();
            // An offset of -30 draws the variant image 30 px below the centre.
            offsets[3] = -30;
        }

        int cx = x + this.bounds[0] + bounds[2] / 2;
        int cy = y + this.bounds[1] + bounds[3] / 2;
        for (int k = 0; k < ids.length; k++) {
            // Ids of 0 or less, including the -1 placeholders, are skipped.
            if (ids[k] > 0) {
                GraphicsContext.drawImageAt(ids[k], cx
                        - (GraphicsContext.getImageWidth(ids[k]) >> 1), cy
                        - (GraphicsContext.getImageHeight(ids[k]) >> 1)
                        - offsets[k]);
            }
        }
        if(GraphicsContext.supportsTransform()) {
            drawDefault(x, y);
        }
    }
}
