/**
 * Drives a stack of integer states through queued push and pop commands, handing each change and
 * event to subclass hooks. scheduleNext applies the queue, then either steps through pending
 * resource work in mode 1 or goes through resetAfterRun, which may wait in mode 6 for limitA
 * before running in mode 3. In mode 3, step spends the time budget in rounds of 20 via onTimer,
 * and input is forwarded to the top state; any commands queued meanwhile go through runPending,
 * optionally waiting in mode 7 for limitB before being applied. All runner state is static and
 * shared through current, set by reset.
 */
public abstract class ScriptRunner {
   /**
    * 0 while queued commands are applied, 1 while pending resource work is stepped, 6 waiting for
    * limitA, 3 running, 7 waiting for limitB.
    */
   private static int mode = 0;
   private static int limitA = 0;
   private static int limitB = 0;
   private static int[] valueStack = new int[8];
   private static int valueTop = 0;
   // Each entry keeps its command kind in the top nibble and its argument in the low 20 bits.
   private static int[] commandQueue = new int[16];
   private static int queueLength = 0;
   private static int elapsed = 0;
   /**
    * elapsed is time spent in onTimer rounds, timeBudget the time granted by addTimeBudget, both
    * in step's units of 20 per round.
    */
   private static int timeBudget = 0;
   private static ScriptRunner current;
   private static boolean needsRedraw;
   private int counter;
   private int pendingCount;
   private int baseCount;
   private boolean queueChanged;

   /**
    * Queuing a push of 0 and applying it at once leaves state 0 on an empty stack and calls
    * onCommand(0, -1, 0).
    */
   public final void reset() {
      valueTop = -1;
      queueLength = 0;
      elapsed = 0;
      timeBudget = 0;
      current = this;
      mode = 0;
      ResourcePools.initPools();
      pushWait(0);
      this.scheduleNext();
   }

   /**
    * Empties the stack top to bottom, calling onEnter for each value; queued commands are left
    * untouched.
    */
   public static void flushStack() {
      while(valueTop >= 0) {
         current.onEnter(valueStack[valueTop--]);
      }

   }

   /**
    * Input reaches the top state only while running with no pending work; runPending then applies
    * any commands the hook queued in the same call.
    */
   public final void onValue(int value) {
      if (mode == 3 && this.pendingCount == 0 && valueTop >= 0) {
         this.onSelect(valueStack[valueTop], value);
         this.runPending();
      }

   }

   /**
    * Unlike the other input paths this does not apply queued commands afterwards.
    */
   public final void onRelease() {
      if (mode == 3) {
         if (this.pendingCount == 0 && valueTop >= 0) {
            this.onRepeat(valueStack[valueTop]);
            return;
         }

      }
   }

   public final void onPress(int action, int x, int y) {
      if (mode == 3 && this.pendingCount == 0 && valueTop >= 0) {
         this.onDrag(valueStack[valueTop], action, x, y);
         this.runPending();
      }

   }

   public final void onHold(int action, int x, int y) {
      if (mode == 3 && this.pendingCount == 0 && valueTop >= 0) {
         this.onScroll(valueStack[valueTop], 0, action, x, y);
         this.runPending();
      }

   }

   /**
    * Returns 0 when the stack is empty or during mode 1, and 20 otherwise.
    */
   public final int step() {
      if (valueTop < 0) {
         return 0;
      } else {
         int top = valueStack[valueTop];
         switch(mode) {
         case 1:
            // With a base of 2 and 5 available, pendingCount is 7: counter 0 frees unused pools, 1
            // to 5 allocate, 6 and 7 call onExit, and at 7 the work ends and resetAfterRun runs.
            ++this.counter;
            if (this.counter == 0) {
               ResourcePools.freeUnused();
            } else {
               if (this.counter <= this.pendingCount - this.baseCount) {
                  ResourcePools.allocate();
               } else {
                  this.onExit(top);
               }

               if (this.counter == this.pendingCount) {
                  this.pendingCount = 0;
                  clearTimersPrivate();
                  this.resetAfterRun();
               }
            }

            Gfx.markReady();
            return 0;
         case 3:
            int rounds = 0;

            do {
               // Rounds continue while elapsed has not passed the budget, so the last round can
               // overshoot it by up to 20.
               if (elapsed - timeBudget > 0 || this.pendingCount != 0) {
                  Gfx.markReady();
                  return 20;
               }

               elapsed += 20;
               this.onTimer(top);
               if (this.runPending()) {
                  Gfx.markReady();
                  return 20;
               }
            } while(rounds++ < 10);

            // After 11 rounds any leftover backlog is dropped: a budget of 500 from elapsed 0 runs
            // rounds up to 220, then jumps to 500.
            elapsed = timeBudget;
            break;
         case 6:
            needsRedraw = true;
            // needsRedraw stays set each step so redraw keeps reporting progress toward the limit.
            if (timeBudget >= limitA) {
               setMode(3);
               clearTimersPrivate();
            }
            break;
         case 7:
            needsRedraw = true;
            if (timeBudget >= limitB) {
               clearTimersPrivate();
               this.scheduleNext();
            }
            break;
         default:
            Gfx.markReady();
            return 20;
         }

         Gfx.markReady();
         return 20;
      }
   }

   public static void addTimeBudget(int amount) {
      // The first call after the timers are cleared sets the budget to 20 and ignores amount.
      if (timeBudget == 0) {
         timeBudget = 20;
      } else {
         timeBudget += MathUtil2.clamp(amount, 1000);
      }

   }

