/*
 * Loads game resources from class-path files named from a type letter, an id and a variant letter.
 * init reads an index table that splits each type's ids into pages. findPage maps an id to its
 * page, and variants picks the final letter per page. Strings are read a page at a time into a
 * shared 513-slot cache. Images and fonts are handed to Gfx, and int or byte blocks are read from
 * length-prefixed streams. init must run before any path is built or page looked up, since
 * indexTable and variants start null.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceArchive {
    private static Class archiveClass;

    private static String[] strings;

    // Per page, six entries: the first index of each resource type on that page.
    private static int[] indexTable;

    /**
     * Variant number per page, added to 'a' to form the path's last letter; for example, variant 1
     * gives 'b'.
     */
    private static int[] variants;

    private static final char[] typeCodes = "btisfx".toCharArray();

    public static boolean isKnownType(int type) {
        // Only types 1 to 4 take part in caching; 0 and 5 are read directly as raw blocks.
        return (type == 2 || type == 3 || type == 1 || type == 4) ? true : false;
    }

    /**
     * Type 3 and any unknown type report available, since nothing is cached for them.
     */
    public static boolean isAvailable(int type, int id) {
        switch(type) {
            case 2:
                return Gfx.getImage(id) != null ? true : false;
            case 3:
            default:
                return true;
            case 1:
                return strings[id] != null ? true : false;
            case 4:
                return Gfx.isFontLoaded(id);
        }
    }

    public static void ensureLoaded(int type, int id) {
        switch(type) {
            case 1:
                if(strings[id] == null) {
                    // Loads the whole page that holds this id, not just the one string.
                    ResourceArchive.loadStrings(ResourceArchive.findPage(1, id));
                }
                break;
            case 2:
                // Reads the image again on every call; there is no check for an already loaded
                // image.
                InputStream stream = openStream(2, id);
                if(stream != null) {
                    Gfx.loadImage(id, stream);
                    ResourceArchive.closeStream(stream);
                }
                break;
            case 3:
                break;
            case 4:
                Gfx.loadFont(id);
                break;
            default:
        }
    }

    public static void unload(int type, int id) {
        switch(type) {
            case 1:
                strings[id] = null;
                break;
            case 2:
                Gfx.unloadImage(id);
                break;
            case 3:
                break;
            case 4:
                Gfx.unloadFont(id);
                break;
        }
    }

    /**
     * Walks one type's ids on a page, with 0 used both to start and to signal the end. For first 0
     * and end 4, the calls go 0→1, 1→2, 2→3 and 3→0, so id 0 is never returned.
     */
    public static int nextIndex(int page, int type, int current) {
        int rowStart = page * 6;
        int first = indexTable[rowStart + type];
        // The entry six further on is the same type's first index on the next page, which closes
        // this page's range.
        int end = indexTable[rowStart + type + 6];
        if(current == 0) {
            current = first == 0 ? first + 1 : first;
        }
        else {
            ++current;
        }

        if(current >= end) {
            return 0;
        }

        return current;
    }

    public static void selectVariant(int page, int variant) {
        variants[page] = variant;
    }

    public static String getString(int id) {
        String text;
        text = strings[id];
        if(text == null) {
            ResourceArchive.loadStrings(ResourceArchive.findPage(1, id));
            text = strings[id];
        }

        return text;
    }

    /**
     * The block is a 4-byte big-endian length followed by that many bytes; a read error returns
     * null.
     */
    public static byte[] readBytes(int id) {
        InputStream resource = ResourceArchive.openStream(0, id);
        DataInputStream stream = new DataInputStream(resource);
        try {
            int length = stream.readInt();
            byte[] bytes = new byte[length];
            stream.readFully(bytes);
            return bytes;
        }
        catch(IOException e) {
            return null;
        }
        finally {
            ResourceArchive.closeStream(resource);
        }
    }

    public static int[] readIntsFromIndex(int id) {
        return ResourceArchive.readInts(ResourceArchive.buildPath(0, id));
    }

    public static int[] readIntsFromTable(int id) {
        return ResourceArchive.readInts(ResourceArchive.buildPath(5, id));
    }

    public static int[] readInts(String path) {
        InputStream resource;
        if(archiveClass == null) {
            // The class is looked up once and cached; its getResourceAsStream resolves these
            // '/'-rooted paths.
            archiveClass = ResourceArchive.loadClass("ResourceArchive");
        }

        resource = archiveClass.getResourceAsStream(path);
        if(resource == null) {
            return null;
        }

        DataInputStream stream = new DataInputStream(resource);
        try {
            int byteCount = stream.readInt();
            // The header is a byte count, so 12 bytes gives 3 ints; any bytes beyond a multiple of
            // 4 are not read.
            int[] values = new int[byteCount >> 2];
            int index = 0;
            while(index < values.length) {
                values[index] = stream.readInt();
                ++index;
            }

            return values;
        }
        catch(IOException e) {
            return null;
        }
        finally {
            ResourceArchive.closeStream(resource);
        }
    }

    public static void init() {
        strings = new String[513];
        indexTable = null;
        variants = null;
        // The path is built by hand because buildPath needs indexTable and variants, which are
        // both null here. This gives "/b1a".
        StringBuffer path = new StringBuffer();
        path.append('/');
        path.append(ResourceArchive.typeCodes[0]);
        path.append(1);
        path.append('a');
        indexTable = ResourceArchive.readInts(path.toString());
        // Every page starts at variant 0, so its files end in 'a'.
        variants = new int[18];
    }

    private static void loadStrings(int page) {
        InputStream resource = ResourceArchive.openStream(1, page);
        DataInputStream stream = new DataInputStream(resource);
        try {
            // Adding 1 selects the string column. Strings read before an IOException stay cached,
            // and the rest of the page stays null.
            int row = page * 6 + 1;
            int index = indexTable[row];
            int end = indexTable[row + 6];
            while(index < end) {
                strings[index] = stream.readUTF();
                ++index;
            }
        }
        catch(IOException e) {
        }
        finally {
            ResourceArchive.closeStream(resource);
        }
    }

    private static void closeStream(InputStream resource) {
        if(resource != null) {
            try {
                resource.close();
            }
            catch(IOException e) {
            }
        }
    }

    public static InputStream openStream(int type, int id) {
        String path = ResourceArchive.buildPath(type, id);
        if(archiveClass == null) {
            archiveClass = ResourceArchive.loadClass("ResourceArchive");
        }

        return archiveClass.getResourceAsStream(path);
    }

    public static String buildPath(int type, int id) {
        StringBuffer path = new StringBuffer();
        path.append('/');
        path.append(ResourceArchive.typeCodes[type]);
        path.append(id);
        // For strings the id is already a page number (loadStrings passes the page); other types
        // look up their page first. For example, type 2, id 7, variant 0 gives "/i7a".
        if(type != 1) {
            id = ResourceArchive.findPage(type, id);
        }

        path.append(((char)(97 + ResourceArchive.variants[id])));
        return path.toString();
    }

    private static int findPage(int type, int id) {
        int page;
        // Stops at the first page whose next-page start exceeds the id, so the id must lie below
        // the table's last bound for that type.
        for(page = 0; id >= ResourceArchive.indexTable[page * 6 + type + 6]; ++page) {
        }

        return page;
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            // Rethrown as an Error, so callers need not handle a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
