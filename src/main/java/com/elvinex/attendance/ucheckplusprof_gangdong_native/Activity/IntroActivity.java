package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import unnamed.AnalyticsTracker;
import unnamed.ApiConfig;
import unnamed.ApiRequest;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.AttendanceText;
import unnamed.BluetoothController;
import unnamed.FingerprintAuth;
import unnamed.PermissionHelper;
import unnamed.SettingPrefs;
import unnamed.UniversityPrefs;
import unnamed.UserPrefs;

/**
 * 스플래시 화면 액티비티.
 */
public class IntroActivity extends BaseFragmentActivity {
    /**
     * Request code that ties onRequestPermissionsResult back to the request made in
     * requestRuntimePermissions; results carrying any other code are ignored.
     */
    private final int permissionRequestCode = 181818;
    /**
     * On Android 6.0 and later, every one of these must be granted before the screen routes on. A
     * single denial closes the activity.
     */
    private String[] requiredPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    // 런타임 권한 인트로 화면
    private LinearLayout permissionIntroLayout;

    // 런타임 권한 인트로 화면 - 실제 권한 요청 버튼
    private Button permissionIntroButton;

    // 최초로 한번만 권한 요청을 해준다.
    private boolean permissionRequested;

    // 권한 허용 결과로 이미 다음 화면으로 진행했으면, 그 뒤의 onResume 은 다시 진행하지 않는다.
    private boolean routedOnPermissionResult;

    private Context activityContext;
    private RelativeLayout splashLayout;

