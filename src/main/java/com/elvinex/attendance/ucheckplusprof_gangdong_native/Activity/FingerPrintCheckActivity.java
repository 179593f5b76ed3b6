/*
 * Gate screen that checks the user by fingerprint when a sensor with enrolled fingerprints is
 * available, and otherwise by an app lock password kept in UserPrefs. After a pass it goes to the
 * screen named by EXTRA_NEXT_ACTIVITY_ID and finishes. Fingerprint listening runs only while the
 * screen is resumed and not in password mode. Any fingerprint error switches this instance to the
 * password form for good. When no password is stored, the first one typed becomes the stored
 * password.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.FingerprintHelper;
import unnamed.UserPrefs;

/**
 * 지문 또는 잠금 비밀번호 확인 액티비티.
 * 성공하면 NEXT_ACTIVITY_ID 로 받은 화면으로 이동한다.
 */
public class FingerPrintCheckActivity extends BaseFragmentActivity {

    /**
     * Intent extra key; its value decides where openNextActivity goes.
     */
    public static final String EXTRA_NEXT_ACTIVITY_ID = "NEXT_ACTIVITY_ID";
    /**
     * The only target value recognised. With any other value, or none, the screen just finishes
     * and shows whatever lies beneath it in the task.
     */
    public static final String NEXT_FIND_START_PAGE = "FIND_START_PAGE";

    /**
     * This is null when the caller passed no extra.
     */
    private String nextActivityId;

    private ImageView fingerprintIcon;
    private TextView fingerprintHint;
    private LinearLayout lockPasswordLayout;
    private TextView lockPasswordGuide;
    private EditText lockPasswordInput;

    // 지문 인식기를 쓸 수 없으면 null
    private FingerprintHelper fingerprintHelper;

    // 잠금 비밀번호 입력 화면을 보여주는 중인지
    private boolean lockPasswordMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the base layout, so the base fragment container is not used here.
        setContentView(R.layout.fingerprint_check);

        setTitle(getString(R.string.title_fingerprint_check));
        // Both calls need an action bar, and hideHomeButton dereferences it directly, so they sit
        // inside this null check.
        if (getTitleBar() != null) {
            getTitleBar().setTitle(getString(R.string.title_fingerprint_check));
            hideHomeButton();
        }

        nextActivityId = getIntent().getStringExtra(EXTRA_NEXT_ACTIVITY_ID);

        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_icon_iv);
        fingerprintHint = (TextView) findViewById(R.id.fingerprint_hint_tv);
        lockPasswordLayout = (LinearLayout) findViewById(R.id.lock_password_ll);
        lockPasswordGuide = (TextView) findViewById(R.id.lock_password_guide_tv);
        lockPasswordInput = (EditText) findViewById(R.id.lock_password_et);
        Button lockPasswordButton = (Button) findViewById(R.id.lock_password_btn);

        lockPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLockPassword();
            }
        });

        // 지문 인식기 (Android 6.0 이상)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getSystemService can return null on a device without the feature; the helper then
            // stays null and the password form is used.
            FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (manager != null) {
                fingerprintHelper = new FingerprintHelper(manager, fingerprintIcon, fingerprintHint,
                        new FingerprintHelper.AuthCallback() {
                            @Override
                            public void onFingerprintSuccess() {
                                openNextActivity();
                            }

                            @Override
                            public void onFingerprintError() {
                                showLockPassword();
                            }
                        });
            }
        }

        // 지문 인식기가 없거나 등록된 지문이 없으면 잠금 비밀번호 사용
        if (fingerprintHelper == null || !fingerprintHelper.isFingerprintAvailable()) {
            // This runs once in onCreate and sets lockPasswordMode, so onResume will not start
            // listening afterwards.
            showLockPassword();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Availability is checked again on every resume rather than reused from onCreate.
        if (fingerprintHelper != null && !lockPasswordMode && fingerprintHelper.isFingerprintAvailable()) {
            fingerprintHelper.startListening(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening stops on every pause, so the sensor is not held while another screen is in
        // front.
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
    }

    /**
     * 지문 대신 잠금 비밀번호 입력 영역 표시
     */
    private void showLockPassword() {
        // A fingerprint error that arrives after finishing would otherwise change the views of a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        // The flag is set before listening stops, so a later onResume will not start it again.
        lockPasswordMode = true;
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
        fingerprintIcon.setVisibility(View.GONE);
        fingerprintHint.setVisibility(View.GONE);

        // 저장된 비밀번호가 없으면 새로 설정, 있으면 입력
        if (TextUtils.isEmpty(UserPrefs.getInstance(getActivityContext()).getUserLockPassword())) {
            // This only chooses the guide text; checkLockPassword reads the stored value again
            // when the button is pressed.
            lockPasswordGuide.setText(getString(R.string.lock_password_new_guide));
        } else {
            lockPasswordGuide.setText(getString(R.string.lock_password_enter_guide));
        }
        lockPasswordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 잠금 비밀번호 설정 또는 확인
     */
    private void checkLockPassword() {
        UserPrefs prefs = UserPrefs.getInstance(getActivityContext());
        String savedPassword = prefs.getUserLockPassword();
        String inputPassword = lockPasswordInput.getText().toString();

        // An empty stored value means setup mode: any non-empty input is saved as typed, with no
        // second entry to confirm it, and is accepted at once.
        if (TextUtils.isEmpty(savedPassword)) {
            // 새 비밀번호 설정
            if (TextUtils.isEmpty(inputPassword)) {
                Toast.makeText(getActivityContext(), getString(R.string.lock_password_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            prefs.setUserLockPassword(inputPassword);
            openNextActivity();
        } else if (savedPassword.equals(inputPassword)) {
            openNextActivity();
        } else {
            // A wrong entry clears the field so the user can type again.
            lockPasswordInput.setText("");
            Toast.makeText(getActivityContext(), getString(R.string.lock_password_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * NEXT_ACTIVITY_ID 에 해당하는 화면으로 이동 후 종료
     */
    private void openNextActivity() {
        // This stops a second start when a fingerprint success and a password match both arrive.
        if (isFinishing()) {
            return;
        }
        if (NEXT_FIND_START_PAGE.equals(nextActivityId)) {
            Intent intent = new Intent(getActivityContext(), FindActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a FindActivity already in the task and drops what
            // is above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // The screen finishes in every case, so this gate never stays in the back stack.
        finish();
    }
}
