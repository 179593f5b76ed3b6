/*
 * Records a usage event by writing it, with its URL, to the debug log.
 */
package unnamed;

/**
 * 사용 통계 기록. 통계 서비스는 외부 서비스라 여기서는 로그만 남기는 대역(stand-in)이다.
 */
public class AnalyticsTracker {

    public static void trackEvent(String url, String event) {
        AppLog.logDebug("analytics : " + event + " (" + url + ")");
    }
}
