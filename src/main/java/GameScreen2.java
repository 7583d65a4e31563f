/**
 * Base for a level screen that runs a numbered state machine driven by tick(). initIfNeeded
 * reloads level data and enters state 1, startPlay moves to state 2, and each completed step from
 * 2 on queues the next one until state 5, where the screen counts as finished. Once finished, tick
 * either accumulates elapsed time or, after finishWith, counts the timer down and then shows the
 * result dialog and records a win. Subclasses supply the title, drawing, input and per-tick
 * behaviour through the abstract hooks, and read level data as rows of index ints per level.
 */
public abstract class GameScreen2 implements GameContext {
   /**
    * Per type, the minimum level for each bit index returned by GameState.countBits in state 3.
    */
   public static final int[][] counts = new int[][]{{0, 0, 1, 5, 8, 10}, {0, 0, 1, 2, 5}, {0, 0, 1}, {0, 0, 1, 2, 3, 5}};
   public final int type;
   public final int tickRate;
   public final int index;
   public static ByteStream2 stateMachine = new ByteStream2();
   int phase;
   public int level;
   public int elapsed;
   /**
    * Shared by all screens; state 2 resets it to zero and addScore accumulates into it.
    */
   public static int levelScore;
   private static float smoothedValue;
   public int[] data;
   private boolean active;
   private boolean success;
   private String message;
   /**
    * timer is the countdown set by finishWith; state 5 means finished, nextState is the step
    * queued for the next tick (0 for none), and failCount counts runs of the current step that did
    * not complete.
    */
   private int timer;
   private int state;
   private int nextState;
   private int failCount;
   public boolean needsInit;

   public GameScreen2(int type, int index) {
      this.type = type;
      // tickRate is both the amount added to elapsed or taken off timer each tick and the total
      // shown in state 4 when no set is current.
      this.tickRate = 20;
      this.index = index;
   }

   public final int getSpan() {
      return 1 + this.type;
   }

   public final void requestInit() {
      this.needsInit = true;
   }

   /**
    * Runs once per requestInit; loadData comes before onStart, so getData already works inside the
    * hook.
    */
   public final void initIfNeeded() {
      if (this.needsInit) {
         this.needsInit = false;
         this.phase = 0;
         this.elapsed = 0;
         this.loadData();
         MessageOverlay.reset();
         EntityPool.clearAll();
         this.onStart();
         // Clearing active sends keys back to onKeyAction and lets tick accumulate elapsed again.
         this.active = false;
         this.setState(1);
      }
   }

   /**
    * Entering a state clears failCount and any queued nextState, then runs that state's step at
    * once.
    */
   private void setState(int newState) {
      this.state = newState;
      this.failCount = 0;
      this.nextState = 0;
      this.runState();
   }

   /**
    * A completed step in state 2 or above queues state + 1 for the next tick; state 1 only waits
    * for startPlay, and an incomplete step bumps failCount and is retried on the next tick.
    */
   private void runState() {
      boolean done;
      switch(this.state) {
      case 1:
         done = true;
         break;
      case 2:
         levelScore = 0;
         smoothedValue = 0.0F;
         this.onDraw();
         done = true;
         break;
      case 3:
         ScriptRunner.clearTimers();
         done = true;
         int bit;
         // State 3 repeats while countBits gives a non-negative bit whose threshold in counts the
         // level reaches; each pass clears that bit, picks a per-type mode offset and queues a
         // wait of 30, e.g. type 1 with bit 2 passes mode 167.
         if ((bit = GameState.countBits(this.type)) >= 0 && counts[this.type][bit] <= this.level) {
            done = false;
            GameState.clearBit(this.type, bit);
            int mode;
            switch(this.type) {
            case 0:
               mode = bit + 159;
               break;
            case 1:
               mode = bit + 165;
               break;
            case 2:
               mode = bit + 170;
               break;
            case 3:
               mode = bit + 173;
               break;
            default:
               mode = -1;
            }

            GameController.setMode(mode);
            ScriptRunner.pushWait(30);
         }
         break;
      case 4:
         ScriptRunner.clearTimers();
         // failCount works as a one-shot flag here: the first run after setState(4) shows the
         // dialog and fails, the second completes and moves on to state 5.
         if (!(done = this.failCount > 0)) {
            String setName = "";
            int number;
            int total;
            int textId;
            // With a current set the dialog shows the set name and the selected entry out of its
            // level count with text 157; otherwise level + 1 out of tickRate with text 158 and an
            // empty set name.
            if (GameState.hasCurrent()) {
               setName = ResourceArchive.getString(GameState.currentSet().location.frame);
               number = GameState.selectedIndex + 1;
               total = GameState.currentSet().getLevelCount();
               textId = 157;
            } else {
               number = this.level + 1;
               total = this.tickRate;
               textId = 158;
            }

            GameController.showDialog(StringFormatter.formatArray(textId, new String[]{setName, Integer.toString(number), Integer.toString(total), StringFormatter.format(153 + this.type, Integer.toString(this.getCount()))}), 391, 405);
            ScriptRunner.pushWait(12);
         }
         break;
      default:
         done = false;
      }

      if (done) {
         if (this.state >= 2) {
            this.nextState = this.state + 1;
         }
      } else {
         ++this.failCount;
      }

      // Only state 5 satisfies isFinished, so this runs on entering the finished state.
      if (this.isFinished()) {
         GameController.playOnce(7);
         SlotPanel.setSlot(10, (String)null, 407);
      }

   }

