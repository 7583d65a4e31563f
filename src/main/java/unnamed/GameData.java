/*
 * Keeps the whole game's progress in static fields and stores it as save record 0 through a
 * ByteBuffer. resetState sets the defaults. load calls it first and then overwrites the fields one
 * by one from the record. save writes the same fields in the same order, so any change to one
 * method must be made in the other. The level helpers track the chosen level as an id plus a slot
 * and look up its item through LevelLoader. The flag helpers keep per-row bits in bitRows and
 * slotMasks and single bits in shownFlags.
 */
package unnamed;

public class GameData implements GameEventListener {
   public static int bonusValue;
   public static int score;
   public static int levelId;
   public static int levelSlot;
   public static boolean levelFinished;
   public static boolean loaded;
   /**
    * Bit set driven by markShown; resetState zeroes it, and it is saved and loaded with the rest.
    */
   private static int shownFlags = 0;
   private static int progressValue = 0;
   public static int[] itemList;
   public static final float[] startPosition = new float[2];
   public static int[] levelIds;
   public static int[] levelStars;
   public static int[] levelTimes;
   public static int[] bitRows;
   public static int[][] scoreTable;
   /**
    * One mask per row; resetState sets the low N bits, where N is the length of
    * AbstractLevelScreen.TABLE for that row.
    */
   public static int[] slotMasks = new int[5];
   public static int unlockedLevel;
   public static float[] viewOffset = new float[2];
   public static int moves;
   public static int turns;
   public static int[] levelExtras;
   public static boolean dataReady;
   /**
    * The stored value is ANDed with platform support again on load, so music stays off where
    * SoundPlayer is unsupported.
    */
   public static boolean musicOn = SoundPlayer.isSupported();
   public static boolean hintsOn;
   public static boolean cheat1 = false;
   public static boolean cheat2 = false;
   public static boolean debugMode = false;
   public static boolean fastMode;
   public static boolean skipIntro;

   /**
    * bitRows is allocated by resetState. Java uses only the low 5 bits of an int shift, so bit 32
    * behaves like bit 0; valid bits are 0 to 31.
    */
   public static void setFlag(int row, int bit) {
      bitRows[row] |= 1 << bit;
   }

   public static boolean hasFlag(int row, int bit) {
      return (bitRows[row] & 1 << bit) != 0;
   }

   // Clears the bit and returns whether it was already clear.
   public static boolean clearSlot(int row, int bit) {
      // Example: mask 0b101 with bit 1 returns true and leaves the mask at 0b101.
      int mask = 1 << bit;
      boolean wasClear = (slotMasks[row] & mask) == 0;
      slotMasks[row] &= ~mask;
      return wasClear;
   }

   public static int firstSlot(int row) {
      // Gives the index of the lowest bit still set, e.g. 0b1100 gives 2.
      return BitUtil.trailingZeros(slotMasks[row]);
   }

   // Sets the bit and returns whether it was already set.
   public static boolean markShown(int bit) {
      // Returns false only on the first call for a bit, so a caller can use it to run something
      // once per save.
      int mask = 1 << bit;
      boolean wasShown = (shownFlags & mask) != 0;
      shownFlags |= mask;
      return wasShown;
   }

   /**
    * Rewrites the record with the current versionCode. If load rejected the stored record, the
    * defaults from resetState are what get saved.
    */
   public static void checkForUpdates() {
      load();
      save();
   }

   /**
    * Saves at once, so the previous record is overwritten with fresh defaults.
    */
   public static void newGame() {
      resetState();
      LevelLoader.reset();
      save();
   }

   public static void selectLevel(Unit3 item) {
      // Starts at the count of connected neighbours and wraps to 0 when all are connected, e.g. 4
      // of 4 neighbours gives slot 0.
      levelId = item.code;
      levelSlot = item.countConnected();
      if (levelSlot >= item.neighborCount()) {
         levelSlot = 0;
      }

      levelFinished = false;
   }

   public static void clearLevel() {
      // -1 means no level; hasLevel and currentLevel test levelId >= 0.
      levelId = -1;
      levelSlot = -1;
      levelFinished = false;
   }

   public static void markFinished() {
      levelFinished = true;
   }

   public static Unit3 currentLevel() {
      return levelId >= 0 ? LevelLoader.findItemById(levelId) : null;
   }

