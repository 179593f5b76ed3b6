/*
 * Drives one fingerprint scan and mirrors its progress in an icon and a hint text. startListening
 * begins authentication with this object as the platform callback; the callbacks update the views
 * and, after a short delay, report success or a hard error to the AuthCallback. stopListening
 * cancels the scan and marks the cancellation as its own, so the error the platform sends back is
 * ignored. Transient messages revert to the default hint after 1.6 seconds through one shared
 * reset task.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

/**
 * 지문 인식 관리
 */
@SuppressLint("NewApi")
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final AuthCallback callback;
    private final ImageView fingerprintIcon;
    private final TextView hintText;
    private CancellationSignal cancellationSignal;

    /**
     * Set just before cancelling, so onAuthenticationError can tell a requested stop from a real
     * error.
     */
    private boolean selfCancelled;

    /**
     * Constructor for {@link FingerprintHelper}.
     */
    public FingerprintHelper(FingerprintManager mng, ImageView icon, TextView hint, AuthCallback callback) {

        fingerprintManager = mng;
        fingerprintIcon = icon;
        hintText = hint;
        this.callback = callback;
    }

    /**
     * 지문 인식기 사용 가능 확인
     */
    public boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 지문 인식 감지 대기 설정
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {

        // Without hardware or enrolled prints nothing starts and no callback ever fires, so
        // callers must check isFingerprintAvailable to handle that case.
        if (!isFingerprintAvailable()) {
            return;
        }
        // A fresh signal is needed for each scan because a cancelled signal stays cancelled; the
        // flag is reset so errors from this scan are reported.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;

        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    /**
     * 지문 인식 감지 대기 해제
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            // The flag must be set before cancel(), because cancelling leads the platform to call
            // onAuthenticationError.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * 지문 인식 오류 Callback
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!selfCancelled) {
            showMessage(errString);

            // The delay leaves the error text on screen for a moment before onFingerprintError
            // runs.
            fingerprintIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFingerprintError();
                }
            }, 1600);
        }
    }

    /**
     * 지문 인식 도움말 Callback
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showMessage(helpString);
    }

    /**
     * 지문 인식 실패 Callback
     */
    @Override
    public void onAuthenticationFailed() {
        showMessage(fingerprintIcon.getResources().getString(R.string.fingerprint_not_recognized));
    }

    /**
     * 지문 인식 성공 Callback
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Removing the pending reset keeps a 1.6-second timer from an earlier message from
        // overwriting the success state.
        hintText.removeCallbacks(resetHintRunnable);
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);

        hintText.setTextColor(hintText.getResources().getColor(R.color.colorPrimary, null));
        hintText.setText(hintText.getResources().getString(R.string.fingerprint_success));

        fingerprintIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onFingerprintSuccess();
            }
        }, 1300);
    }

    /**
     * 지문 인식 Interface Callback
     */
    public interface AuthCallback {

        // onFingerprintSuccess is called on a successful scan
        void onFingerprintSuccess();

        // onFingerprintError is called when an fingerprint error occurs.
        void onFingerprintError();
    }

    /**
     * showMessage 실행후 기본 message로 초기화
     */
    private Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Field initializers run before the constructor body, so this task exists whenever the
            // callbacks run, even though it is declared below them.
            hintText.setText(hintText.getResources().getString(R.string.fingerprint_hint));
            fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    /**
     * 화면에 message 출력
     */
    private void showMessage(CharSequence error) {
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
        hintText.setText(error);
        // Removing before reposting restarts the timer, so the hint resets 1.6 seconds after the
        // latest message, not the first.
        hintText.removeCallbacks(resetHintRunnable);
        hintText.postDelayed(resetHintRunnable, 1600);
    }
}
