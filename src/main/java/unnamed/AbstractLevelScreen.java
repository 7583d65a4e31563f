/*
 * A base for level screens that run a fixed series of result states and then wait out a message
 * before showing a results table. restart() uses up one activate() call, reloads the value table
 * for this id, clears the shared message and particle state and enters state 1. checkFinish()
 * moves the screen to state 2; after that, each step() either applies the queued nextState or
 * re-runs updateState() until state 5. Subclasses supply loading, ticking, event handling and
 * result rows. The static pendingTotal and soundVolume are shared by all screens and feed the
 * audio pulse.
 */
package unnamed;

public abstract class AbstractLevelScreen implements Skin {
    /**
     * Level thresholds per screen id, with the row as the id and the column as the slot; in state
     * 3 a slot is cleared once level reaches its threshold, e.g. id 0 slot 3 needs level 5 or
     * more.
     */
    public static final int[][] TABLE = {{0, 0, 1, 5, 8, 10}, {0, 0, 1, 2, 5}, {0, 0, 1}, {0, 0, 1, 2, 3},
            {0, 0, 1, 1, 2, 2}};
    public final int id;
    public final int count;
    public final int stride;
    public static ByteBuffer assets = ByteBuffer.allocate();


    /**
     * Set to 0 on restart, to 3 when a won result is shown and to 7 for a lost one.
     */
    int phase;
    protected int level;
    public int timer;
    protected int frameTicks;
    /**
     * Shared by every screen: addPending adds to pendingTotal, each step eases soundVolume toward
     * it, and entering state 2 zeroes both.
     */
    protected static int pendingTotal;
    protected static float soundVolume;
    protected int[] values;
    private boolean started;
    private boolean won;
    private String message;
    private int countdown;
    /**
     * State 1 waits for checkFinish, 2 loads, 3 clears reached slots, 4 shows the info row and 5
     * is done.
     */
    public int state;
    private int nextState;
    /**
     * Counts updateState calls since the last setState that did not advance; state 4 uses it to
     * show its row once before moving on.
     */
    private int idleTicks;

    public boolean active;

    protected AbstractLevelScreen(int id, int stride, int count) {
        this.id = id;
        this.count = count;
        this.stride = stride;
    }

    public final int getRank() {
        return 1 + this.id;
    }

    public final void activate() {
        this.active = true;
    }

    /**
     * Runs only once per activate(), because it clears active. Values are loaded before tick(), so
     * a subclass tick that reads valueAt sees this id's table.
     */
    public final void restart() {
        if (this.active) {
            this.active = false;
            this.phase = 0;
            this.timer = 0;
            this.frameTicks = 0;
            loadValues();
            MessageBox.reset();
            ParticlePool.clearAll();
            tick();
            started = false;
            setState(1);
        }
    }

    protected void setState(int state) {
        this.state = state;
        idleTicks = 0;
        nextState = 0;
        updateState();
    }

    /**
     * A finished state from 2 upward only queues state + 1, and step() applies it on its next
     * call, so each state lasts at least one step; state 1 queues nothing and waits for
     * checkFinish. Each state 3 call clears one slot that level has reached and stays in state 3,
     * so with id 1 and level 2 the slots with thresholds 0, 0, 1 and 2 are cleared one per step.
     */
    protected void updateState() {
        boolean proceed = false;
        switch (state) {
            case 1:
                proceed = true;
                break;
            case 2:
                AbstractLevelScreen.resetScore();
                onLoad();
                proceed = true;
                break;
            case 3:
                proceed = true;
                int slot = GameData.firstSlot(id);
                if (slot >= 0 && TABLE[id][slot] <= level) {
                    proceed = false;
                    GameData.clearSlot(id, slot);
                    PageBuilder.addTitledRow(null, getSoundName(id, slot), PageBuilder.FONT_SMALL, 32, true);
                    Feedback.pushNote(30);
                }
                break;
            case 4:
                // The first call shows the info row and counts an idle tick, so the second call
                // moves on.
                proceed = idleTicks > 0;
                if (!proceed) {
                    PageBuilder.addTitledRow(null, buildInfoText(), PageBuilder.FONT_LARGE, 32, true);
                    Feedback.pushNote(12);
                }
                break;
            default:
                break;
        }
        if (proceed) {
            if (state >= 2) {
                nextState = state + 1;
            }
        } else {
            ++idleTicks;
        }
        if (isDone()) {
            PageBuilder.addBar(37, 0, 562);
        }
        PageBuilder.flushToScreen();
    }

