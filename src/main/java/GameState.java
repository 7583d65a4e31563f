/**
 * Static campaign and progress state. save() and load() must write and read the fields in exactly
 * the same order and with the same sizes; the record is record 1 of "asema" (SaveStore).
 */
public final class GameState {
    /** One entry per quest node, by graph index: packedId, stars, node kind and reward. */
    public static int[] ids;
    public static int[] counts;
    public static int[] times;
    public static int[] extras;
    /** Player map position; (0, 0) means no player yet. */
    public static float[] position = new float[2];
    public static final float[] cameraPos = new float[2];
    /** Language id, -1 for none. Kept by reset, like the sound setting. */
    public static int mode = -1;
    public static boolean enabled = true;
    /** Game mode 0..3 and the level inside it. */
    public static int level;
    public static int lives;
    /** Baselines of sumCompleted and countCompleted(3) taken after the last result screen. */
    public static int stage;
    public static int tileCount;
    /** packedId of the current quest (-1 for none) and the entry of its level list being played. */
    public static int selectedId = -1;
    public static int selectedIndex = -1;
    /** Set once the current quest's last entry is won; confirmSelection then completes it. */
    public static boolean paused;
    /** One-shot flag: the first detail card of quest 0 is skipped once. */
    public static boolean musicOn = true;
    public static int[][] stars = new int[5][50];
    /** Per tier, one bit per won level. */
    private static int[] bits = new int[5];
    /** Per mode, one bit per hint of GameScreen2.counts still to show. */
    private static int[] hints = new int[GameScreen2.counts.length];
    /** Tiers whose story has been shown. */
    private static int shown;

    public static boolean isBit(int type, int index) {
        return (bits[type] & 1 << index) != 0;
    }

    public static void setBit(int type, int index) {
        bits[type] |= 1 << index;
    }

    public static void clearBit(int type, int index) {
        hints[type] &= ~(1 << index);
    }

    /** Returns the lowest hint bit still pending for the mode, or -1. */
    public static int countBits(int type) {
        return BitUtil.trailingZeros(hints[type]);
    }

    /** Sets the bit and returns whether it was already set. */
    public static boolean testAndSetFlag(int bit) {
        boolean wasSet = (shown & 1 << bit) != 0;
        shown |= 1 << bit;
        return wasSet;
    }

