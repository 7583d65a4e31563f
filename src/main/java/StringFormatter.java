/**
 * For pretty-printing of strings that uses string-tables to replace
 * values.
 */
public final class StringFormatter {
    /**
     * Parameterize a string once.
     */
    public static String format(int strId, String arg) {
        StringBuffer buf = new StringBuffer(
                ResourceArchive.getString(strId));
        // Every occurrence of {t0} is replaced.
        TextUtil.replaceAll(buf, "{t0}", arg);
        return buf.toString();
    }

    /**
     * Parametrize the string using the given strings.
     */
    public static String formatArray(int strId, String[] args) {
        StringBuffer buf = new StringBuffer(ResourceArchive.getString(strId));
        for (int i = 0; i < args.length; i++) {
            // The closing brace keeps {t1} from matching {t10}. A value inserted earlier that
            // contains a later placeholder is replaced as well.
            TextUtil.replaceAll(buf, "{t" + i + "}", args[i]);
        }
        return buf.toString();
    }

    /**
     * Parametrize the string using string ids looked up in the resources.
     */
    public static String formatIntArray(int strId, int[] args) {
        StringBuffer buf = new StringBuffer(ResourceArchive.getString(strId));
        for (int i = 0; i < args.length; i++) {
            // args are string ids, resolved before insertion.
            TextUtil.replaceAll(buf, "{t" + i + "}",
                    ResourceArchive.getString(args[i]));
        }
        return buf.toString();
    }
}