   public static int currentStageId() {
      // Expects hasLevel() to be true, because currentLevel() is dereferenced directly. Returns -1
      // when the slot is outside 0 to count-1.
      int count = currentLevel().neighborCount();
      return count > 0 && levelSlot >= 0 && levelSlot < count ? currentLevel().neighborAt(levelSlot) : -1;
   }

   public static boolean hasLevel() {
      return levelId >= 0;
   }

   public static boolean isLastStage() {
      if (hasLevel()) {
         int count = currentLevel().neighborCount();
         if (count > 0) {
            // Example: with 5 neighbours only slot 4 is the last.
            return levelSlot == count - 1;
         }
      }

      return false;
   }

   public static boolean completeLevel() {
      // Reports whether the stored stars were below 3 before the upgrade. levelStars itself is not
      // changed here. An unknown id gives false and no upgrade.
      boolean improved = false;
      int index = indexOfLevel(levelId);
      if (index != -1) {
         improved = levelStars[index] < 3;
         LevelLoader.findItemById(levelId).upgrade(3);
      }

      return improved;
   }

   public static int indexOfLevel(int id) {
      int index = -1;

      // Linear search where the first match wins. It needs a non-null levelIds, which only load
      // fills when a level table is stored.
      for(int i = 0; i < levelIds.length; ++i) {
         if (id == levelIds[i]) {
            index = i;
            break;
         }
      }

      return index;
   }

   public static int getLevelStars(int id) {
      int index = indexOfLevel(id);
      // Returns -1 for an id that is not in the table.
      return index != -1 ? levelStars[index] : -1;
   }

   public static void setLevelStars(int id, int stars) {
      // Unknown ids are ignored silently.
      int index = indexOfLevel(id);
      if (index != -1) {
         levelStars[index] = stars;
      }

   }

   public static void resetState() {
      // Fresh arrays replace the old ones, so references held elsewhere stop seeing updates.
      bitRows = new int[5];
      scoreTable = new int[5][50];
      turns = 0;
      moves = 0;
      viewOffset[0] = viewOffset[1] = 0.0F;
      progressValue = 0;
      bonusValue = 0;
      shownFlags = 0;
      score = 0;
      unlockedLevel = -1;
      clearLevel();
      levelIds = null;
      levelStars = null;
      levelTimes = null;
      dataReady = true;

      for(int i = 0; i < 5; ++i) {
         // Example: a TABLE row of length 4 gives (1 << 4) - 1 = 15, with all four slots set.
         slotMasks[i] = (1 << AbstractLevelScreen.TABLE[i].length) - 1;
      }

      startPosition[0] = 700.0F;
      startPosition[1] = 120.0F;
   }

   public static void load() {
      // Resetting first means every early exit below leaves the defaults in place. bitRows from
      // this call is filled in place by the row loop.
      resetState();
      ByteBuffer buffer = ByteBuffer.allocate();
      if (SaveStorage.loadRecord(0, buffer)) {
         // The record is used only if the first short equals 16 and the next int equals
         // GameScreen2.versionCode. Otherwise nothing more is read.
         if (buffer.readShort() == 16) {
            int version = GameScreen2.versionCode;
            if (version == buffer.readInt()) {
               musicOn = buffer.readByte() == 1 && SoundPlayer.isSupported();
               // The stored hint flag counts only while GameScreen2 reports the accelerometer on.
               hintsOn = buffer.readByte() == 1 && GameScreen2.isAccelerometerOn();
               short count = buffer.readShort();
               itemList = new int[count];

               for(int i = 0; i < count; ++i) {
                  itemList[i] = buffer.readShort();
               }

               scoreTable = new int[5][50];

               for(int row = 0; row < 5; ++row) {
                  bitRows[row] = buffer.readInt();

                  for(int col = 0; col < 50; ++col) {
                     scoreTable[row][col] = buffer.readInt();
                  }
               }

               // Needs scoreTable to be fully read first. It reads nothing from the buffer, so the
               // order of the stored fields is unaffected.
               updateScore();
               turns = buffer.readInt();
               moves = buffer.readInt();
               viewOffset[0] = buffer.readFloat();
               viewOffset[1] = buffer.readFloat();
               progressValue = buffer.readInt();

               for(int i = 0; i < 5; ++i) {
                  slotMasks[i] = buffer.readInt();
               }

               bonusValue = buffer.readInt();
               shownFlags = buffer.readInt();
               unlockedLevel = buffer.readInt();
               // This boolean mirrors hasLevels in save. The four level arrays are read
               // interleaved per level and share one count.
               if (buffer.readBoolean()) {
                  int levelCount = buffer.readInt();
                  levelIds = new int[levelCount];
                  levelStars = new int[levelCount];
                  levelTimes = new int[levelCount];
                  levelExtras = new int[levelCount];

                  for(int i = 0; i < levelCount; ++i) {
                     levelIds[i] = buffer.readInt();
                     levelStars[i] = buffer.readInt();
                     levelTimes[i] = buffer.readInt();
                     levelExtras[i] = buffer.readInt();
                  }
               }

               dataReady = buffer.readBoolean();
               startPosition[0] = buffer.readFloat();
               startPosition[1] = buffer.readFloat();
               // Called after every field is read, so LevelLoader sees the loaded state.
               LevelLoader.updatePointer();
            }
         }
      }
   }

