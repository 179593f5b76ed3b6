/*
 * Turns the phone into a short-lived BLE beacon for one lecture week. onCreate reads the lecture,
 * the check type and the time limit, fills the header, and calls requestBeaconAttend once
 * BLUETOOTH_ADVERTISE is granted on Android 12 or later. That method makes sure Bluetooth is on
 * and POSTs setBeaconAttend.do. Only on result 1 does it start non-connectable advertising that
 * encodes the lecture in manufacturer data, followed by a countdown. Every exit, whether the stop
 * button, the back key, the countdown end, an error dialog's OK or destroy, runs stopBeacon, which
 * cancels the timer and stops advertising.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.ApiConfig;
import unnamed.ApiRequest;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.AttendanceText;
import unnamed.BluetoothController;
import unnamed.PermissionHelper;
import unnamed.UserPrefs;

/**
 * 교수 단말을 강의 주차의 비콘으로 만든다. 학생 목록의 출석/중간/퇴실 버튼에서 열린다
 * (LECTURE_DATA, ATTEND_METHOD 1 출석 2 중간 3 퇴실, LIMIT_TIME_SEC).
 * 서버에 체크 시작을 알린 뒤 제한 시간 동안 BLE 광고를 하고, 시간이 끝나거나 화면을 닫으면 멈춘다.
 */
public class VirtualBeaconActivity extends BaseFragmentActivity {

    // 광고 데이터의 제조사 아이디 (0xFFFF: 시험용)
    public static final int BEACON_MANUFACTURER_ID = 0xFFFF;

    /**
     * Identifies this permission request, so onRequestPermissionsResult ignores results for any
     * other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 7;

    private TextView stateView; // 광고 상태
    private TextView remainTimeView; // 남은 시간

    private LectureItem lecture; // 강의 정보 (학생 목록에서 고른 주차)
    /**
     * Defaults to 1 when the extra is missing; the same value becomes the last payload byte and
     * the "type" parameter.
     */
    private int attendMethod; // 1 출석, 2 중간, 3 퇴실
    /**
     * Defaults to 0. With 0 the countdown ends almost as soon as advertising starts.
     */
    private long limitSeconds; // 제한 시간 (초)

    /**
     * Set in startBeacon; stopBeacon stops it with the same callback.
     */
    private BluetoothLeAdvertiser advertiser;
    /**
     * True only from a startAdvertising call that did not throw until a stop or an async failure;
     * stopBeacon calls stopAdvertising only while it is true.
     */
    private boolean advertising = false;
    /**
     * Non-null only while counting; onFinish and stopBeacon set it to null, so cancel is never
     * repeated.
     */
    private CountDownTimer countDownTimer;

