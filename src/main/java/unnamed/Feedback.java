/*
 * Runs a screen as a stack of up to 8 state ids driven by queued commands. pushNote, pushCommand
 * or pushEnd, and pushLoop append tagged words to callStack. processQueue applies them in queue
 * order, calling the subclass's onExit and dispatchNext, then either starts a wait phase or
 * re-enters the top state. pollEvent steps a mode machine: mode 1 counts wait steps, mode 2 calls
 * onEnter, and mode 4 ticks onIdle and routes input through runUntil. Most state is static and
 * reached via current, so open must be called first.
 */
package unnamed;

/**
 * Base for screens driven by a stack of state ids.
 *
 * <p>State changes are queued as tagged words (push, pop, replace) whose low
 * 20 bits carry the state id, and are applied in {@link #processQueue}.
 * While idle, input events are dispatched and the current state is ticked in
 * 20 ms steps; after ten catch-up steps the deadline is snapped to the
 * current time.</p>
 */
public abstract class Feedback implements PointerSource {
    /**
     * Phase of pollEvent: 0 while the queue is applied, 1 while waiting, 2 before entering the top
     * state, and 4 while running.
     */
    private static int mode;
    private static int[] stack = new int[8];
    private static int top;
    /**
     * Pending commands. The top 4 bits tag the kind and the low 20 bits carry the payload; at most
     * 16 can be queued before processQueue runs.
     */
    private static int[] callStack = new int[16];
    private static int callDepth;
    private static int elapsed;
    private static long deadline;
    private static Feedback current;
    /**
     * Set by every setMode call and cleared by flush, so onFlush learns whether the mode changed
     * since the last frame.
     */
    private static boolean pending;
    /**
     * Wait-phase counters: step runs from -1 up to wait, and delay is the trailing part of wait
     * that is handed to onStep.
     */
    private int step;
    private int wait;
    private int delay;
    private boolean started;

    public static final void resetClock() {
        Feedback.top = -1;
        Feedback.callDepth = 0;
        Feedback.elapsed = 0;
        Feedback.deadline = GameUtils.elapsedMillis();
    }

    public final void open() {
        resetClock();
        current = this;
        mode = 0;
        EventQueueManager.initQueues();
        pushNote(0);
        processQueue();
    }

    public final void close() {
        while (Feedback.top >= 0) {
            current.onExit(stack[Feedback.top--]);
        }
    }

    /**
     * Dispatches queued input whose timestamp is within limit. Returns true as soon as a handler
     * has queued a command and dispatch has applied it, and false once input runs out or is later
     * than limit.
     */
    private boolean runUntil(long limit) {
        int event;
        do {
            event = AccelInput.peekEvent();
            if (event == 0 || AccelInput.getTimestamp() > limit) {
                return false;
            }
            AccelInput.nextEvent();
            // 0x30 goes to onKeyEvent, 0x40 to onGestureEnd, and every other kind to onEvent.
            int kind = event & 0xf0;
            int target = stack[Feedback.top];
            int data = AccelInput.queryState();
            switch (kind) {
                case 48:
                    onKeyEvent(target, data, event, AccelInput.getKeyCode(), AccelInput.getGameKey());
                    break;
                case 64:
                    onGestureEnd(target, data, event, AccelInput.getDragX(), AccelInput.getDragY());
                    break;
                default:
                    onEvent(target, data, event);
                    break;
            }
        } while (!dispatch());
        return true;
    }

    /**
     * Called each frame with the current time; returns how long the caller may sleep, in ms.
     */
    public final int pollEvent(long now) {
        // Applies commands queued since the last call before the top state is read.
        dispatch();
        if (Feedback.top < 0) {
            return 0;
        }
        int target = stack[Feedback.top];
        switch (mode) {
            case 1:
                step++;
                // step starts at -1, so the first call only clears the seen flags.
                if (step == 0) {
                    EventQueueManager.resetSeenFlags();
                    GraphicsContext.markDirty();
                    return 0;
                }
                // Example wait 5, delay 2: steps 1..3 dispatch events, steps 4 and 5 call onStep
                // with -1 and 0, and step 5 ends the wait.
                if (step <= wait - delay) {
                    EventQueueManager.dispatchEvents();
                } else {
                    onStep(target, step - wait);
                }
                if (step == wait) {
                    wait = 0;
                    resetTime();
                    setMode(2);
                }
                GraphicsContext.markDirty();
                return 0;
            case 2:
                resetTime();
                onEnter(target);
                elapsed = 0;
                setMode(4);
                break;
            case 4:
                // Returns the time left until the next 20-ms tick.
                if (Feedback.deadline > now) {
                    return (int) (Feedback.deadline - now);
                }
                int iterations = 0;
                // Catches up in 20-ms ticks and also stops once a wait is pending. Example
                // deadline 1000, now 1065: the ticks land at 1020, 1040, 1060 and 1080, then the
                // loop stops. From the eleventh tick on, the deadline is snapped to now, which
                // ends the catch-up.
                while (Feedback.deadline < now && wait == 0) {
                    Feedback.deadline += 20L;
                    elapsed += 20;
                    if (iterations++ >= 10) {
                        Feedback.deadline = now;
                    }
                    if (runUntil(Feedback.deadline)) {
                        break;
                    }
                    onIdle(target);
                    if (dispatch()) {
                        break;
                    }
                }
                GraphicsContext.markDirty();
                return 0;
            default:
                break;
        }
        GraphicsContext.markDirty();
        return 20;
    }