   public static void updateScore() {
      // Sums only columns 0 to 19 of the 5 rows, 100 cells in all. Columns 20 to 49 are stored but
      // do not count.
      score = 0;

      for(int row = 0; row < 5; ++row) {
         for(int col = 0; col < 20; ++col) {
            score += scoreTable[row][col];
         }
      }

   }

   public static void save() {
      // Each write here must match a read in load, in the same order and with the same width.
      ByteBuffer buffer = ByteBuffer.allocate();
      buffer.clear();
      buffer.writeShort(16);
      int version = GameScreen2.versionCode;
      buffer.writeInt(version);
      buffer.writeByte(musicOn ? 1 : 0);
      buffer.writeByte(hintsOn ? 1 : 0);
      // A null itemList is written as an empty list.
      int count = itemList != null ? itemList.length : 0;
      buffer.writeShort(count);

      for(int i = 0; i < count; ++i) {
         buffer.writeShort(itemList[i]);
      }

      for(int row = 0; row < 5; ++row) {
         buffer.writeInt(bitRows[row]);

         for(int col = 0; col < 50; ++col) {
            int value = scoreTable[row][col];
            buffer.writeInt(value);
         }
      }

      buffer.writeInt(turns);
      buffer.writeInt(moves);
      buffer.writeFloat(viewOffset[0]);
      buffer.writeFloat(viewOffset[1]);
      buffer.writeInt(progressValue);

      for(int i = 0; i < 5; ++i) {
         buffer.writeInt(slotMasks[i]);
      }

      buffer.writeInt(bonusValue);
      buffer.writeInt(shownFlags);
      buffer.writeInt(unlockedLevel);
      // levelTimes and levelExtras are indexed up to levelIds.length, so all four arrays must have
      // that same length.
      boolean hasLevels = levelIds != null && levelStars != null;
      buffer.writeBoolean(hasLevels);
      if (hasLevels) {
         int levelCount = levelIds.length;
         buffer.writeInt(levelCount);

         for(int i = 0; i < levelCount; ++i) {
            buffer.writeInt(levelIds[i]);
            buffer.writeInt(levelStars[i]);
            buffer.writeInt(levelTimes[i]);
            buffer.writeInt(levelExtras[i]);
         }
      }

      buffer.writeBoolean(dataReady);
      // The start position is always stored as zero.
      float[] blankPosition = new float[2];
      buffer.writeFloat(blankPosition[0]);
      buffer.writeFloat(blankPosition[1]);
      buffer.flip();
      SaveStorage.saveRecord(0, buffer);
   }

   /**
    * Null slots in LevelLoader.items are skipped.
    */
   public static int countLevelsAtLeast(int minLevel) {
      int count = 0;

      for(int i = 0; i < LevelLoader.items.length; ++i) {
         if (LevelLoader.items[i] != null && LevelLoader.items[i].upgradeLevel >= minLevel) {
            ++count;
         }
      }

      return count;
   }

   public static int sumLevelCounts() {
      int total = 0;

      // Adds neighborCount for each item whose upgradeLevel is at least 3.
      for(int i = 0; i < LevelLoader.items.length; ++i) {
         if (LevelLoader.items[i] != null && LevelLoader.items[i].upgradeLevel >= 3) {
            total += LevelLoader.items[i].neighborCount();
         }
      }

      return total;
   }
}