    private static int indexOf(int packedId) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == packedId) {
                return i;
            }
        }
        return -1;
    }

    /** Stored stars of the quest, or -1 when no entry has that id. */
    public static int getStatus(int packedId) {
        int index = indexOf(packedId);
        return index != -1 ? counts[index] : -1;
    }

    public static void setStatus(int packedId, int value) {
        int index = indexOf(packedId);
        if (index != -1) {
            counts[index] = value;
        }
    }

    /**
     * Makes the quest current. Play starts at its first level not yet won, or at 0 when all are.
     */
    public static void submit(QuestProgress quest) {
        selectedId = quest.packedId;
        if ((selectedIndex = quest.countCompleted()) >= quest.getLevelCount()) {
            selectedIndex = 0;
        }
        paused = false;
    }

    public static void clearCurrent() {
        selectedId = -1;
        selectedIndex = -1;
        paused = false;
    }

    public static void pause() {
        paused = true;
    }

    public static boolean hasCurrent() {
        return selectedId >= 0;
    }

    public static QuestProgress currentSet() {
        return hasCurrent() ? AudioPlayer.getEntityById(selectedId) : null;
    }

    /** Level id of the current entry, -1 past the end. Needs a current quest. */
    public static int currentEntryId() {
        return currentSet().getLevelId(selectedIndex);
    }

    public static boolean isLastEntry() {
        return hasCurrent() && selectedIndex == currentSet().getLevelCount() - 1;
    }

    /**
     * Raises the current quest to 3 stars. Returns true only when its stored stars were below 3.
     */
    public static boolean completeCurrent() {
        int index;
        if ((index = indexOf(selectedId)) == -1) {
            return false;
        }
        boolean improved = counts[index] < 3;
        currentSet().updateStars(3);
        return improved;
    }

    /** Number of levels in the quests that have 3 stars. */
    public static int sumCompleted() {
        int total = 0;
        for (int i = 0; i < AudioPlayer.entities.length; i++) {
            if (AudioPlayer.entities[i] != null && AudioPlayer.entities[i].stars >= 3) {
                total += AudioPlayer.entities[i].getLevelCount();
            }
        }
        return total;
    }

    public static int countCompleted(int minStars) {
        int count = 0;
        for (int i = 0; i < AudioPlayer.entities.length; i++) {
            if (AudioPlayer.entities[i] != null && AudioPlayer.entities[i].stars >= minStars) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clears the progress and writes the cleared state at once. Language and sound stay.
     */
    public static void reset() {
        clear();
        save();
    }

    private static void clear() {
        // Drops the loaded map, so the next loadLevelData builds the quests anew, and puts the
        // camera back at its start.
        AudioPlayer.clearState();
        bits = new int[5];
        stars = new int[5][50];
        level = lives = stage = tileCount = shown = 0;
        position[0] = position[1] = 0.0F;
        for (int i = 0; i < hints.length; i++) {
            // One bit per entry of the mode's row, so a row of 6 gives 0b111111.
            hints[i] = (1 << GameScreen2.counts[i].length) - 1;
        }
        clearCurrent();
        ids = counts = times = extras = null;
        musicOn = true;
    }

    /**
     * A missing or empty record leaves the cleared state, with language and sound as they were.
     */
    public static void load() {
        clear();
        ByteStream2 stream = new ByteStream2();
        if (SaveStore.load(0, stream) && stream.remaining() > 0) {
            mode = stream.readInt();
            enabled = stream.readBoolean();
            for (int row = 0; row < 5; row++) {
                bits[row] = stream.readInt();
                for (int col = 0; col < 50; col++) {
                    stars[row][col] = stream.readInt();
                }
            }
            stage = stream.readInt();
            tileCount = stream.readInt();
            position[0] = Float.intBitsToFloat(stream.readInt());
            position[1] = Float.intBitsToFloat(stream.readInt());
            for (int i = 0; i < hints.length; i++) {
                hints[i] = stream.readInt();
            }
            level = stream.readInt();
            lives = stream.readInt();
            shown = stream.readInt();
            // When the flag is false, the quest arrays stay null from clear.
            if (stream.readBoolean()) {
                int count = stream.readInt();
                ids = new int[count];
                counts = new int[count];
                times = new int[count];
                extras = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = stream.readInt();
                    counts[i] = stream.readInt();
                    times[i] = stream.readInt();
                    extras[i] = stream.readInt();
                }
            }
            musicOn = stream.readBoolean();
            InputHandler.skipInput(stream);
        }
        AudioPlayer.createPlayerNode();
    }

    public static void save() {
        ByteStream2 stream = new ByteStream2();
        stream.writeInt(mode);
        stream.writeBoolean(enabled);
        for (int row = 0; row < 5; row++) {
            stream.writeInt(bits[row]);
            for (int col = 0; col < 50; col++) {
                stream.writeInt(stars[row][col]);
            }
        }
        stream.writeInt(stage);
        stream.writeInt(tileCount);
        stream.writeFloat(position[0]);
        stream.writeFloat(position[1]);
        for (int i = 0; i < hints.length; i++) {
            stream.writeInt(hints[i]);
        }
        stream.writeInt(level);
        stream.writeInt(lives);
        stream.writeInt(shown);
        stream.writeBoolean(ids != null);
        if (ids != null) {
            stream.writeInt(ids.length);
            for (int i = 0; i < ids.length; i++) {
                stream.writeInt(ids[i]);
                stream.writeInt(counts[i]);
                stream.writeInt(times[i]);
                stream.writeInt(extras[i]);
            }
        }
        stream.writeBoolean(musicOn);
        InputHandler.readInput(stream);
        stream.flip();
        SaveStore.save(0, stream);
    }
}