    /**
     * Created only on Android 9 and later when fingerprint use is on. The retry button of the
     * message 5 dialog calls authenticate on this same instance.
     */
    private FingerprintAuth fingerprintAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadAppSettings runs before any view or request work, so the ApiConfig fields are set
        // before routeToNextScreen can reach requestUpdateToken.
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.intro);

        // 전역 설정 로딩
        loadAppSettings();

        splashLayout = (RelativeLayout) findViewById(R.id.splash_intro_rl);
        permissionIntroLayout = (LinearLayout) findViewById(R.id.runtime_permission_introduce_ll);
        permissionIntroButton = (Button) findViewById(R.id.runtime_permission_introduce_btn);
        // The permission request starts only from this button, once the permission intro layout
        // has replaced the splash.
        permissionIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRuntimePermissions();
            }
        });

        // 현재 블루투스 활성 상태 저장
        if (BluetoothController.getInstance().isEnabled()) {
            // Stored in onCreate, before onResume may ask BluetoothController to switch Bluetooth
            // on, so this keeps the state the app found at launch.
            SettingPrefs.getInstance(this).setBluetoothState(true);
        } else {
            SettingPrefs.getInstance(this).setBluetoothState(false);
        }
    }

    /**
     * Runs on every return to the foreground, including after the permission dialog and after the
     * location settings screen. The Bluetooth, location and permission checks therefore repeat
     * each time, except on the resume right after a granted permission result, which has already
     * routed on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (routedOnPermissionResult) {
            routedOnPermissionResult = false;
            return;
        }

        // 블루투스를 켤 수 없으면 종료 안내
        if (isBluetoothReady() == false) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.dialog_tag));
            dialogBuilder.setMessage(getString(R.string.bluetooth_init_failed));
            dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // The dialog is shown only while the activity is not finishing. Its only button closes
            // the screen.
            if (!isFinishing()) {
                dialogBuilder.show();
            }

        } else {
            AppLog.logError("블루투스가 켜져 있으면 켠다.");
            // Below Android 6.0 there is no location or runtime permission check, and the screen
            // routes on directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkLocationAndPermissions();
            } else {
                // 요청 권한 없음.
                routeToNextScreen();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != permissionRequestCode) {
            return;
        }

        // Only the first result is handled. Any later result with the same request code is
        // dropped.
        if (permissionRequested == true) {
            return;
        }
        permissionRequested = true;

        // If grantResults is empty, the loop finds no denial and the screen routes on.
        int len = grantResults.length;
        for (int i = 0; i < len; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activityContext, getString(R.string.reject_permission_error), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        AppLog.logError("6.0+ 요청 권한이 허용되어있음");
        routedOnPermissionResult = true;
        routeToNextScreen();
    }

    /**
     * 앱 환경 구성값 셋팅.
     */
    private void loadAppSettings() {

        // These static ApiConfig fields are read later by requestUpdateToken and by other screens.
        UniversityPrefs preferences = UniversityPrefs.getInstance(getActivityContext());
        ApiConfig.universityUrl = preferences.getUniversityUrl();
        ApiConfig.homeUrl = preferences.getHomeUrl();
        // Derived from universityUrl. A stored value U gives U + "/sacApp/images/icon.png". A null
        // universityUrl gives the text "null/sacApp/images/icon.png".
        ApiConfig.logoUrl = ApiConfig.universityUrl + "/sacApp/images/icon.png";
        ApiConfig.kakaoChannelUrl = "http://pf.kakao.com/_CHANNEL_ID";
        ApiConfig.universityContacts = preferences.getUniversityContacts();
        ApiConfig.fingerprintUseYn = preferences.getFingerprintUseYN();

        // Always "N", whatever is stored in preferences.
        ApiConfig.useKakaoContactsYn = "N";
    }

    /**
     * FindActivity 화면으로 전환.
     */
    private void openFindActivity() {
        Intent findIntent = new Intent(getActivityContext(), FindActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing FindActivity and drops anything above it.
        // finish() takes the intro off the back stack.
        findIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(findIntent);
        finish();
    }

    /**
     * 지문 또는 잠금 비밀번호 액티비티로 전환.
     */
    private void openFingerPrintCheck(String nextActivityId) {
        Intent nextIntent = new Intent(IntroActivity.this, FingerPrintCheckActivity.class);
        // The target screen id travels under the key NEXT_ACTIVITY_ID.
        nextIntent.putExtra("NEXT_ACTIVITY_ID", nextActivityId);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(nextIntent);
        finish();
    }

    /**
     * 권한 확인.
     */
    private boolean hasAllPermissions() {
        // Below Android 6.0, permissions count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int count = 0;
        int len = requiredPermissions.length;
        for (int i = 0; i < len; i++) {
            if (PermissionHelper.checkPermission(this, requiredPermissions[i]) ==
                    PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }

        // True only when every entry of requiredPermissions is granted.
        if (count == len) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 다음 액티비티 화면으로 이동.
     */
    private void routeToNextScreen() {
        // A stored user refreshes the token first. Without one, the user goes to LoginActivity,
        // and the intro is finished in both cases.
        if (hasStoredUserInfo() == true) {
            AppLog.logError("사용자 정보 존재 확인됨. 토큰 갱신 시도.");
            requestUpdateToken(this);
        } else {
            AppLog.logError("사용자 정보 없음, 사용자 등록 화면으로 이동.");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 사용자 정보가 있는지 체크.
     */
    private boolean hasStoredUserInfo() {
        UserPrefs prefs = UserPrefs.getInstance(this);
        String storedUserName = prefs.getUserName();
        String encryptedToken = prefs.getEncryptedToken();
        String userNum = prefs.getUserNo();

        UniversityPrefs universityPrefs = UniversityPrefs.getInstance(getActivityContext());
        String universityCode = universityPrefs.getUniversityCode();

        // All four values must be non-empty. If any one is missing, the user goes to login.
        if (TextUtils.isEmpty(storedUserName) == false
                && TextUtils.isEmpty(encryptedToken) == false
                && TextUtils.isEmpty(userNum) == false
                && TextUtils.isEmpty(universityCode) == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 런타임 권한 요청.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions() {
        // permissionRequested is set only in onRequestPermissionsResult, after a result arrives.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permissionRequested == false)) {
            requestPermissions(requiredPermissions, permissionRequestCode);
        }
    }

    /**
     * 위치 서비스(GPS) 활성 여부 및 권한 체크.
     */
    private void checkLocationAndPermissions() {
        AppLog.logError("문제 단말 여부 : " + AppUtils.isKnownDevice());
        // 문제 단말 또는 Android 8.0 이상에서는 위치 서비스가 켜져 있어야 한다.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // When AppUtils.isKnownDevice() is true, or on Android 8.0 and later, at least one of the
        // GPS or network providers must be on. Either one is enough.
        if (((AppUtils.isKnownDevice()) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) &&
                (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            // 위치 서비스가 꺼져 있으면 안내 다이얼로그 표시
            showGpsDisabledDialog();
        } else {

            // 권한 확인.
            if (hasAllPermissions() == true) {
                routeToNextScreen();
                return;
            }

            // 권한 확인.
            if (hasAllPermissions() == true) {
                routeToNextScreen();
            } else {
                // The splash is swapped for the permission intro. Nothing is requested until the
                // user taps permissionIntroButton.
                splashLayout.setVisibility(View.GONE);
                permissionIntroLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * GPS 활성화 안내 다이얼로그.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.dialog_tag));
        dialogBuilder.setMessage(getString(R.string.turnoff_gps_feature));
        dialogBuilder.setCancelable(false);
        // Retry runs the location and permission check again. Coming back from the settings screen
        // triggers onResume, which runs it as well.
        dialogBuilder.setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationAndPermissions();
            }
        });
        dialogBuilder.setNeutralButton(getString(R.string.pref_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        if (!isFinishing()) {
            dialogBuilder.show();
        }
    }

    /**
     * 블루투스 켜져 있는지 검사
     *
     * @return true : 블루투스에 정상 접속. false 블루투스에 접속하지 못했을 경우.
     */
    private boolean isBluetoothReady() {
        // 꺼져 있으면 켜기를 요청한다.
        if (!BluetoothController.getInstance().isEnabled()) {
            AppLog.logError("bluetooth not enabled, turn on.");
            // A false return makes onResume show the dialog that closes the screen.
            return BluetoothController.getInstance().enable();
        }
        return true;
    }

    /**
     * 생체 인증 화면으로 이동.
     */
    private void startFingerprintAuth() {
        AppLog.logDebug("지문 인증 필요.");
        // Handled by case 3 of messageHandler.
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * msg.what drives the flow: 1 means token refreshed, 0 means server error code, 2 means error
     * then close, 3 starts fingerprint, 4 means network error, 5 shows the fingerprint retry
     * dialog, 6 falls back to FingerPrintCheckActivity, and anything else closes.
     * requestUpdateToken uses the server result code as msg.what.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    AppLog.logDebug("토큰 리프레시 완료");

                    // 지문 사용시
                    if ((!TextUtils.isEmpty(ApiConfig.fingerprintUseYn)) && (ApiConfig.fingerprintUseYn.equalsIgnoreCase("Y"))) {
                        AppLog.logDebug("지문 또는 잠금 비밀번호 필요");
                        startFingerprintAuth();
                    } else {
                        AppLog.logDebug("지문 또는 잠금 비밀번호 불필요");
                        Intent intent = new Intent(getActivityContext(), FindActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                    break;

                case 0:
                    String errorCode = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorCode)) {
                        Toast.makeText(activityContext, AttendanceText.translateApiError(errorCode, activityContext), Toast.LENGTH_SHORT).show();
                        // Only this code clears the stored user and restarts at login. Other codes
                        // only show a toast, and the screen stays.
                        if (errorCode.equalsIgnoreCase("error.api.tokeninvalid")) {
                            // 사용자 정보 삭제.
                            AppLog.logError("토큰 무효, 재로그인 필요");
                            // 사용자 정보 삭제 후, 사용자 등록 화면으로 이동.
                            UserPrefs prefs = UserPrefs.getInstance(activityContext);
                            prefs.clear();

                            Intent intent = new Intent(activityContext, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the whole task, so LoginActivity
                            // becomes its only activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
                case 4:
                    showMessageDialog(getString(R.string.dialog_tag),
                            getString(R.string.network_error),
                            true,
                            true);
                    break;
                case 2:
                    String errorCode2 = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorCode2)) {
                        Toast.makeText(activityContext, AttendanceText.translateApiError(errorCode2, activityContext), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 3:
                    // Below Android 9, the check runs in FingerPrintCheckActivity. From Android 9,
                    // FingerprintAuth runs it here with the callback below.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        openFingerPrintCheck("FIND_START_PAGE");
                    } else {
                        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errorString) {
                                super.onAuthenticationError(errorCode, errorString);
                                AppLog.logDebug("onAuthenticationError "
                                        + "errorCode : " + errorCode + " errorString : " + errorString);

                                // Code 9 shows the too-many-tries dialog. Code 10 posts message 5
                                // (retry dialog). Every other code posts message 6 (fall back to
                                // FingerPrintCheckActivity). Both posts wait 500 ms.
                                switch (errorCode) {
                                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                                        showMessageDialog(getString(R.string.dialog_tag), getString(R.string.fingerprint_many_try), false, true);
                                        break;
                                    case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                                        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 5, errorString), 500L);
                                        break;
                                    default:
                                        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 6, errorString), 500L);
                                }
                            }

                            @Override
                            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                AppLog.logDebug("onAuthenticationSucceeded result : " + result.toString());
                                // Success goes to FindActivity and finishes the intro.
                                openFindActivity();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                // A failed match only logs. It neither leaves the screen nor posts
                                // a message.
                                AppLog.logDebug("onAuthenticationFailed");
                            }
                        };

                        fingerprintAuth = new FingerprintAuth(IntroActivity.this, callback);
                        fingerprintAuth.authenticate();

                        break;
                    }
                    break;
                case 5:
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivityContext());

                    // obj holds the error text passed in by onAuthenticationError.
                    builder.setMessage(getString(R.string.fingerprint_failed_reason) + " " + (String) msg.obj);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fingerprintAuth.authenticate();
                            return;
                        }
                    });
                    builder.setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IntroActivity.this.finish();
                            return;
                        }
                    });

                    builder.show();
                    break;
                case 6:
                    openFingerPrintCheck("FIND_START_PAGE");
                    // return and break have the same effect here.
                    return;

                default:
                    // Any what without a case closes the screen. This includes a server result
                    // code that matches no case.
                    finish();
                    return;
            }
        }
    };

    /**
     * 토큰 갱신 요청.
     */
    private synchronized void requestUpdateToken(final Context context) {
        AppLog.logDebug("request - requestUpdateToken");
        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestUpdateToken");

        // 요청 정의.
        String url = ApiConfig.homeUrl + "/api/pro/updateToken.do";
        // Outcomes: result 1 saves token, name and number, then posts message 1 after 1000 ms.
        // Result 0 posts message 0 with result_msg_cd. Any other result posts that code with
        // "error". A network failure, or an answer that is empty or not the expected JSON, posts
        // message 4.
        ApiRequest apiRequest = new ApiRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject resultObject = new JSONObject(s);
                        int resultCode = -1;
                        // optInt returns 0 when "result" is absent, so a missing result takes the
                        // error path of case 0.
                        resultCode = resultObject.optInt("result");

                        //새로 고침된 토큰으로 사용자 정보의 업데이트.
                        JSONObject userInfo = resultObject.optJSONObject("value");
                        switch (resultCode) {
                            // 성공.
                            case 1:
                                String token = userInfo.optString("token");
                                String userName = userInfo.optString("user_nm");
                                String userNum = userInfo.optString("user_no");

                                UserPrefs prefs = UserPrefs.getInstance(activityContext);
                                prefs.setToken(token);
                                prefs.setUserName(userName);
                                prefs.setUserNo(userNum);

                                AppLog.logError("토큰 갱신 완료");
                                // resultCode is 1 here, so message 1 arrives one second later.
                                messageHandler.sendEmptyMessageDelayed(resultCode, 1000);
                                break;
                            case 0:
                                // optString returns an empty string when the key is absent. Case 0
                                // of the handler then shows no toast.
                                String errorCode = resultObject.optString("result_msg_cd");
                                messageHandler.sendMessage(
                                        Message.obtain(messageHandler, resultCode, errorCode));
                                break;
                            default:
                                AppLog.logDebug("[오류] 알수없는 결과코드 : " + resultObject.optString("value"));
                                messageHandler.sendMessage(
                                        Message.obtain(messageHandler, resultCode, "error"));
                                break;
                        }
                    } else {
                        messageHandler.sendEmptyMessageDelayed(4, 1000);
                    }
                } catch (Exception e) {
                    messageHandler.sendEmptyMessageDelayed(4, 1000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP failure posts message 4 after 1000 ms.
                messageHandler.sendEmptyMessageDelayed(4, 1000);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Sent as request parameters. getEncryptedToken is read again each time the
                // request builds its parameters.
                Map<String, String> params = new HashMap<String, String>();

                UserPrefs prefs = UserPrefs.getInstance(context);

                params.put("token", prefs.getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("mobile_os", Build.VERSION.RELEASE);
                params.put("mobile_model", Build.MODEL);
                // The version code is sent as text, so 42 becomes "42".
                params.put("app_version", String.valueOf(AppUtils.getVersionCode(getActivityContext())));
                params.put("locale", AppUtils.getLanguageCode(getActivityContext()));
                return params;
            }
        };
        // retryPolicy and requestQueue are not declared in this class; they come from the
        // superclass.
        apiRequest.setRetryPolicy(retryPolicy);

        // 큐 등록.
        requestQueue.add(apiRequest);
    }
}
