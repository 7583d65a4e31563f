/*
 * Turns short string ids into text from ResourceLoader and caches each result in a 500-slot array.
 * It also holds fixed id tables for the screens to index. Two helpers fill the %U and %nU
 * placeholders in a looked-up string.
 */
package unnamed;

public class TextTable {
   public static final short[] menuStrings = new short[]{117, 120, 115, 119, 118};
   /**
    * Read in pairs by getLookupString at index row * 2 + column, so rows 0 to 5 and columns 0 or
    * 1.
    */
   private static final short[] lookupTable = new short[]{138, 166, 219, 165, 222, 164, 218, 163, 221, 162, 220, 161};
   public static final short[] hudStrings = new short[]{219, 199, 198, 206, 208, 207, 195, 197, 196, 203, 205, 204, 200, 202, 201};
   public static final short[] buttonStrings = new short[]{219, 222, 218, 221, 220};
   public static final short[] dialogStrings = new short[]{43, 235, 126, 125, 71, 236, 59, 58, 135, 134, 182, 230, 152, 231, 257, 234, 68, 67, 185, 231, 16, 235, 256, 255, 213, 212, 224, 223, 156, 155, 242, 231, 266, 265, 167, 236, 70, 235, 252, 251, 238, 237, 215, 214, 15, 14, 217, 216, 18, 231, 281, 233, 254, 253, 268, 267, 137, 136, 76, 232, 114, 113, 184, 183, 128, 127, 154, 153, 178, 233, 46, 45, 94, 85, 93, 84, 92, 83, 91, 82, 90, 81, 89, 80, 88, 79, 87, 78, 86, 77, 272, 271, 280, 279, 261, 260, 75, 74, 177, 231, 264, 229, 228, 227, 211, 234, 170, 229, 276, 275, 133, 132, 181, 233, 112, 232, 174, 230, 245, 229, 124, 123, 109, 108, 105, -1, 102, 101, 98, 97};
   public static final short[] helpStrings = new short[]{270, 269, 278, 277, 259, 258, 73, 72, 176, 175, 263, 262, 226, 225, 210, 209, 169, 168, 274, 273, 131, 130, 180, 179, 111, 110, 173, 172, 244, 243, 122, 121, 107, 106, 104, 103, 100, 99, 96, 95};
   public static final short[] altButtonStrings = new short[]{219, 222, 218, 221, 220};
   public static final short[] titleStrings = new short[]{27, 26, 25, 24, 23, 22};
   public static final short[] labelStrings = new short[]{42, 41, 40, 39, 38};
   public static final short[] hintStrings = new short[]{21, 20, 19};
   public static final short[] tipStrings = new short[]{37, 36, 35, 34, 33};
   public static final short[] footerStrings = new short[]{32, -1, 31, 30, 29, 28};
   public static final short[] messageStrings = new short[]{193, 192, 191, 190, 189, 188, 187, 186};
   /**
    * Indexed directly by id, so ids must be below 500.
    */
   private static final String[] stringCache = new String[500];

   public static String getModeString() {
      // 159 while the accelerometer is off; otherwise 160 or 158 depending on hintsOn.
      short id = 159;
      if (GameScreen2.isAccelerometerOn()) {
         if (GameData.hintsOn) {
            id = 160;
         } else {
            id = 158;
         }
      }

      return getString(id);
   }

   public static String getLookupString(int row, int column) {
      short id = lookupTable[row * 2 + column];
      // Example: row 5, column 1 gives index 11, entry 161, which gets the mode string filled in.
      if (id == 161) {
         return formatWithArg(id, getModeString());
      } else {
         String text = getString(id);
         return text;
      }
   }

   public static String getString(short id) {
      // Negative ids give null; several tables use -1 for an empty entry.
      if (id < 0) {
         return null;
      } else {
         String text = stringCache[id];
         if (text == null) {
            // Loaded on first request, then served from the cache.
            text = ResourceLoader.getString(id);
            stringCache[id] = text;
         }

         return text;
      }
   }

   public static String formatWithArgs(short id, String[] args) {
      // The id must be non-negative, since a null text cannot seed the buffer. args[i] replaces
      // every "%iU", e.g. {"3", "5"} fills %0U with 3 and %1U with 5.
      StringBuffer buffer = new StringBuffer(getString(id));

      for(int i = 0; i < args.length; ++i) {
         StringUtil.replaceAllString(buffer, "%" + i + "U", args[i]);
      }

      return buffer.toString();
   }

   public static String formatWithArg(short id, String arg) {
      StringBuffer buffer = new StringBuffer(getString(id));
      // Every "%U" in the text receives the same argument.
      StringUtil.replaceAllString(buffer, "%U", arg);
      return buffer.toString();
   }
}
