/*
 * Holds app-wide settings as public static fields shared by all code in the process; each stays
 * null until some code assigns it, so readers must allow for null.
 */
package unnamed;

/**
 * 선택한 대학의 서버 주소 등 앱 전역 설정값
 */
public class ApiConfig {

    public static String universityUrl;

    public static String homeUrl;

    public static String logoUrl;

    public static String kakaoChannelUrl;

    public static String kakaoContactsUrl;

    public static String universityContacts;

    public static String universityName;

    public static String fingerprintUseYn;

    public static String useKakaoContactsYn;
}
