/*
 * Runs the app from its intro screen as a launcher would, prints each screen it reaches, and logs
 * in when the id and pw system properties are given. The intro either asks for permissions on its
 * own or after its introduce button is clicked. The run then grants every requested permission,
 * both in the shadow application and through the activity's result callback, and follows on to the
 * login screen.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.describe;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.EditText;


import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (./run.sh start): launches IntroActivity as the launcher would, answers the
 * permission request as a user who allows it, and prints each screen the app reaches. With
 * -Did=... -Dpw=... it also logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppTestSupport.giveDeviceAnId();
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        System.out.println(describe(intro));
        // The button is clicked only when no request has been made yet and the intro has not
        // already moved on.
        if (shadowOf(intro).getLastRequestedPermission() == null && !intro.isFinishing()) {
            intro.findViewById(R.id.runtime_permission_introduce_btn).performClick();
        }
        if (shadowOf(intro).getLastRequestedPermission() != null) {
            String[] permissions = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
            Application app = RuntimeEnvironment.getApplication();
            // Granting in the application makes later permission checks in the app pass.
            shadowOf(app).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result is delivered with the request's own code and a grant for every
            // permission, as after a user who allows them.
            intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, permissions, granted);
        }
        Activity login = follow(intro, LoginActivity.class);
        System.out.println(describe(login));
        String id = System.getProperty("id");
        if (id != null) {
            ((EditText) login.findViewById(R.id.user_login_id_et)).setText(id);
            ((EditText) login.findViewById(R.id.user_login_pw_et)).setText(System.getProperty("pw", ""));
            login.findViewById(R.id.user_login_btn).performClick();
            // A finishing login screen means the login succeeded; any dialog also ends the wait,
            // as the other kind of answer.
            waitFor("the login answer", () -> login.isFinishing() || AppTestSupport.latestDialog() != null);
            if (login.isFinishing()) {
                System.out.println(describe(follow(login, FindActivity.class)));
            } else {
                // Otherwise the login screen is still open and is printed again.
                System.out.println(describe(login));
            }
        }
    }
}
