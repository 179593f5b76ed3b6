/*
 * Shows the system biometric prompt with a title, description and cancel button taken from string
 * resources, and passes every authentication outcome to the callback given at construction. The
 * caller makes an instance with its activity and callback, then calls authenticate; success,
 * failure and error events all arrive on the activity's main thread.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

/**
 * 생체 인증 (Android 9 이상, 시스템 BiometricPrompt 사용)
 */
@TargetApi(Build.VERSION_CODES.P)
public class FingerprintAuth {

    private final Activity activity;
    private final BiometricPrompt.AuthenticationCallback callback;

    public FingerprintAuth(Activity activity, BiometricPrompt.AuthenticationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 생체 인증 창을 띄우고 결과를 callback 으로 전달
     */
    public void authenticate() {
        // A new prompt is built on every call, so no prompt instance is shared between two
        // authentications.
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.fingerprint_prompt_title))
                .setDescription(activity.getString(R.string.fingerprint_prompt_desc))
                .setNegativeButton(activity.getString(R.string.cancel_btn), activity.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 취소 버튼: 인증 창만 닫힌다.
                            }
                        })
                .build();

        // The CancellationSignal is created here and not kept, so nothing in this class can cancel
        // the prompt once shown. Results run on the main executor, so the callback may touch views
        // directly.
        prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), callback);
    }
}
