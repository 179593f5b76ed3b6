/*
 * Singleton store for the selected university's code, names, URLs, contact details and feature
 * flags in the "UniversityData" preferences file. Values are plain strings, including the yes/no
 * flags, and every getter returns null when its key was never set. Every write uses commit, so
 * each setter blocks until the value is on disk, unlike the apply calls in UserPrefs and
 * SettingPrefs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 대학 관리
 */
public class UniversityPrefs {

    private SharedPreferences prefs;
    private static UniversityPrefs instance = null;

    private UniversityPrefs() {
    }

    public static UniversityPrefs getInstance(Context context) {

        if (instance == null) {
            instance = new UniversityPrefs();
        }

        // Re-fetched on every call, so the instance always points at the file for the latest
        // context passed in.
        instance.prefs = context.getSharedPreferences("UniversityData", Context.MODE_PRIVATE);

        return instance;
    }

    /**
     * 대학 코드
     */
    public String getUniversityCode() {
        String value = null;
        try {
            // If the key holds a non-string value, getString throws ClassCastException; the bad
            // entry is then removed synchronously and null is returned, so the next call reads
            // null without an exception.
            value = prefs.getString("UniversityCode", null);
        } catch (ClassCastException e) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove("UniversityCode");
            prefsEditor.commit();
        }

        return value;
    }

    /**
     * 대학 코드
     */
    public void setUniversityCode(String value) {
        prefs.edit().putString("UniversityCode", value).commit();
    }

    /**
     * 대학 명칭
     */
    public String getUniversityName() {
        // Unlike getUniversityCode, a non-string value under this key makes getString throw
        // ClassCastException to the caller.
        return prefs.getString("UniversityName", null);
    }

    /**
     * 대학 명칭
     */
    public void setUniversityName(String value) {
        prefs.edit().putString("UniversityName", value).commit();
    }

    /**
     * 대학 관련 URL
     */
    public String getUniversityUrl() {
        return prefs.getString("UniversityUrl", null);
    }

    /**
     * 대학 관련 URL
     */
    public void setUniversityUrl(String value) {
        prefs.edit().putString("UniversityUrl", value).commit();
    }

    /**
     * 대학 영문 명칭
     */
    public void setUniversityEName(String value) {
        prefs.edit().putString("UniversityEName", value).commit();
    }

    /**
     * 모바일 공개 여부
     */
    public void setMobileOpenYn(String value) {
        prefs.edit().putString("UniversityMobileOpenYn", value).commit();
    }

    /**
     * 대학 연락처
     */
    public String getUniversityContacts() {
        return prefs.getString("UniversityContacts", null);
    }

    /**
     * 대학 연락처
     */
    public void setUniversityContacts(String value) {
        prefs.edit().putString("UniversityContacts", value).commit();
    }

    /**
     * 카카오톡 사용 여부
     */
    public void setUseKakaoContactsYN(String value) {
        prefs.edit().putString("UseKakaoContactsYN", value).commit();
    }

    /**
     * 카카오톡 URL
     */
    public void setUseKakaoContactsUrl(String value) {
        prefs.edit().putString("UseKakaoContactsUrl", value).commit();
    }

    /**
     * 지문인식기 사용 유무
     */
    public String getFingerprintUseYN() {
        return prefs.getString("FingerprintUseYN", null);
    }

    /**
     * 지문인식기 사용 유무
     */
    public void setFingerprintUseYN(String value) {
        // Stored as text, so callers compare the string rather than read a boolean.
        prefs.edit().putString("FingerprintUseYN", value).commit();
    }

    /**
     * 인증코드 사용 유무
     */
    public void setAuthcodeUseYN(String value) {
        prefs.edit().putString("AuthcodeUseYN", value).commit();
    }

    /**
     * 홈 URL
     */
    public String getHomeUrl() {
        return prefs.getString("HomeUrl", null);
    }

    /**
     * 홈 URL
     */
    public void setHomeUrl(String value) {
        prefs.edit().putString("HomeUrl", value).commit();
    }

    /**
     * 로고 이미지 URL
     */
    public void setLogoUrl(String value) {
        prefs.edit().putString("LogoUrl", value).commit();
    }

    /**
     * 저장된 UniversityData DB clear
     */
    public void clear() {

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        // Removes every key in UniversityData at once; AppUtils.clearSavedData does not call this.
        prefsEditor.commit();
    }
} //end of class
