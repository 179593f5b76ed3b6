/*
 * Tests IntroActivity's launch checks (Bluetooth, location, runtime permissions), its routing to
 * LoginActivity or FindActivity, and LoginActivity's input checks, server answers, cancelling on
 * close and back-key exit. Requests go to a real HTTP server, so results are awaited through
 * waitFor and follow rather than a single looper idle. setUp turns GPS on so the location check
 * passes unless a test switches it off, and permissions stay denied unless a test grants them. The
 * static login helper runs the whole launch and login, and FingerprintTest uses it to get a stored
 * user.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.latestDialog;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LoginActivity;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import unnamed.RequestManager;
import unnamed.UniversityPrefs;
import unnamed.UserPrefs;

/** Launch checks, routing from the intro, and login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    /**
     * Granting these before the intro is built makes it skip the permission explanation panel and
     * go straight on to routing.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppTestSupport.giveDeviceAnId();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, the intro's location check passes in every test that does not change it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling afterwards runs the handler that the button click posts through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Launches the app from its start with permissions granted and logs in (used by other tests too). */
    static FindActivity login(String id, String pw) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With no stored user the intro routes to the login screen.
        LoginActivity login = follow(intro, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_id_et)).setText(id);
        ((EditText) login.findViewById(R.id.user_login_pw_et)).setText(pw);
        login.findViewById(R.id.user_login_btn).performClick();
        // Following waits for the login answer from the server, then for the main page it opens.
        return follow(login, FindActivity.class);
    }

    @Test
    public void bluetoothIsSwitchedOnOrTheClosingDialogShows() {
        BluetoothAdapter.getDefaultAdapter().disable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity first = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Starting the intro turns a disabled adapter back on instead of showing a dialog.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        follow(first, LoginActivity.class);

        // An unsupported adapter, unlike a disabled one, leads to the closing dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(text(R.string.bluetooth_init_failed), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void locationOffShowsTheGpsDialog() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so the GPS dialog shows; the retry further down shows that the
        // network provider alone is enough to pass.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(text(R.string.turnoff_gps_feature), message(dialog));
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button opens the system location settings, and the same dialog object is
        // pressed again below.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());

        // Retry with the network provider on routes on to the login screen.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        follow(intro, LoginActivity.class);

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity second = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The negative button on the GPS dialog finishes the intro.
        press(((AlertDialog) latestDialog()), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
    }

    @Test
    public void missingPermissionsShowTheIntroAndADenialCloses() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(View.GONE, intro.findViewById(R.id.splash_intro_rl).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.runtime_permission_introduce_ll).getVisibility());
        // Nothing is requested until the explanation button is pressed.
        assertNull(shadowOf(intro).getLastRequestedPermission());

        intro.findViewById(R.id.runtime_permission_introduce_btn).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // The app asks for exactly four permissions in one request.
        assertEquals(4, request.requestedPermissions.length);
        // One denial among four is enough for the rejection toast and for the intro to finish.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(text(R.string.reject_permission_error), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());

        IntroActivity granted = Robolectric.buildActivity(IntroActivity.class).setup().get();
        granted.findViewById(R.id.runtime_permission_introduce_btn).performClick();
        request = shadowOf(granted).getLastRequestedPermission();
        // 0 is PackageManager.PERMISSION_GRANTED for all four.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        follow(granted, LoginActivity.class);
    }

    @Test
    public void aGrantAfterTheIntroRefreshesTheTokenOnce() throws Exception {
        login("prof01", "pass1234");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        intro.findViewById(R.id.runtime_permission_introduce_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // The count is taken after the request but before the grant, so only a refresh caused by
        // the grant and the resume is counted.
        long before = AppTestSupport.serverCalls("/api/pro/updateToken.do");

        // The system's permission dialog covers the intro, hands the result on, and the intro resumes.
        controller.pause();
        // The grant is recorded while paused, so the resume below already sees the permissions;
        // the grant result and the resume together may lead to only one token refresh, as the
        // count check requires.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        controller.resume();
        follow(intro, FindActivity.class);
        assertEquals(before + 1, AppTestSupport.serverCalls("/api/pro/updateToken.do"));
        // The refresh keeps the user number stored at login.
        assertEquals("P1001", UserPrefs.getInstance(context).getUserNo());
    }

    @Test
    public void loginChecksItsInputAndTheServerAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        LoginActivity login = follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), LoginActivity.class);
        EditText id = login.findViewById(R.id.user_login_id_et);
        EditText pw = login.findViewById(R.id.user_login_pw_et);
        View button = login.findViewById(R.id.user_login_btn);

        button.performClick();
        // With no input, only the id warning toast shows, before any request is sent.
        assertEquals(text(R.string.id_warning), ShadowToast.getTextOfLatestToast());
        id.setText("prof01");
        button.performClick();
        // With an id but no password, the password warning shows instead.
        assertEquals(text(R.string.pw_warning), ShadowToast.getTextOfLatestToast());

        pw.setText("wrong-password");
        button.performClick();
        waitFor("the error dialog", () -> latestDialog() instanceof AlertDialog);
        assertEquals(text(R.string.error_api_incorrect_id_pwd), message((AlertDialog) latestDialog()));
        // A rejected login stores no token.
        assertNull(UserPrefs.getInstance(login).getToken());
        latestDialog().dismiss();

        // Spaces around the password do not stop the login from succeeding.
        pw.setText(" pass1234 ");
        button.performClick();
        follow(login, FindActivity.class);
        assertTrue(login.isFinishing());
        UserPrefs prefs = UserPrefs.getInstance(login);
        // The server's token is stored with its full 32 characters.
        assertEquals(32, prefs.getToken().length());
        assertEquals("P1001", prefs.getUserNo());
        assertEquals("김교수", prefs.getUserName());
    }

    @Test
    public void closingTheLoginScreenDropsTheAnswerOnItsWay() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.user_login_id_et)).setText("prof01");
        ((EditText) login.findViewById(R.id.user_login_pw_et)).setText("pass1234");
        boolean[] ended = {false};
        // A finished listener on the request queue fires when the request ends, including when it
        // is cancelled.
        RequestQueue queue = RequestManager.getRequestQueue(login);
        RequestQueue.RequestFinishedListener<Object> listener = request -> ended[0] = true;
        queue.addRequestFinishedListener(listener);

        login.findViewById(R.id.user_login_btn).performClick();
        // The screen is destroyed right after the click, before the answer can arrive.
        controller.pause().stop().destroy();
        waitFor("the token request to end", () -> ended[0]);
        // The listener is removed so it does not stay on the queue for later requests.
        queue.removeRequestFinishedListener(listener);
        // No token was saved, so the answer was not applied after the screen was gone.
        assertNull(UserPrefs.getInstance(context).getToken());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheLoginScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        LoginActivity login = follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), LoginActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(text(R.string.backkey_exit_msg), ShadowToast.getTextOfLatestToast());
        // After 2.1 s the first press has expired, so the next one only shows the toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // This press comes 1 s after the previous one, inside two seconds, so the screen finishes.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aStoredUserRefreshesItsTokenAndGoesToTheMainPage() {
        login("prof01", "pass1234");
        String firstToken = UserPrefs.getInstance(context).getToken();

        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        follow(intro, FindActivity.class);
        String refreshed = UserPrefs.getInstance(context).getToken();
        assertNotNull(refreshed);
        // Each launch with a stored user gets a new token from the server and replaces the old
        // one.
        assertFalse(refreshed.equals(firstToken));
    }

    @Test
    public void anInvalidTokenClearsTheUserAndRestartsAtLogin() {
        login("prof01", "pass1234");
        // A token the server does not recognise makes the refresh fail.
        UserPrefs.getInstance(context).setToken("not-a-token-the-server-issued");

        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        follow(intro, LoginActivity.class);
        assertEquals(text(R.string.error_api_tokeninvalid), ShadowToast.getTextOfLatestToast());
        // The failed refresh clears the stored user, so the next launch begins at login.
        assertNull(UserPrefs.getInstance(context).getUserNo());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkMessage() {
        login("prof01", "pass1234");
        // Nothing listens on port 1 of localhost, so the connection fails and no answer ever
        // arrives.
        UniversityPrefs.getInstance(context).setHomeUrl("https://localhost:1");

        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor("the network dialog", () -> latestDialog() instanceof AlertDialog);
        assertEquals(text(R.string.network_error), message((AlertDialog) latestDialog()));
        // On a network failure the intro stays and starts no activity.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void anAnswerThatIsNotTheServersShowsTheNetworkMessage() throws Exception {
        login("prof01", "pass1234");
        // A web server that is not the school's answers the token refresh: an empty body, then a page.
        String[] body = {""};
        // Port 0 asks for any free port on the loopback address; the port chosen is read back
        // below.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no response body, which is used for the
            // empty answer.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        try {
            UniversityPrefs.getInstance(context).setHomeUrl("http://localhost:" + other.getAddress().getPort());
            // An empty body and an HTML page both fail to parse, so each leads to the same network
            // dialog, and its positive button closes the intro.
            for (String answer : new String[]{"", "<html><body>Welcome</body></html>"}) {
                body[0] = answer;
                Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
                waitFor("the network dialog", () -> latestDialog() instanceof AlertDialog);
                assertEquals(text(R.string.network_error), message((AlertDialog) latestDialog()));
                press((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
                assertTrue(intro.isFinishing());
            }
        } finally {
            // The server is stopped even when an assertion fails, so its port is released.
            other.stop(0);
        }
    }
}
