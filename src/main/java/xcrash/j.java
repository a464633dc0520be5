package xcrash;

/**
 * Called with a crash log's path once the server has taken its report: the log is removed so it is
 * not sent again at the next start.
 */
public class j {
    public static boolean a(String path) {
        return TombstoneManager.deleteTombstone(path);
    }
}