   /**
    * A textId of 0 or less shows no overlay text; the delay is fixed at 4000, which tick counts
    * down by tickRate, e.g. 200 ticks at 20.
    */
   public final void finish(boolean won, int textId) {
      this.finishWith(won, textId > 0 ? ResourceArchive.getString(textId) : null, 4000);
   }

   public final void finishWith(boolean won, String text, int delay) {
      // The overlay needs both a positive delay and text, but the result message below is built in
      // every case.
      if (delay > 0 && text != null) {
         MessageOverlay.showMessage(text);
      }

      if (won) {
         // A win inside a set of more than one level reports the selected position out of the set
         // size via text 138; any other win uses text 139, a loss text 140.
         if (GameState.hasCurrent() && GameState.currentSet().getLevelCount() > 1) {
            this.message = StringFormatter.formatArray(138, new String[]{Integer.toString(GameState.selectedIndex + 1), Integer.toString(GameState.currentSet().getLevelCount())});
         } else {
            this.message = ResourceArchive.getString(139);
         }

         GameController.playOnce(8);
      } else {
         this.message = ResourceArchive.getString(140);
         GameController.playOnce(9);
      }

      // From here onKey only lets key 32 zero the timer, and tick counts timer down instead of
      // accumulating elapsed.
      this.active = true;
      this.success = won;
      this.timer = delay;
   }

   public static String formatScoreOr(int score, String fallback) {
      return score > 0 ? formatScore(score) : fallback;
   }

   /**
    * Rounds to tenths: score 1234 gives (1234 + 50) / 100 = 12 tenths, printed as "1.2"; any score
    * below 50 prints "0.0".
    */
   public static String formatScore(int score) {
      int tenths = (score + 50) / 100;
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(tenths / 10);
      buffer.append('.');
      buffer.append(tenths % 10);
      return buffer.toString();
   }

   protected abstract String getTitle();

   public abstract void onStart();

   public void onIdle() {
   }

   public final void startPlay() {
      // Only moves on from states 0 or 1, so a repeated call during play does not rerun state 2.
      if (this.state < 2) {
         this.setState(2);
      }

      if (this.isFinished()) {
         SlotPanel.setSlot(10, (String)null, 407);
      }

   }

   public final boolean isFinished() {
      return this.state == 5;
   }

   public abstract void onDraw();

   public abstract void onResume();

   public abstract void onPointerPressed(int first, int second);

   public final void onKey(int key, int x, int y) {
      if (!this.active) {
         this.onKeyAction(key, x, y);
      } else if (key == 32) {
         this.timer = 0;
      }

   }

   public abstract void onKeyAction(int key, int x, int y);

   public final void tick() {
      // A queued nextState takes priority; otherwise an unfinished state's step is retried, and
      // only state 5 reaches the branch below.
      if (this.nextState > 0) {
         this.setState(this.nextState);
      } else if (!this.isFinished()) {
         this.runState();
      } else {
         if (this.active) {
            this.timer -= this.tickRate;
            // When the countdown ends, a win records the level's bit and sets phase 3, a loss sets
            // phase 7; the dialog flag is true only for a win with no current set or on the set's
            // last entry. Returning here skips onActivate and the smoothing for this tick.
            if (this.timer <= 0) {
               if (this.success) {
                  this.phase = 3;
                  GameState.setBit(this.type, this.level);
               } else {
                  this.phase = 7;
               }

               DialogBox.showDialog(this.message, this.getTitle(), this.success && (!GameState.hasCurrent() || GameState.isLastEntry()));
               ScriptRunner.pushWait(11);
               return;
            }
         } else {
            this.elapsed += this.tickRate;
         }

         // onActivate gets true while play runs and false during the finish countdown.
         this.onActivate(!this.active);
         MessageOverlay.update();
         // drawScore shows this eased value rather than levelScore itself.
         smoothedValue = Interpolator.smoothApproach(smoothedValue, levelScore, 0.02F, 0.1F);
      }
   }

   public abstract void onActivate(boolean running);

   public abstract void onDeactivate(boolean flag);

   public final void setLevel(int newLevel) {
      this.level = newLevel;
   }

   protected abstract int getCount();

   public final int getCurrentValue() {
      // stars is indexed by type then level; setValue saves after every write.
      return GameState.stars[this.type][this.level];
   }

   public final void setValue(int value) {
      GameState.stars[this.type][this.level] = value;
      GameState.save();
   }

   public final void loadData() {
      // Each type reads the table at index 2 + type, laid out as one row of index ints per level.
      this.data = ResourceArchive.readIntsFromIndex(2 + this.type);
   }

   public final int getData(int offset) {
      // e.g. index 6, level 2, offset 1 reads data[13].
      return this.data[this.level * this.index + offset];
   }

   public final int getOffset() {
      return this.level * this.index;
   }

   public final boolean isStarted() {
      return this.active;
   }

   public static void addScore(int amount) {
      levelScore += amount;
   }

   public static void drawScore(boolean flag) {
      HudRenderer3.drawTimerValue(smoothedValue, flag);
   }
}
