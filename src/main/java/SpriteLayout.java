/**
 * Places board cells as sprites: drawCell turns a cell number into screen coordinates and passes
 * them to createSprite, which fills a pooled entity's position, velocity and state slots.
 */
public final class SpriteLayout implements Updatable
{
    static void createSprite(int slot, int kind, float x, float y, float vx, float vy, int base, int widthIdx, int alignment, int zOrder, int depth)
    {
        Entity entity = EntityPool.acquire(16, 2);
        entity.type = 16;
        entity.variant = kind;
        float[] pos = entity.position;
        float[] vel = entity.velocity;
        pos[0] = x;
        pos[1] = y;
        vel[0] = vx;
        vel[1] = vy;
        int[] attrs = entity.state;
        ArrayFill.fillInts(attrs, 0);
        attrs[5] = base;
        attrs[0] = widthIdx;
        attrs[2] = alignment;
        attrs[3] = 80;
        attrs[4] = 0;
        attrs[1] = 0;
        attrs[6] = depth;
    }

    static void drawCell(int team, int cell, int depth)
    {
        int originX = Renderer.offsetX;
        int originY = Renderer.offsetY;
        originX += 20;
        originY += 17;
        // Ten columns of 40 by 35 pixels, with odd rows shifted 20 right: cell 13 is column 3, row
        // 1, drawn at offsetX + 160, offsetY + 52.
        int col = cell % 10;
        int row = cell / 10;
        int x = originX + col * 40;
        int y = originY + row * 35;

        if (row % 2 == 1)
        {
            x += 20;
        }

        int asset = team == 1 ? 121 : 133;
        createSprite(16, team == 0 ? 1 : 0, x, y, 0.0F, 0.0F, 960 + depth, asset, 12, 80, depth);
    }
}