    /**
     * This one instance goes to both startAdvertising and stopAdvertising, and the platform
     * matches the advertising set by its callback.
     */
    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            AppLog.logDebug("비콘 광고 시작");
        }

        @Override
        public void onStartFailure(int errorCode) {
            AppLog.logDebug("비콘 광고 실패 : " + errorCode);
            // The start call returned, but advertising failed later. Clearing the flag keeps
            // stopBeacon from stopping a set that never ran. The countdown goes on until the time
            // ends or stop is pressed.
            advertising = false;
            stateView.setText(AppUtils.concatStrings(getString(R.string.msg_beacon_advertise_failed), " (", String.valueOf(errorCode), ")"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virtual_beacon);
        getTitleBar().setTitle(getString(R.string.title_virtual_beacon));

        // The header read below dereferences lecture, so callers must pass LECTURE_DATA.
        lecture = getIntent().getParcelableExtra("LECTURE_DATA");
        attendMethod = getIntent().getIntExtra("ATTEND_METHOD", 1);
        limitSeconds = getIntent().getLongExtra("LIMIT_TIME_SEC", 0);

        stateView = (TextView) findViewById(R.id.virtual_beacon_state_tv);
        remainTimeView = (TextView) findViewById(R.id.virtual_beacon_remain_time_tv);

        // 무엇을 체크하는지 표시: 강의명 n주차 n반, 체크 종류
        ((TextView) findViewById(R.id.virtual_beacon_lecture_tv)).setText(AppUtils.concatStrings(lecture.title, " ",
                String.valueOf(lecture.lectureWeek), getString(R.string.tag_week), " ",
                String.valueOf(lecture.classNo), getString(R.string.tag_class)));
        ((TextView) findViewById(R.id.virtual_beacon_method_tv)).setText(getMethodName());
        // Shows the full limit before counting starts; 600 is shown as "10:00".
        remainTimeView.setText(formatRemainTime(limitSeconds));

        findViewById(R.id.virtual_beacon_stop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToStudentList();
            }
        });

        // Android 12 이상은 광고에 근처 기기 권한이 필요하다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PermissionHelper.checkPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, and nothing is sent to the server
            // until then.
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_ADVERTISE}, PERMISSION_REQUEST_CODE);
        } else {
            // Below Android 12, or with the permission already granted, the server call goes out
            // at once.
            requestBeaconAttend();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty grantResults, such as from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestBeaconAttend();
        } else {
            showErrorAndReturn(getString(R.string.msg_beacon_permission_denied));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateToStudentList();
            // Returning true skips the default back handling; navigateToStudentList stops the
            // beacon and finishes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // 화면이 닫히면 광고도 멈춘다.
        stopBeacon();
        // stopBeacon runs first, so advertising and the timer end even when the screen is closed
        // by the system.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Any value other than 2 or 3, including the default 1, shows the attendance label.
     */
    private String getMethodName() {
        switch (attendMethod) {
            case 2: return getString(R.string.tag_mid_check_btn);
            case 3: return getString(R.string.tag_lve_check_btn);
            default: return getString(R.string.tag_att_check_btn);
        }
    }

    // 남은 시간 표시 (예: 600 -> 10:00, 3723 -> 1:02:03)
    private String formatRemainTime(long seconds) {
        // Under an hour the hour field is dropped; for example 3599 gives 0 h, 59 min and 59 s,
        // shown as "59:59".
        long hour = seconds / 3600;
        long min = (seconds % 3600) / 60;
        long sec = seconds % 60;
        if (hour > 0) {
            // Locale.US keeps ASCII digits whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
        }
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

    // 광고 데이터: 강의 번호(4바이트), 주차, 분반, 체크 종류(각 1바이트)
    private byte[] makeBeaconPayload() {
        // ByteBuffer is big-endian, so lectureNo 258 becomes 00 00 01 02. Week, class and type
        // each keep only their low 8 bits, so 300 is sent as 44. That gives 7 bytes after the
        // manufacturer ID.
        return ByteBuffer.allocate(7)
                .putInt(lecture.lectureNo)
                .put((byte) lecture.lectureWeek)
                .put((byte) lecture.classNo)
                .put((byte) attendMethod)
                .array();
    }

    // BLE 광고 시작. 실패하면 안내 후 학생 목록으로
    private boolean startBeacon() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        advertiser = adapter.getBluetoothLeAdvertiser();
        // When the adapter returns no advertiser, AppUtils.getLeAdvertiser is tried as well; if
        // both give null, the device is reported as unsupported.
        if (advertiser == null) {
            advertiser = AppUtils.getLeAdvertiser(adapter);
        }
        if (advertiser == null) {
            showErrorAndReturn(getString(R.string.msg_beacon_not_supported));
            return false;
        }

        // Low latency with high power makes detection fast, and timeout 0 sets no platform limit,
        // so only stopBeacon ends the advertising.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .setTimeout(0)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addManufacturerData(BEACON_MANUFACTURER_ID, makeBeaconPayload())
                .build();

        // startAdvertising can throw SecurityException when the permission is missing; this is
        // handled like a denial.
        try {
            advertiser.startAdvertising(settings, data, advertiseCallback);
        } catch (SecurityException e) {
            showErrorAndReturn(getString(R.string.msg_beacon_permission_denied));
            return false;
        }
        // Set as soon as the call returns; onStartFailure may clear it later.
        advertising = true;
        stateView.setText(getString(R.string.msg_beacon_advertising));
        return true;
    }

    private void stopBeacon() {
        // The timer is cancelled first, so onFinish cannot start another navigation during
        // teardown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (advertising && advertiser != null) {
            // Errors here are only logged, so onDestroy and the navigation carry on.
            try {
                advertiser.stopAdvertising(advertiseCallback);
            } catch (Exception e) {
                AppLog.logDebug("비콘 광고 중지 실패 : " + e.getMessage());
            }
        }
        // Cleared even when nothing was advertising, so repeated calls are harmless.
        advertising = false;
    }

    // 제한 시간 카운트다운. 끝나면 광고를 멈추고 학생 목록으로
    private void startCountDown() {
        // For example, a limit of 600 gives 600000 ms with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(limitSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds are rounded up: 599400 ms left gives (599400 + 999) / 1000 = 600,
                // shown as "10:00". So the first tick does not show 09:59, and 00:00 appears only
                // in onFinish.
                remainTimeView.setText(formatRemainTime((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Set to null before navigateToStudentList, so stopBeacon does not cancel a timer
                // that has already ended.
                countDownTimer = null;
                remainTimeView.setText(formatRemainTime(0));
                Toast.makeText(VirtualBeaconActivity.this, getString(R.string.msg_beacon_time_over), Toast.LENGTH_SHORT).show();
                navigateToStudentList();
            }
        };
        countDownTimer.start();
    }

    // 강의 학생 목록으로 돌아감
    private void navigateToStudentList() {
        // Advertising ends here, on the way out, without waiting for onDestroy.
        stopBeacon();
        Intent intent = new Intent(this, LectureStudentListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LECTURE_DATA", lecture);
        startActivity(intent);
        finish();
    }

    // 안내 후 확인을 누르면 학생 목록으로
    private void showErrorAndReturn(String message) {
        // Errors that are not about the token lead back to the student list.
        showErrorAndReturn(message, false);
    }

    private void showErrorAndReturn(String message, final boolean toLogin) {
        // Advertising stops as soon as the message appears, not when OK is pressed.
        stopBeacon();
        stateView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_tag));
        builder.setMessage(message);
        // The dialog cannot be cancelled, so OK is the only way out and it always leaves this
        // screen.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (toLogin) {
                    navigateToLogin();
                } else {
                    navigateToStudentList();
                }
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    // 비콘 출석 체크 시작을 서버에 알림. 성공하면 광고와 카운트다운 시작
    private void requestBeaconAttend() {
        // 블루투스를 켤 수 없으면 서버에 알리지 않고 안내 후 학생 목록으로
        if (!BluetoothController.getInstance().isEnabled() && !BluetoothController.getInstance().enable()) {
            // Bluetooth is off and could not be turned on, so the server is never told and no
            // beacon starts.
            showErrorAndReturn(getString(R.string.msg_beacon_bluetooth_off));
            return;
        }
        AppLog.logDebug("request - requestSetBeaconAttend");
        showProgress(getString(R.string.msg_start_beacon_attend));
        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSetBeaconAttend");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/setBeaconAttend.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is closed first, so the error dialogs and the advertising state are
                // not left under it.
                hideProgress();
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // Any result other than 1 or 0 leaves the screen without advertising, still
                    // showing the full limit.
                    switch (rootObject.optInt("result")) {
                        case 1:
                            // The countdown starts only if advertising did; when startBeacon fails
                            // it has already shown its error dialog.
                            if (startBeacon()) {
                                startCountDown();
                            }
                            break;

                        case 0:
                            // Only a token-invalid code, in any case, sends the user to login
                            // after OK; every other code returns to the student list.
                            final String resultMsgCd = rootObject.optString("result_msg_cd");
                            if (TextUtils.isEmpty(resultMsgCd)) {
                                showErrorAndReturn(getString(R.string.no_data));
                            } else {
                                // 토큰 만료면 확인 후 로그인 화면으로
                                showErrorAndReturn(AttendanceText.translateApiError(resultMsgCd, VirtualBeaconActivity.this),
                                        resultMsgCd.equalsIgnoreCase("error.api.tokeninvalid"));
                            }
                            break;
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is reported as a network error and also
                    // leads back to the list.
                    showErrorAndReturn(getString(R.string.network_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();
                showErrorAndReturn(getString(R.string.network_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(VirtualBeaconActivity.this).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("lecture_no", String.valueOf(lecture.lectureNo));
                params.put("lecture_week", String.valueOf(lecture.lectureWeek));
                params.put("class_no", String.valueOf(lecture.classNo));
                // type is attendMethod, the same value as the payload's last byte, so the server
                // and the beacon describe the same check.
                params.put("type", String.valueOf(attendMethod));
                // limit_time is in seconds, the same number the countdown uses.
                params.put("limit_time", String.valueOf(limitSeconds));
                params.put("locale", AppUtils.getLanguageCode(VirtualBeaconActivity.this));
                return params;
            }
        };

        apiRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(apiRequest);
    }

}