    /**
     * Per-frame drawing hook. It reports a release event, draws wait progress from step 0 or the
     * running state, then clears pending.
     */
    public final void flush() {
        if (AccelInput.takeEvent(80) == 81) {
            onRelease(stack[Feedback.top], AccelInput.queryState());
        }
        switch (mode) {
            case 1:
                if (step >= 0) {
                    onProgress(stack[Feedback.top], step, wait);
                }
                break;
            case 4:
                onFlush(stack[Feedback.top], pending);
                break;
            default:
                break;
        }
        pending = false;
    }

    public final void onPointer(int x, int y, int kind) {
        if (Feedback.top >= 0) {
            onPointerEvent(stack[Feedback.top], x, y, kind);
        }
    }

    /**
     * Only the first call after pause or waitFor arms the wait: wait becomes the count of new
     * events plus count, where count is the last dispatchNext result. Later calls only report
     * whether a wait remains.
     */
    public boolean onWait(int count) {
        if (started) {
            started = false;
            delay = count;
            wait = EventQueueManager.countNewEvents() + delay;
            step = -1;
        }
        return wait > 0;
    }

    public final void pause() {
        EventQueueManager.clearPending();
        started = true;
    }

    public final void waitFor(int eventId) {
        EventQueueManager.enqueueEvent(eventId);
        started = true;
    }

    /**
     * depth 0 is the top state; depth must not exceed top.
     */
    public static final int peek(int depth) {
        return stack[Feedback.top - depth];
    }

    public static final int peekTop() {
        return peek(0);
    }

    public static int elapsedTotal() {
        return elapsed;
    }

    private static void resetTime() {
        elapsed = 0;
        deadline = GameUtils.elapsedMillis();
    }

    public static void pushNote(int note) {
        pushNoteFull(note, 0, 0);
    }

    public static void pushNoteFull(int note, int param1, int param2) {
        // Example: note 5 is stored as 0x10000005. Only the low 20 bits of note reach the stack.
        callStack[callDepth++] = 268435456 | note;
    }

    public static void pushEnd() {
        pushCommand(1);
    }

    public static void pushCommand(int command) {
        callStack[callDepth++] = 536870912 | command;
    }

    public static void pushLoop(int count) {
        callStack[callDepth++] = 805306368 | count;
    }

    /**
     * Returns true when queued commands were applied, which tells callers to leave their loop
     * because the top state may have changed.
     */
    private boolean dispatch() {
        if (callDepth > 0) {
            processQueue();
            return true;
        }
        return false;
    }

    private static void setMode(int newMode) {
        mode = newMode;
        pending = true;
    }

    /**
     * Entries run in the order they were queued.
     */
    private void processQueue() {
        if (callDepth == 0) {
            return;
        }
        setMode(0);
        resetTime();
        int last = 0;
        for (int i = 0; i < callDepth; i++) {
            int entry = callStack[i];
            int payload = entry & 1048575;
            int tag = entry & 0xf0000000;
            int value = 0;
            int flag = 0;
            // Pop: the removed id goes to onExit and to dispatchNext as value, with the payload as
            // flag.
            if (tag == 536870912) {
                value = stack[Feedback.top--];
                current.onExit(value);
                flag = payload;
            } else if (tag == 268435456) {
                value = top >= 0 ? stack[Feedback.top] : -1;
                stack[++Feedback.top] = payload;
            } else if (tag == 805306368) {
                value = stack[Feedback.top];
                stack[Feedback.top] = payload;
                current.onExit(value);
            }
            if (Feedback.top >= 0) {
                int next = stack[Feedback.top];
                // Only the last dispatchNext result feeds onWait.
                last = current.dispatchNext(next, value, flag);
            }
        }
        callDepth = 0;
        if (Feedback.top >= 0) {
            if (current.onWait(last)) {
                setMode(1);
            } else {
                setMode(2);
            }
        } else {
            // An empty stack after the queue has run ends the program.
            GameUtils.requestQuit();
        }
    }

    public abstract int dispatchNext(int target, int value, int flag);

    public abstract void onEnter(int target);

    public abstract void onExit(int target);

    public abstract void onStep(int target, int step);

    public abstract void onEvent(int target, int data, int kind);

    public abstract void onRelease(int target, int data);

    public abstract void onKeyEvent(int target, int data, int kind, int keyCode, int gameKey);

    public abstract void onGestureEnd(int target, int data, int kind, int dragX, int dragY);

    public abstract void onIdle(int target);

    public abstract void onFlush(int target, boolean pending);

    public abstract void onPointerEvent(int target, int x, int y, int kind);

    public abstract void onProgress(int target, int step, int wait);
}
