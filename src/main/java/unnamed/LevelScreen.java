/*
 * Drives one timed level inside the AbstractLevelScreen framework. It passes touches and frame
 * updates to AntGameScreen and draws through GameRenderer. onLoad picks a level resource from this
 * screen's value row and hands its bytes plus six row values to AntGameScreen.startLevel. Each
 * active frame compares the WorldMap counters and the timer to decide on progress messages or the
 * level's end. As a DataLoader, it also adjusts background and image blocks by name while they are
 * registered.
 */
package unnamed;

public class LevelScreen extends AbstractLevelScreen implements Actor, DataLoader {
   private boolean warnedLow;
   private int finishTime;

   public LevelScreen() {
      super(1, 7, 20);
   }

   /**
    * Clears the once-per-level warning and finish time after the values are loaded, so a replay
    * starts clean.
    */
   public void tick() {
      this.loadValues();
      this.warnedLow = false;
      this.finishTime = 0;
   }

   public void onLoad() {
      // The row's entry 0 selects resource 31 plus its value, e.g. 2 reads resource 33. Entries 1
      // to 6 are passed in the order 1, 3, 4, 2, 5, 6, so drawWorld's parameters do not follow
      // index order.
      int base = this.baseIndex();
      byte[] data = ResourceLoader.readBytes(31 + this.values[base + 0]);
      assets.clear();
      assets.writeBytes(data, 0, data.length);
      assets.flip();
      this.drawWorld(assets, this.values[base + 1], this.values[base + 3], this.values[base + 4], this.values[base + 2], this.values[base + 5], this.values[base + 6]);
   }

   public void drawWorld(ByteBuffer reader, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
      AntGameScreen.startLevel(reader, arg1, arg2, arg3, arg4, arg5, arg6);
      GameRenderer.reset();
   }

   public void handleEvent(int type, int x, int y) {
      AntGameScreen.onTouch(type, x, y);
   }

   /**
    * The frame update runs on every call, but checks happen only while active. The level counts as
    * running while timer is below durationMs, antsOut differs from foodTaken and antCount is
    * nonzero.
    */
   public void onStateChange(boolean active) {
      AntGameScreen.updateFrame(active);
      GameRenderer.update();
      if (active) {
         if (timer < AntGameScreen.durationMs && WorldMap.antsOut != WorldMap.foodTaken && WorldMap.antCount != 0) {
            if (this.finishTime == 0) {
               // finishTime set to nonzero stops further checks here. Reaching the target records
               // the time once; otherwise one warning comes at 67% of the duration, e.g. 40200 ms
               // for 60000.
               if (WorldMap.antsOut >= WorldMap.antsTarget) {
                  this.finishTime = timer;
                  MessageBox.showId((short)147);
               } else if (!this.warnedLow && timer >= AntGameScreen.durationMs * 67 / 100) {
                  this.warnedLow = true;
                  MessageBox.showId((short)146);
               }
            }
         } else if (WorldMap.antsOut >= WorldMap.antsTarget) {
            this.showMessageById(true, (short)139, 4000);
         } else if (WorldMap.antCount == 0) {
            this.showMessageById(false, (short)151, 4000);
            WorldMap.loaded = true;
         } else {
            this.showMessageById(false, (short)145, 4000);
            WorldMap.loaded = true;
         }
      }

   }

   public void onKey(int key) {
      // Key code 1 lifts antsOut to the target, which the next active frame treats as the target
      // being reached.
      if (key == 1 && WorldMap.antsOut < WorldMap.antsTarget) {
         WorldMap.antsOut = WorldMap.antsTarget;
      }

      super.onKey(key);
   }

   public int getLevelCount() {
      return WorldMap.antsTarget;
   }

   protected int fillTable(String[][] table) {
      // The best is raised before the rows are filled, so row 1 already shows a new best. The
      // return value 4 is the number of rows filled.
      if (pendingTotal > this.getBest()) {
         this.setBest(pendingTotal);
      }

      table[0][0] = TextTable.getString((short)62);
      table[0][1] = Integer.toString(pendingTotal);
      table[0][2] = "{i1}{s4}{i0}";
      table[1][0] = TextTable.getString((short)66);
      table[1][1] = Integer.toString(this.getBest());
      table[1][2] = "{i1}{s4}{i0}";
      table[2][0] = TextTable.getString((short)64);
      table[2][1] = (new StringBuffer()).append(WorldMap.antsOut).append("/").append(WorldMap.antsTarget).toString();
      table[3][0] = TextTable.getString((short)65);
      // finishTime is 0 when the target was never reached during the run; "--" is passed as the
      // fallback.
      table[3][1] = formatOrDefault(this.finishTime, "--");
      table[3][2] = TextTable.getString((short)17);
      return 4;
   }

   public void onFinish(boolean won) {
      GameRenderer.render(won, timer);
   }

   public void onUnload() {
      GameRenderer.initViewport();
   }

   public static void applyBackground(BackgroundLayerData layer) {
      // Only the layer named "background" gets its tiles replaced.
      if ("background".equals(layer.name)) {
         layer.setTiles(rangeSet(34, 34));
      }

   }

   /**
    * Matches the block by exact name; unmatched names are left untouched.
    */
   public static void applyLayout(ImageData images) {
      String name = images.name;
      if ("images".equals(name)) {
         images.mapSpan(256, 40, 45);
         images.mapSpan(512, 46, 47);
         images.mapSpan(768, 48, 48);
      } else if ("shadow".equals(name)) {
         images.mapSpan(1280, 49, 49);
      } else if ("nest".equals(name)) {
         images.mapSingle(0, 91);
      } else if ("berry".equals(name)) {
         images.mapSingle(0, 90);
      } else if ("bg-decos1".equals(name) || "bg-decos2".equals(name)) {
         images.mapSingle(100, 35);
         images.mapSingle(100, 36);
      }

   }

   public DataBlock createData(String type, String name) {
      return DataTypeFactory.newDataByType(type, name);
   }

   /**
    * Block types other than these two are registered without changes.
    */
   public void registerData(DataBlock block) {
      if (block instanceof BackgroundLayerData) {
         applyBackground((BackgroundLayerData)block);
      } else if (block instanceof ImageData) {
         applyLayout((ImageData)block);
      }

   }
}
