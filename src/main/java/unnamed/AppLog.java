package unnamed;

/**
 * Log 기록 관리 (출력하지 않음)
 */
public class AppLog {

    public static void logDebug(String message) {
    }

    public static void logError(String message) {
    }

    public static void logWarning(String message) {
    }
}
