/**
 * Loads its own class by name on first use and wakes one thread waiting on that Class object's
 * monitor.
 */
public class db implements Runnable {
     private static Class lockClass;
    static {
        ByteStream2[] streams = {new ByteStream2(1024), new ByteStream2(1024)};
    }

        /**
         * Static synchronized, so the caller holds the db class monitor that notify requires.
         */
        public static synchronized void notifyWaiters() {
        (lockClass == null ? lockClass = loadClass("db") : lockClass).notify();
    }

        public void run() {}

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
