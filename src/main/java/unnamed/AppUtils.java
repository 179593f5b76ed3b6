/*
 * Collects stateless static helpers for text display, app and locale info, intents that open links
 * or files, date strings, bitmap handling and Bluetooth LE setup. No method keeps state between
 * calls; the only shared data is the fixed model list. openFile relies on getMimeType to label the
 * URI it builds, clearSavedData empties the setting and user preference stores, and
 * getSeoulDateTime supplies the text that UserPrefs passes to CipherUtil.deriveKey when encrypting
 * the token. Logging goes through AppLog, whose methods have empty bodies, so every debug or error
 * message here is discarded.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 앱에서 사용하는 함수 공용화
 */
public class AppUtils {

    /**
     * Matched against Build.MODEL by isKnownDevice with a case-insensitive substring test, so
     * letter case in these entries does not matter.
     */
    public final static String[] knownModels = {
            "Nexus 5",
            "Nexus 5X",
            "NEXUS 7",
            "",
            ""
    };

    /**
     * 현재 단말기 모델이 목록의 모델명에 포함되는지 확인
     */
    public static boolean isKnownDevice() {
        // The test is whether a list entry contains the device model, not the reverse: a device
        // reporting "Nexus 5" also matches the "Nexus 5X" entry.
        for (int i = 0; i < knownModels.length; i++){
            if (knownModels[i].toUpperCase().contains(Build.MODEL.toUpperCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * 하이라이트된 텍스트를 적용 시키기 위한 유틸
     */
    public static void highlightKeyword(TextView textView, String source, String compString, int color) {
        // Setting the text as SPANNABLE first makes getText return a Spannable that can be cast
        // and colored in place; the source is shown even when no highlighting follows.
        textView.setText(source, TextView.BufferType.SPANNABLE);
        // Null or empty keywords, and keywords longer than the source, skip highlighting entirely.
        if (!android.text.TextUtils.isEmpty(compString) && compString.length() <= source.length()) {
            Spannable spannable = (Spannable) textView.getText();

            // The keyword is quoted so regex characters in it are matched literally; this pass
            // only counts matches, and the count bounds the loop below.
            Matcher m = Pattern.compile(Pattern.quote(compString), Pattern.CASE_INSENSITIVE).matcher(source); // 파라미터로 넘어온 compString 값을 찾는다
            int cnt = 0;
            while (m.find()) { // 일치하는 값이 있으면
                cnt++; // 갯수를 센다
            }

            int i = 0;
            // Each pass finds the next case-insensitive occurrence at or after i and moves i past
            // it, so colored ranges never overlap. Example: source "abcABC" with keyword "bc"
            // gives a count of 2; the first pass colors 1 to 3 and sets i to 3, and the second
            // colors 4 to 6.
            for (int x = 0; x < cnt; x++) {
                int found = source.toLowerCase().indexOf(compString.toLowerCase(), i); // compString 의 값이 시작되는 값을 찾는다
                if (found >= 0) {
                    spannable.setSpan(new ForegroundColorSpan(color), found, found + compString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // span 으로 색을 바꾼다
                    i = found + compString.length();
                }
            }
        }
    }

    /**
     * 앱 버전 정보
     */
    public static String getAppVersion(Context context) {
        // Built from the app_version label plus fixed literals, giving the label followed by
        // "1.1.2(13)"; unlike getVersionCode it does not read the package manager, so it changes
        // only when these literals are edited.
        StringBuilder sb = new StringBuilder();
        String ver = context.getString(R.string.app_version);
        sb.append(ver).append("1.1.2").append("(").append(String.valueOf(13)).append(")");

        return sb.toString();
    }

    public static int getVersionCode(Context context) {
        int result = 0;
        PackageInfo pi;
        try {
            // Reads versionCode of this app's own package; if the lookup throws
            // NameNotFoundException the method returns 0.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void clearSavedData(Context context) {
        // Only the Setting and UserData stores are emptied here; UniversityPrefs data is kept.
        SettingPrefs.getInstance(context).clear();
        UserPrefs.getInstance(context).clear();
    }

    /**
     * URL 링크를 여는 함수
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.parse(url));
        // startActivity is not wrapped here, so if no installed app can view the URL an
        // ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }

    /**
     * 서울 local 시간을 구함
     */
    public static String getSeoulDateTime() {
        String dateTime = "";
        // Fixed to the Asia/Seoul zone and Korean locale so the text does not depend on device
        // settings; UserPrefs.getEncryptedToken feeds this text to CipherUtil.deriveKey, so
        // changing the pattern, zone or locale changes the derived key.
        SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.KOREA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date todayDate = new Date();
        dateTime = dateFormat.format(todayDate) + "";

        return dateTime;
    }

    /**
     * LOCAL 시간을 구함
     */
    public static String getCurrentDate() {
        String dateTime = "";
        // Unlike getSeoulDateTime, this uses the device's default zone and locale, so the same
        // moment can format differently on two devices.
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        Date todayDate = new Date();
        dateTime = dateFormat.format(todayDate) + "";

        return dateTime;
    }

    /**
     * 언어코드를 구함
     */
    public static String getLanguageCode(Context context) {
        String languageCode = "";
        // Android N and later expose a locale list whose first entry is the primary one; earlier
        // releases only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            languageCode = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            languageCode = context.getResources().getConfiguration().locale.getLanguage();
        }

        if (!TextUtils.isEmpty(languageCode)) {
            if (languageCode.contains("")) {
                languageCode = "";
            } else if (languageCode.contains("_")) {
                // Keeps the part before the first separator, so "zh_TW" becomes "zh".
                String[] tempCode = languageCode.split("_");
                languageCode = tempCode[0];
            } else if (languageCode.contains("-")) {
                String[] tempCode = languageCode.split("-");
                languageCode = tempCode[0];
            }
        } else {
            languageCode = "";
        }

        return languageCode;
    }

    public static String[] extractUrls(String input) {
        List<String> result = new ArrayList<String>();

        // Patterns.WEB_URL finds each URL in the order it appears; with no match the returned
        // array is empty, not null.
        Matcher matcher = Patterns.WEB_URL.matcher(input);
        while (matcher.find()) {
            result.add(matcher.group());
        }

        return result.toArray(new String[result.size()]);
    }

    public static String getMimeType(Context context, Uri uri) {
        String extension;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            extension = context.getContentResolver().getType(uri);
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return extension;
    }

    public static String concatStrings(String... params) {
        StringBuilder sb = new StringBuilder("");
        // A null varargs array yields an empty string; a null element is appended by StringBuilder
        // as the text "null".
        if (null != params) {
            for (String param : params) {
                sb.append(param);
            }
        }
        return sb.toString();
    }

    /**
     * bitmap을 jpeg 바이트 배열로 전환
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest size, and the whole JPEG is held in
        // memory before it is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap scaleBitmap(Bitmap bm, int maxLength, boolean isLandscape) {
        // Nothing is scaled when the bitmap is null or both sides are strictly below maxLength; a
        // side equal to maxLength still goes through scaling, at a ratio of 1.
        if (bm == null || bm.getWidth() < maxLength && bm.getHeight() < maxLength) {
            if (bm != null) {
                AppLog.logDebug("비트맵 리사이즈 불필요, 가로 : " + bm.getWidth() + "" + bm.getHeight());
            }
            return bm;
        }
        AppLog.logDebug("비트맵 리사이즈 필요, 가로 : " + bm.getWidth() + "" + bm.getHeight());

        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratio;

        // Only the chosen side is fixed to maxLength, and the other keeps the aspect ratio with no
        // cap. Example with maxLength 1000 and a 4000x3000 bitmap: landscape gives a ratio of 0.25
        // and 1000x750; portrait gives a ratio of 1000/3000 and 1333x1000, so the width stays
        // above maxLength.
        if (isLandscape) {
            ratio = (float) maxLength / (float) width;
            width = maxLength;
            height = (int) (ratio * height);
        } else {
            ratio = (float) maxLength / (float) height;
            height = maxLength;
            width = (int) (ratio * (float) width);
        }
        Bitmap scaledBitmap = null;
        try {
            // If createScaledBitmap throws an Exception, the original bitmap is returned
            // unchanged.
            scaledBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
            AppLog.logDebug("이미지 파일을 가로 : " + width + "" + height + " 로 리사이즈했습니다.");
            return scaledBitmap;
        } catch (Exception e) {
            AppLog.logDebug("이미지 파일 리사이즈 실패 : " + e.getMessage());
        }
        return bm;
    }

    public static void openFile(File file, Context context) {
        Uri path;
        // Up to Android M a plain file URI is used; from N on, file URIs in intents throw
        // FileUriExposedException, so a FileProvider content URI is built. Its authority, the
        // package name plus ".fileprovider", must match the provider declared for the app, or
        // getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            path = Uri.fromFile(file);
        } else {
            path = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, getMimeType(context, path));
        // The grant lets the receiving app read the content URI without holding a storage
        // permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Failures to start a viewer are caught and only logged, so the caller gets no signal that
        // nothing opened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ase) {
            AppLog.logError("Cannot open file e - " + ase.getMessage());
        } catch (Exception e) {
            AppLog.logDebug("Cannot open file ex - " + e.getMessage());
        }
    }

    /**
     * 리플렉션으로 BluetoothAdapter 내부의 BluetoothLeAdvertiser를 구하고, 없으면 생성하여 설정함
     */
    public static BluetoothLeAdvertiser getLeAdvertiser(BluetoothAdapter adapter){
        // Returns null below Lollipop and whenever any reflective step throws.
        BluetoothLeAdvertiser ret = null;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            try {
                Class adapterClass = adapter.getClass();

                // Reads the adapter's cached advertiser from its private field; only when that is
                // null is a new one built from the adapter's private manager service and written
                // back, so later calls reuse the same instance.
                Field instanceField = adapterClass.getDeclaredField("sBluetoothLeAdvertiser");
                instanceField.setAccessible(true);

                Object bluetoothAdvertiserObj = instanceField.get(adapter);
                if (null == bluetoothAdvertiserObj ){
                    Field managerServiceField = adapterClass.getDeclaredField("mManagerService");
                    managerServiceField.setAccessible(true);
                    Object bluetoothService = managerServiceField.get(adapter);

                    // The constructor is looked up by the declared type of the manager service
                    // field, so it matches whatever type that field has on the running platform.
                    Constructor c = BluetoothLeAdvertiser.class.getDeclaredConstructor(managerServiceField.getType());
                    c.setAccessible(true);
                    bluetoothAdvertiserObj = c.newInstance(bluetoothService);

                    instanceField.set(adapter, bluetoothAdvertiserObj);
                }

                ret = (BluetoothLeAdvertiser)bluetoothAdvertiserObj;
            } catch (Exception e){
                // 실패 시 null 반환
            }

        }
        return ret;
    }

}
