package unnamed;

/**
 * Provides static string search, replacement, and CJK character classification helpers.
 */
public class StringUtil {

	/**
	 * Returns the index of the first occurrence of pattern within buffer, or -1 if not found.
	 */
	public static int indexOfString(StringBuffer buffer, String pattern) {
		int patternLength = pattern.length();
		// Positions past limit cannot hold a full match. pos + k stays below the buffer length
		// because k < patternLength.
		int limit = buffer.length() - patternLength + 1;
		for (int pos = 0; pos < limit; ++pos) {
			int k = 0;
			while (buffer.charAt(pos + k) == pattern.charAt(k)) {
				if (++k == patternLength)
					return pos;
			}
		}
		return -1;
	}

	/**
	 * Replaces all occurrences of pattern in buffer with replacement in-place.
	 */
	public static void replaceAllString(StringBuffer buffer, String pattern,
			String replacement) {
		int index;
		// The buffer is searched again from the start each time, so replacement must not contain
		// pattern or the loop never ends.
		while ((index = indexOfString(buffer, pattern)) >= 0) {
			buffer.delete(index, index + pattern.length());
			buffer.insert(index, replacement);
		}
	}

	/**
	 * Returns true if c lies in the CJK unified or compatibility ideograph ranges.
	 */
	public static boolean isCjkIdeograph(char c) {
		// U+4E00 to U+9FCF, and U+F900 to U+FAFF.
		return c >= 19968 && c <= 40911 || c >= 0xf900 && c <= 0xfaff;
	}
}
