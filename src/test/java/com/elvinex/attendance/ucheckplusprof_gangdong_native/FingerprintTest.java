/*
 * Covers the stored-user launch when fingerprint use is on. Before each test, a login leaves a
 * user and token behind, the university flag is set to "Y", and a fresh IntroActivity is launched
 * and awaited until its BiometricPrompt is up. Tests answer that prompt through
 * ShadowBiometricPrompt: success, cancel, lockout, or an error that falls back to
 * FingerPrintCheckActivity. On that screen either the ShadowFingerprintManager reader or the lock
 * password field decides, and each success ends in FindActivity.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.latestDialog;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FingerPrintCheckActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.IntroActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.UniversityPrefs;
import unnamed.UserPrefs;

/**
 * A stored user of a university with fingerprint on is checked after the token
 * refresh, by the system's BiometricPrompt (Android 9+) and, as the fallback, by
 * FingerPrintCheckActivity's fingerprint reader or lock password.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private Context context;
    private IntroActivity intro;

    /** Logs in, stores a university with fingerprint on (as EASTBROOK has), and relaunches the app. */
    @Before
    public void launchWithFingerprintOn() {
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.giveDeviceAnId();
        // Logging in first leaves a stored user and token, so the next intro takes the
        // token-refresh path rather than going to the login screen.
        LaunchAndLoginTest.login("prof01", "pass1234");
        UniversityPrefs.getInstance(context).setFingerprintUseYN("Y");
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The prompt appears only after the token refresh has come back from the server, hence the
        // wait.
        waitFor("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the text view that AlertDialog uses for its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The system reports an error to the prompt's callback; messages 5 and 6 wait 500 ms. */
    private static void promptError(int code, String text) {
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(code, text);
        // A plain idle would not run messages posted with a delay; advancing the clock by 500 ms
        // lets them run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private FingerPrintCheckActivity fallBack() {
        // HW_UNAVAILABLE is used here as an error that is neither a cancel nor a lockout, which
        // sends the intro to the fallback screen.
        promptError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "센서를 사용할 수 없습니다.");
        FingerPrintCheckActivity check = follow(intro, FingerPrintCheckActivity.class);
        assertEquals("FIND_START_PAGE", check.getIntent().getStringExtra("NEXT_ACTIVITY_ID"));
        // The intro finishes when it hands over, so back from the fallback screen does not return
        // to it.
        assertTrue(intro.isFinishing());
        return check;
    }

    @Test
    public void aRecognisedFingerprintOpensTheMainPage() {
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals(text(R.string.fingerprint_prompt_title), prompt.getTitle().toString());
        assertEquals(text(R.string.fingerprint_prompt_desc), prompt.getDescription().toString());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The success callback is handled on the main looper, so it has to run before the started
        // activity can be followed.
        shadowOf(Looper.getMainLooper()).idle();
        follow(intro, FindActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aCancelledPromptShowsTheRetryDialogAndRetryAsksAgain() {
        promptError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "사용자가 취소했습니다.");
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The message is the reason text from resources, then one space, then the text the system
        // passed to the callback.
        assertEquals(text(R.string.fingerprint_failed_reason) + " 사용자가 취소했습니다.", message(dialog));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The retry button creates a new prompt, replacing the one the cancel cleared.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        follow(intro, FindActivity.class);
    }

    @Test
    public void tooManyTriesShowsItsMessageAndClosesTheApp() {
        promptError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT, "시도 횟수 초과");
        AlertDialog dialog = (AlertDialog) latestDialog();
        // For a permanent lockout only the resource text is shown; the system's text is not
        // appended.
        assertEquals(text(R.string.fingerprint_many_try), message(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
        // Closing after lockout starts nothing, so the app ends instead of going to another
        // screen.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void anotherErrorFallsBackToTheReaderWhereAMatchingFingerprintOpensTheMainPage() {
        // The reader has to be set up before fallBack runs, because the check screen reads the
        // hardware state when it is created.
        ShadowFingerprintManager reader = Shadow.extract(context.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        // One enrolled fingerprint; together with detected hardware, the fallback uses the reader
        // and hides the password layout.
        reader.setDefaultFingerprints(1);
        FingerPrintCheckActivity check = fallBack();
        TextView hint = check.findViewById(R.id.fingerprint_hint_tv);
        assertEquals(text(R.string.fingerprint_hint), hint.getText().toString());
        assertEquals(View.GONE, check.findViewById(R.id.lock_password_ll).getVisibility());

        // The hint is checked without running the looper, so both callbacks must update it
        // directly.
        reader.authenticationFails();
        assertEquals(text(R.string.fingerprint_not_recognized), hint.getText().toString());
        reader.authenticationSucceeds();
        assertEquals(text(R.string.fingerprint_success), hint.getText().toString());
        // The move to the main page waits on a delay after success, so the clock is advanced by
        // 1300 ms before following.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        follow(check, FindActivity.class);
        assertTrue(check.isFinishing());
    }

    @Test
    public void withoutAReaderTheLockPasswordIsAskedAndChecked() {
        // No reader is set up in this test, so the fallback asks for this stored password instead.
        UserPrefs.getInstance(context).setUserLockPassword("1234");
        FingerPrintCheckActivity check = fallBack();
        assertEquals(text(R.string.title_fingerprint_check), check.getTitle().toString());
        assertEquals(View.VISIBLE, check.findViewById(R.id.lock_password_ll).getVisibility());
        assertEquals(text(R.string.lock_password_enter_guide),
                ((TextView) check.findViewById(R.id.lock_password_guide_tv)).getText().toString());
        EditText input = check.findViewById(R.id.lock_password_et);
        View confirm = check.findViewById(R.id.lock_password_btn);

        input.setText("0000");
        confirm.performClick();
        assertEquals(text(R.string.lock_password_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong password clears the field and starts nothing, so the user can type again on the
        // same screen.
        assertEquals("", input.getText().toString());
        assertNull(shadowOf(check).getNextStartedActivity());

        input.setText("1234");
        confirm.performClick();
        follow(check, FindActivity.class);
        assertTrue(check.isFinishing());
    }
}
