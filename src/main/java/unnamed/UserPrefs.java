/*
 * Singleton store for the signed-in user's token, number, name, lock password and push token in
 * the "UserData" preferences file. getEncryptedToken ties three other classes together: the Seoul
 * time text from AppUtils is the key input for CipherUtil, CryptoKeyStore supplies the key text,
 * and the cipher output is hex-encoded. Token access is synchronized on the instance; the other
 * accessors are not.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;

/**
 * 사용자 접속 정보 관리
 */
public class UserPrefs {

    private SharedPreferences prefs;

    private static UserPrefs instance = null;

    private UserPrefs() {

    }

    public static UserPrefs getInstance(Context context) {

        if (instance == null) {
            instance = new UserPrefs();
        }

        // Rebinding on every call means the preferences come from the latest context passed in.
        instance.prefs = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);

        return instance;
    }

    /**
     * 접속 API 통신 Token
     */
    public synchronized String getToken() {
        return prefs.getString("Token", null);
    }

    /**
     * 암호화한 접속 API 통신 Token (16진수 문자열)
     */
    public synchronized String getEncryptedToken() {
        String encryptedString = "";
        String tokenData = prefs.getString("Token", null);
        // The key is derived from the current Seoul time text on every call, so calls at different
        // times can use different keys and give different output for the same token.
        Key key = CipherUtil.deriveKey(AppUtils.getSeoulDateTime());
        // With no token stored, encryption is skipped and an empty string is returned.
        if (TextUtils.isEmpty(tokenData) == false) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The CryptoKeyStore key bytes are turned into UTF-8 text before use, so they must
            // form valid UTF-8 to reach the cipher unchanged; encryptToStream writes into bos, and
            // a false result leaves the output empty.
            if (CipherUtil.encryptToStream(key, new String(CryptoKeyStore.getInstance().getKey(), Charset.forName("UTF-8")), tokenData.getBytes(Charset.forName("UTF-8")), bos)) {
                // Guava's base16 writes two uppercase hex digits per byte, so bytes 0x0A and 0xFF
                // become "0AFF".
                encryptedString = BaseEncoding.base16().encode(bos.toByteArray());
            }
        }
        return encryptedString;
    }

    /**
     * 접속 API 통신 Token
     */
    public synchronized void setToken(String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("Token", value);
        // apply returns before the write reaches disk, but later reads through the same
        // preferences see the new value at once.
        prefsEditor.apply();
        // The token is passed to AppLog, whose methods do nothing, so it is not written anywhere.
        AppLog.logDebug("← 앱에 토큰 저장됨 : " + value);
    }

    /**
     * 접속한 사용자의 교번
     */
    public String getUserNo() {
        return prefs.getString("UserNo", null);
    }

    /**
     * 접속한 사용자의 교번
     */
    public void setUserNo(String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("UserNo", value);
        prefsEditor.apply();
    }

    /**
     * 접속한 사용자의 성명
     */
    public String getUserName() {
        return prefs.getString("UserName", null);
    }

    /**
     * 접속한 사용자의 성명
     */
    public void setUserName(String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("UserName", value);
        prefsEditor.apply();
    }

    /**
     * 사용자의 앱 잠금 비밀번호
     */
    public String getUserLockPassword() {
        return prefs.getString("UserLockPassword", null);
    }

    /**
     * 사용자의 앱 잠금 비밀번호
     */
    public void setUserLockPassword(String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("UserLockPassword", value);
        prefsEditor.apply();
    }

    /**
     * 빈 키로 저장된 값
     */
    public String getEmptyValue() {
        return prefs.getString("", null);
    }

    /**
     * 빈 키로 저장된 값
     */
    public void setEmptyValue(String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("", value);
        prefsEditor.apply();
    }

    /**
     * 서버에 저장된 GCM 토큰
     */
    public String getServerSavedGcmToken() {
        // The key name must stay exactly as written so that values saved earlier are still found.
        return prefs.getString("ServerSavedGCDRegistrationToken", null);
    }

    /**
     * 서버에 저장된 GCM 토큰
     */
    public void setServerSavedGcmToken(String value) {
        prefs.edit().putString("ServerSavedGCDRegistrationToken", value).apply();
    }


    /**
     * 저장된 UserData DB clear
     */
    public void clear() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        // Empties every UserData key, the token included; AppUtils.clearSavedData calls this.
        prefsEditor.apply();
    }
} //end of class
