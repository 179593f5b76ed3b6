/*
 * Singleton over the "Setting" preferences file that also reads the device's Android ID.
 * getInstance rebinds both the stored context and the preferences on every call, so the context
 * from the most recent call is the one kept.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * 환경설정 관련 값 관리
 */
public class SettingPrefs {

    private SharedPreferences prefs;
    private Context context;
    private static SettingPrefs instance = null;

    private SettingPrefs() {
    }

    public static SettingPrefs getInstance(Context context) {

        if (instance == null) {
            instance = new SettingPrefs();
        }

        instance.context = context;
        instance.prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        return instance;
    }

    /**
     * 단말기의 고유 ID 값
     */
    public String getAndroidId() {

        String res;

        try {
            // Any exception from the lookup yields null instead of propagating.
            res = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            res = null;
        }

        return res;
    }

    /**
     * 마지막 블루투스 상태
     */
    public void setBluetoothState(boolean value) {
        // apply writes asynchronously, so the call returns before the value reaches disk.
        prefs.edit().putBoolean("LastBluetoothState", value).apply();
    }

    /**
     * 저장된 Setting DB clear
     */
    public void clear() {

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }
} //end of class
