/*
 * Static forwarders to xcrash.Util; being in package xcrash is what lets them reach it. The
 * private constructors keep both classes from being instantiated.
 */
package xcrash;

/**
 * xCrash's Util is package-private in the published library: its nested Util hands on the three
 * members CrashJsonUtils uses.
 */
public final class UtilAccess {
    private UtilAccess() {
    }

    public static final class Util {
        private Util() {
        }

        public static String getMobileModel() {
            return xcrash.Util.getMobileModel();
        }

        public static String getAbiList() {
            return xcrash.Util.getAbiList();
        }

        public static String getLogcat(int logcatMainLines, int logcatSystemLines, int logcatEventsLines) {
            return xcrash.Util.getLogcat(logcatMainLines, logcatSystemLines, logcatEventsLines);
        }
    }
}