    private static void resetScore() {
        pendingTotal = 0;
        soundVolume = 0.0f;
    }

    public void onKey(int key) {
        switch (key) {
            case 1:
                showMessage(true, null, 0);
                break;
            case 2:
                showMessage(false, null, 0);
                break;
            default:
                break;
        }
    }

    public void showMessageById(boolean won, short textId, int timeout) {
        showMessage(won, textId > 0 ? TextTable.getString(textId) : null, timeout);
    }

    /**
     * Setting started stops the timer, sends later events to the countdown and lets step() build
     * the results table once countdown runs out; a won stage text gets 1-based arguments, e.g.
     * levelSlot 0 of 3 neighbours gives "1" and "3".
     */
    public void showMessage(boolean won, String text, int timeout) {
        if (timeout > 0 && text != null) {
            MessageBox.show(text);
        }
        if (won) {
            if (GameData.hasLevel() && GameData.currentLevel().neighborCount() > 1) {
                message = TextTable.formatWithArgs((short) 44, new String[]{Integer.toString(GameData.levelSlot + 1), Integer.toString(GameData.currentLevel().neighborCount())});
            } else {
                message = TextTable.getString((short) 8);
            }
        } else {
            message = TextTable.getString((short) 12);
        }
        started = true;
        this.won = won;
        countdown = timeout;
    }

    protected String formatOrDefault(int value, String fallback) {
        if (value > 0) {
            return formatScore(value);
        }
        return fallback;
    }

    /**
     * Rounds to the nearest hundred and prints tens with one decimal, e.g. 1250 becomes 13 and
     * then "1.3", while 49 gives "0.0".
     */
    protected String formatScore(int score) {
        score = (score + 50) / 100;
        StringBuffer buffer = new StringBuffer();
        buffer.append(score / 10);
        buffer.append('.');
        buffer.append(score % 10);
        return buffer.toString();
    }

    protected abstract int fillTable(String[][] table);

    public abstract void tick();

    public void onEnter() {
    }

    public final void checkFinish() {
        if (state < 2) {
            setState(2);
        }
        if (isDone()) {
            PageBuilder.addBar(37, 0, 562);
        }
    }

    public final boolean isDone() {
        return state == 5;
    }

    public abstract void onLoad();

    public abstract void onUnload();

    /**
     * Before a result is set, events go to the subclass; after that only code 64 counts, and it
     * zeroes countdown so the table appears on the next done step.
     */
    public void onEvent(int code, int first, int second) {
        if (!started) {
            handleEvent(code, first, second);
        } else if (code == 64) {
            countdown = 0;
        }
    }

    public abstract void handleEvent(int code, int first, int second);

    /**
     * Once done and a result is set, countdown drops by 20 per call, so a timeout of 3000 lasts
     * 150 calls; the table is marked last when the level was won with no current stage or on the
     * last stage.
     */
    public final void step() {
        if (nextState > 0) {
            setState(nextState);
            return;
        }
        if (!isDone()) {
            updateState();
            return;
        }
        if (started) {
            countdown -= 20;
            if (countdown <= 0) {
                if (won) {
                    phase = 3;
                    GameData.setFlag(id, level);
                } else {
                    phase = 7;
                }
                String[][] table = new String[4][3];
                int rows = fillTable(table);
                boolean last = won && (!GameData.hasLevel() || GameData.isLastStage());
                PageBuilder.addTable(message, table, rows, last);
                Feedback.pushNote(11);
                return;
            }
        } else {
            timer += 20;
        }
        onStateChange(!started);
        MessageBox.update();
        AbstractLevelScreen.dampSoundVolume();
    }

