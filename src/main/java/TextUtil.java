/**
 * Small string helpers: formatting int arrays, fixed-width lowercase hex, a strict decimal parser
 * with a fallback, in-place substring replacement on a StringBuffer, and splitting on a literal
 * separator.
 */
public final class TextUtil {
   private static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

   public static String formatArray(int[] values) {
      return formatRange(values, 0, values.length);
   }

   public static String formatRange(int[] values, int start, int count) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append('[');
      // formatRange on {5, 6, 7, 8} with start 1 and count 3 gives "[6, 7, 8]"; a count of 0 gives
      // "[]".
      if (count-- > 0) {
         buffer.append(values[start++]);

         while(count-- > 0) {
            buffer.append(", ");
            buffer.append(values[start++]);
         }
      }

      buffer.append(']');
      return buffer.toString();
   }

   public static String toHex(int value, int digits) {
      char[] chars = new char[digits];

      // Fills from the right and drops higher digits: toHex(255, 4) is "00ff", toHex(0x1234, 2) is
      // "34", and the arithmetic shift makes toHex(-1, 2) "ff".
      while(digits-- > 0) {
         chars[digits] = hexDigits[value & 15];
         value >>= 4;
      }

      return new String(chars);
   }

   // Invalid input yields fallback
   public static int parseInt(String s, int fallback) {
      int sign = 1;
      int result = 0;

      for(int i = 0; i < s.length(); ++i) {
         char c;
         if ((c = s.charAt(i)) == '-') {
            // A minus sign is accepted only as the first character; any other non-digit fails the
            // whole parse.
            if (i != 0) {
               return fallback;
            }

            sign = -1;
         } else {
            if (c < '0' || c > '9') {
               return fallback;
            }

            // There is no overflow check, so digits beyond the int range wrap around.
            result = result * 10 + (c - 48);
         }
      }

      if (sign < 0) {
         return -result;
      } else {
         return result;
      }
   }

   public static void replaceAllWithDefault(StringBuffer buffer, String s) {
      // Replaces every occurrence with the text "10".
      replaceAll(buffer, s, Integer.toString(10));
   }

   public static void replaceAll(StringBuffer buffer, String s, String replacement) {
      while(true) {
         String needle = s;
         StringBuffer haystack = buffer;
         int length = needle.length();
         // Only start positions where the whole needle still fits are tried.
         int lastStart = haystack.length() - length + 1;
         int start = 0;

         int found;
         while(true) {
            if (start >= lastStart) {
               found = -1;
               break;
            }

            boolean matched = true;

            for(int k = 0; k < length; ++k) {
               if (haystack.charAt(start + k) != needle.charAt(k)) {
                  matched = false;
                  break;
               }
            }

            if (matched) {
               found = start;
               break;
            }

            ++start;
         }

         int pos = found;
         if (found < 0) {
            return;
         }

         // After each replacement, the next pass searches the changed buffer from index 0.
         buffer.delete(pos, pos + s.length());
         buffer.insert(pos, replacement);
      }
   }

   public static String[] split(String s, String separator) {
      // A first pass counts separators to size the array: split("a,,b", ",") gives "a", "" and
      // "b", and a trailing separator adds a trailing empty string.
      int count = 1;
      int from = 0;
      int separatorLength = separator.length();

      int idx;
      while((idx = s.indexOf(separator, from)) >= 0) {
         from = idx + separatorLength;
         ++count;
      }

      String[] parts = new String[count];
      int index = 0;

      int start;
      int next;
      for(start = 0; (next = s.indexOf(separator, start)) >= 0; start = next + separatorLength) {
         parts[index++] = s.substring(start, next);
      }

      parts[index] = s.substring(start);
      return parts;
   }
}
