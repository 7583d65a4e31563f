package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Central resource manager: resources live in the JAR as "/" + category
 *  letter + number, the letters "btisfxa" standing for categories 0 to 6.
 *
 *  Categories used here:
 *    0 = int tables and byte arrays ('b')
 *    1 = string tables   ('t')
 *    2 = images          ('i')
 *    3 = sound files     ('s')
 *    5 = index tables    ('x')
 *
 *  The index table ("/b1") holds rows of six entries; findSlot and nextIndex
 *  read the ID ranges from it. String tables (type 1) group multiple strings
 *  per resource.
 */
public class ResourceLoader {
	/**
	 * The category number indexes this array, so buildPath(2, 5) yields "/i5".
	 */
	private static final char[] pathPrefixChars = "btisfxa".toCharArray();
	static String[] stringCache;
	private static int[] indexTable;
	private static ResourceReader textReader;
	static Class selfClass;

	/**
	 * Types 1 to 4 keep per-ID load state; isLoaded treats every other type as always present.
	 */
	public static boolean isCachedType(int t) { return (t == 2 || t == 3 || t == 1 || t == 4); }

	/** Returns true if the resource for (a, b) is loaded and ready to use. */
	public static boolean isLoaded(int a, int b) { switch (a) { case 1: return stringCache[b] != null; case 2: return GraphicsContext.isImageLoaded(b); case 4: return GraphicsContext.isFontLoaded(b); default: return true; } }

	/** Loads the resource for (a, b) if not already in memory and marks it as in-use. */
	public static void ensureLoaded(int a, int b) { switch (a) { case 1: if (stringCache[b] == null) loadStrings(findSlot(1, b)); break; case 2: GraphicsContext.loadImage(b); break; case 3: SoundPlayer.onSlotReset(b); break; case 4: GraphicsContext.loadFont(b); break; } }
	public static void unload(int a, int b) { switch (a) { case 1: stringCache[b] = null; break; case 2: GraphicsContext.unloadImage(b); break; case 3: SoundPlayer.onSlotRelease(b); break; case 4: GraphicsContext.unloadFont(b); break; } }

	/** Iterates to the next resource ID within category type `a`, group `b`, after ID `c`.
	 *  Returns 0 when exhausted. Used to enumerate all resources in a group. */
	public static int nextIndex(int a, int b, int c) {
		// The table holds one row of six ints per category. Column b of row a is the group's first
		// ID, and column b of row a+1 is its exclusive end, e.g. a=2, b=1 reads entries 13 and 19.
		int i = a * 6;

		int first = indexTable[i + b];
		int count = indexTable[i + b + 6];

		// Passing 0 starts the walk at the first ID. ID 0 is skipped because a return of 0 means
		// the group is exhausted.
		if (c == 0) {
			c = first;
			if (c == 0) {
				c++;
			}
		} else {
			c++;
		}

		return c >= count ? 0 : c;
	}

	/** Loads the string category for the group containing string `i` and returns
	 *  the string at that index. */
	public static String getString(int i) {
		String s = stringCache[i];
		if (s == null) {
			loadStrings(findSlot(1, i));
			s = stringCache[i];
		}
		return s;
	}

	/** Reads a length-prefixed byte array from category 0, resource `idx`. */
	public static byte[] readBytes(int idx) {
		DataInputStream dstream = new DataInputStream(openStream(0, idx));
		try {
			// The leading int is the byte count. A short stream makes readFully throw, and null is
			// returned.
			byte[] data = new byte[dstream.readInt()];
			dstream.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			try { dstream.close(); } catch (IOException e) {}
		}
	}

	/** Reads an int table from resource category 0 (type 'b') for index `idx`.
	 *  Returns null if the resource does not exist. */
	public static int[] getIntTable(int idx) {
		return readIntResource(buildPath(0, idx));
	}

	/** Reads an int table from resource category 5 (type 'x') for index `idx`. */
	public static int[] getAltIntTable(int idx) {
		return readIntResource(buildPath(5, idx));
	}

	public static int[] readIntResource(String path) {
		// Paths begin with '/', so the lookup is absolute from the JAR root whatever class
		// resolves it.
		if (selfClass == null) selfClass = ResourceLoader.class;
		InputStream stream = selfClass.getResourceAsStream(path);
		if (stream == null) return null;
		DataInputStream dstream = new DataInputStream(stream);
		try {
			// The header is a byte count, and shifting by 2 turns it into an int count, e.g. 40
			// bytes gives 10 ints.
			int count = dstream.readInt() >> 2;
			int[] out = new int[count];
			for (int i = 0; i < count; i++) out[i] = dstream.readInt();
			return out;
		} catch (IOException e) {
			return null;
		} finally {
			try { dstream.close(); } catch (IOException e) {}
		}
	}

	public static ByteSource openTextStream(int a, int b) {
		String path = buildPath(a, b);
		try {
			if (false) {
				throw (IOException) null;
			}
			// The same reader instance is reopened on every call, so a ByteSource returned earlier
			// now reads the new path.
			ResourceLoader.textReader.open(path);
		} catch (IOException e) {
			return null;
		}
		return textReader;
	}

	/** Initializes the resource pipeline: allocates string cache and index table,
	 *  and creates the lazy text reader. */
	public static void init() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append('/');
		sBuf.append(pathPrefixChars[0]);
		sBuf.append(1);
		// "/b1" must be loaded before findSlot, nextIndex or loadStrings read indexTable.
		indexTable = readIntResource(sBuf.toString());
		// The last row holds the exclusive ends, so its column 1 is the string count.
		stringCache = new String[indexTable[indexTable.length - 5]];
		textReader = new ResourceReader();
	 }

	private static void loadStrings(int idx) {
		InputStream stream = openStream(1, idx);
		try {
			DataInputStream dstream = new DataInputStream(stream);
			if (dstream == null) return;
			// Column 1 holds the string category. Row idx gives the first string ID and row idx+1
			// the exclusive end, e.g. idx 2 reads entries 13 and 19 and fills one readUTF per ID.
			int base = (idx * 6) + 1;
			int i = indexTable[base];
			int end = indexTable[base + 6];
			while (i < end)
				ResourceLoader.stringCache[i++] = dstream.readUTF();
		} catch (IOException e) {
		} finally {
			if (stream != null) try { stream.close(); } catch (IOException e) {}
		}
	}

	public static InputStream openStream(int a, int b) {
		String path = buildPath(a, b);
		if (selfClass == null) selfClass = ResourceLoader.class;
		return selfClass.getResourceAsStream(path);
	 }

	public static String buildPath(int a, int b) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append('/');
		sBuf.append(pathPrefixChars[a]);
		sBuf.append(b);
		return sBuf.toString();
	}

	/** Walks the index table to find which slot for category `a` contains
	 *  resource ID `b`. Used by string loading to map resource IDs to group slots. */
	public static int findSlot(int a, int b) {
		int i = 0;
		while (b >= indexTable[i * 6 + a + 6]) i++;
		return i;
	 }

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// The checked exception is rethrown as an Error, so callers need no handler.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