    private static void dampSoundVolume() {
        soundVolume = SmoothUtil.dampFloat(soundVolume, pendingTotal, 0.02f, 0.1f);
    }

    public abstract void onStateChange(boolean running);

    public abstract void onFinish(boolean flag);

    public void setLevel(int level) {
        this.level = level;
    }

    protected abstract int getLevelCount();

    /**
     * Each {tN} marker is replaced by ss[N] (label, name, number, total, title), and the other
     * brace codes stay in the text as they are.
     */
    protected String buildInfoText() {
        String name = "";
        int number;
        int total;
        String format;
        String label;
        if (GameData.hasLevel()) {
            name = GameData.currentLevel().card.getLabel();
            number = GameData.levelSlot + 1;
            total = GameData.currentLevel().neighborCount();
            format = "{n4}{al}{f3}{t0} {f7}{t2}/{t3}{n8}{al}{f2}{t4}";
            label = TextTable.getString((short) 116);
        } else {
            number = level + 1;
            total = count;
            format = "{n4}{al}{f3}{t0} {f7}{t2}{n8}{al}{f2}{t4}";
            label = TextTable.getString((short) 7);
        }
        String[] ss = new String[]{label, name, Integer.toString(number), Integer.toString(total), getTitle()};
        StringBuffer buffer = new StringBuffer(format);
        for (int index = 0; index < ss.length; ++index) {
            StringUtil.replaceAllString(buffer, "{t" + index + "}", ss[index]);
        }
        return buffer.toString();
    }

    protected String getTitle() {
        return TextTable.formatWithArg(TextTable.menuStrings[id], Integer.toString(getLevelCount()));
    }

    protected int getBest() {
        return GameData.scoreTable[id][level];
    }

    protected void setBest(int best) {
        GameData.scoreTable[id][level] = best;
        GameData.updateScore();
        GameData.save();
    }

    protected void loadValues() {
        values = ResourceLoader.getIntTable(26 + id);
    }

    /**
     * Values are stored row by row with stride entries per level, e.g. stride 4, level 2 and
     * offset 1 read index 9.
     */
    public int valueAt(int offset) {
        return values[level * stride + offset];
    }

    protected int baseIndex() {
        return level * stride;
    }

    /**
     * kind picks the text-id table and index picks the entry; a footer id of -1 gives the mode
     * string and an unknown kind gives null.
     */
    private static String getSoundName(int kind, int index) {
        short textId;
        switch (kind) {
            case 0:
                textId = TextTable.titleStrings[index];
                break;
            case 1:
                textId = TextTable.labelStrings[index];
                break;
            case 2:
                textId = TextTable.hintStrings[index];
                break;
            case 3:
                textId = TextTable.tipStrings[index];
                break;
            case 4:
                textId = TextTable.footerStrings[index];
                if (textId == -1) {
                    return TextTable.getModeString();
                }
                break;
            default:
                return null;
        }
        return TextTable.getString(textId);
    }

    public boolean isStarted() {
        return started;
    }

    public static void addPending(int amount) {
        pendingTotal += amount;
    }

    public static void setSoundEnabled(boolean enabled) {
        AudioOutput.drawPulse(soundVolume, enabled);
    }

    public int getTimer() {
        return this.timer;
    }

    /**
     * Both ends are included, e.g. 2 to 4 gives three values, and from greater than to gives an
     * empty list.
     */
    public static IntList rangeSet(int from, int to) {
        IntList list = new IntList();
        for (int value = from; value <= to; ++value) {
            list.addSorted(value);
        }

        return list;
    }
}
