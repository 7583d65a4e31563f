package unnamed;

/**
 * A canvas data block holding drawable elements in a layered queue.
 *
 * <p>The view capacity is floored at 16. {@link CanvasScene#read} loads
 * elements from a reader, each with a type, bounds and optional frame
 * values; {@link CanvasScene#drawAt} draws every element in queue order.</p>
 */
public class CanvasScene extends DataBlock {
    protected IndexedPriorityQueue view;
    protected ValueMap spriteList;

    public CanvasScene(String name) {
        this(name, 16);
    }

    public CanvasScene(String name, int capacity) {
        super(name, "CanvasData");
        if (capacity < 16) capacity = 16;
        view = new IndexedPriorityQueue(capacity);
        spriteList = new ValueMap();
    }

    public void clear() {
        view.clear();
    }

    /**
     * Clears first. Each element is a sprite id, four params, a frame count and that many frames;
     * a count of zero or less leaves frames null. Every element goes to layer 0 with a zero
     * offset.
     */
    public void read(ByteBuffer reader) {
        clear();
        int count = reader.readInt();
        for (int index = 0; index < count; index++) {
            int layer = 0;
            int spriteId = reader.readInt();
            int[] params = new int[4];
            int i;
            for (i = 0; i < params.length; i++) params[i] = reader.readInt();
            int[] offset = new int[2];
            int frameCount = reader.readInt();
            int[] frames = null;
            if (frameCount > 0) {
                frames = new int[frameCount];
                for (i = 0; i < frameCount; i++) frames[i] = reader.readInt();
            }
            add(TileFactory.getInstance().loadTile(spriteId, params, offset, frames), layer);
        }
    }

    /**
     * Sets the owner so image elements can resolve ids through spriteList.
     */
    public Sprite2 add(Sprite2 sprite, int layer) {
        view.enqueue(sprite, layer);
        sprite.setOwner(this);
        return sprite;
    }

    /**
     * Draws in queue order, skipping empty slots.
     */
    public void drawAt(int x, int y) {
        int index = view.getHead();
        while (view.isValid(index)) {
            Sprite2 sprite = (Sprite2) view.getValue(index);
            if (sprite != null) sprite.draw(x, y);
            index = view.getNext(index);
        }
    }
}