   public final void redraw() {
      switch(mode) {
      case 1:
         if (this.counter >= 0) {
            // counter starts at -1, so progress is only reported once the first step has run.
            this.onMeasure(valueStack[valueTop], this.counter, this.pendingCount);
         }
         break;
      case 3:
         // needsRedraw is true after a mode change, and redraw clears it each call.
         this.onToggle(needsRedraw);
         break;
      case 6:
         this.onFlag(valueStack[valueTop], true, timeBudget, limitA);
         break;
      case 7:
         this.onFlag(valueStack[valueTop], false, timeBudget, limitB);
      }

      needsRedraw = false;
   }

   public final void queueTarget(int action, int x, int y) {
      if (valueTop >= 0) {
         this.onRegion(valueStack[valueTop], action, x, y);
      }

   }

   /**
    * These three pool operations set queueChanged so the next scheduleNext recounts the pending
    * work; without it pendingCount stays 0 and the runner goes straight to resetAfterRun.
    */
   public final void flushInput() {
      ResourcePools.flushPools();
      this.queueChanged = true;
   }

   public final void queueWait(int pool) {
      ResourcePools.refreshAll(pool);
      this.queueChanged = true;
   }

   public final void resetInput() {
      ResourcePools.refillSpecial();
      this.queueChanged = true;
   }

   /**
    * Depth 0 is the top of the stack.
    */
   public static final int peekValue(int depth) {
      return valueStack[valueTop - depth];
   }

   public static final int topValue() {
      return peekValue(0);
   }

   public static int getElapsed() {
      return elapsed;
   }

   public static void clearTimers() {
      elapsed = 0;
      timeBudget = 0;
   }

   private static void clearTimersPrivate() {
      elapsed = 0;
      timeBudget = 0;
   }

   public static void setLimitA(int limit) {
      limitA = limit;
   }

   public static void setLimitB(int limit) {
      limitB = limit;
   }

   public static void pushWait(int value) {
      // Kind 1 pushes the argument; pushCommand queues kind 2, which pops and passes the argument
      // to onCommand, and pushPair pops then pushes, replacing the top.
      commandQueue[queueLength++] = 268435456 | value;
   }

   public static void pushOne() {
      pushCommand(1);
   }

   public static void pushCommand(int value) {
      commandQueue[queueLength++] = 536870912 | value;
   }

   public static void pushPair(int value) {
      commandQueue[queueLength++] = 536870912;
      commandQueue[queueLength++] = 268435456 | value;
   }

   /**
    * onLeave sees the top before any queued change; leaving mode 3 with limitB set waits in mode 7
    * first.
    */
   private boolean runPending() {
      if (queueLength > 0) {
         this.onLeave(valueStack[valueTop]);
         if (mode == 3 && limitB > 0) {
            clearTimersPrivate();
            setMode(7);
         } else {
            this.scheduleNext();
         }

         return true;
      } else {
         return false;
      }
   }

   private static void setMode(int newMode) {
      mode = newMode;
      needsRedraw = true;
   }

   private void resetAfterRun() {
      clearTimersPrivate();
      this.onUpdate(valueStack[valueTop]);
      // Timers were just cleared, so any budget onUpdate grants counts as already spent before
      // onTimer runs.
      elapsed = timeBudget;
      if (limitA > 0) {
         setMode(6);
      } else {
         setMode(3);
      }

   }

   private void scheduleNext() {
      if (queueLength != 0) {
         setMode(0);
         clearTimersPrivate();
         int result = 0;

         // onCommand runs after every command while the stack is non-empty, and only the last
         // result becomes the base for pending work.
         for(int position = 0; position < queueLength; ++position) {
            int command = commandQueue[position];
            int argument = command & 1048575;
            int kind = command & 0xf0000000;
            int previous = 0;
            int popped = 0;
            if (kind == 536870912) {
               // A pop hands the removed value to onEnter, and onCommand later gets the new top,
               // that value and the command's argument.
               previous = valueStack[valueTop--];
               current.onEnter(previous);
               popped = argument;
            } else if (kind == 268435456) {
               // A push reports the previous top, or -1 when the stack was empty.
               previous = valueTop >= 0 ? valueStack[valueTop] : -1;
               valueStack[++valueTop] = argument;
            }

            if (valueTop >= 0) {
               int top = valueStack[valueTop];
               result = current.onCommand(top, previous, popped);
            }
         }

         queueLength = 0;
         if (valueTop >= 0) {
            int base = result;
            ScriptRunner runner = current;
            if (runner.queueChanged) {
               runner.queueChanged = false;
               runner.baseCount = base;
               runner.pendingCount = ResourcePools.countAvailable() + runner.baseCount;
               runner.counter = -1;
            }

            if (runner.pendingCount > 0) {
               setMode(1);
            } else {
               this.resetAfterRun();
            }
         } else {
            // The stack emptied, so no mode is entered.
            Platform.markStarted();
         }

      }
   }

   public boolean onText(int id, String text) {
      return false;
   }

   public abstract int onCommand(int state, int previous, int argument);

   public abstract void onEnter(int state);

   public abstract void onExit(int state);

   public abstract void onUpdate(int state);

   public abstract void onLeave(int state);

   public abstract void onSelect(int state, int value);

   public abstract void onRepeat(int state);

   public abstract void onDrag(int state, int action, int x, int y);

   public abstract void onScroll(int state, int kind, int action, int x, int y);

   public abstract void onTimer(int state);

   public abstract void onToggle(boolean changed);

   public abstract void onFlag(int state, boolean entering, int time, int limit);

   public abstract void onRegion(int state, int action, int x, int y);

   public abstract void onMeasure(int state, int progress, int total);
}
