/*
 * Drives the professor app under Robolectric from login to a beacon attendance check, then checks
 * the Bluetooth LE advertisement, the countdown and the return to the student list.
 * openStudentList logs in, reads the main page's HTML, hands its lecture list link to the
 * WebView's client, and clicks through the lecture and week rows with clickRow. startCheck presses
 * a check button, fills the time picker and answers the permission request. assertAdvertising and
 * backToList then inspect the beacon screen and the shadow advertiser. Timed steps run on the
 * shared main looper, which idleFor moves forward in virtual time.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.latestDialog;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.VirtualBeaconActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowToast;

/** Beacon attendance checks opened from lecture 101's week 6 (today) student list. */
@RunWith(RobolectricTestRunner.class)
public class VirtualBeaconTest {

    /**
     * Check buttons on the student list; startCheck presses one, and the advertised method byte is
     * 1, 2 or 3 for these in order, as the tests assert.
     */
    private static final int ATTEND = R.id.lecture_student_att_btn;
    private static final int MID = R.id.lecture_student_mid_btn;
    private static final int LEAVE = R.id.lecture_student_lve_btn;

    /** From the app's start: login, the main page's lecture list link, lecture 101, week 6. */
    private static LectureStudentListActivity openStudentList() throws Exception {
        AppTestSupport.giveDeviceAnId();
        FindActivity find = LaunchAndLoginTest.login("prof01", "pass1234");
        WebView webView = find.findViewById(R.id.fragment_webview);
        String page;
        // Robolectric's WebView does not fetch or render pages, so the test opens the last loaded
        // URL itself to get the raw HTML to search.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"(ucheck://requestPage\\?[^\"]*nextPage=myLectureList[^\"]*)\"").matcher(page);
        assertTrue("no lecture list link on the main page", m.find());
        // Html.fromHtml turns entities such as &amp; in the attribute back into plain characters,
        // so the client gets the URL a tap would give; calling shouldOverrideUrlLoading directly
        // is how the tap is made here.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Html.fromHtml(m.group(1), 0).toString());
        MyLectureListActivity lectures = follow(find, MyLectureListActivity.class);
        clickRow(lectures, R.id.lecture_list_rv, R.id.my_lecture_list_row_ll, "자료구조");
        LectureListForWeekActivity weeks = follow(lectures, LectureListForWeekActivity.class);
        clickRow(weeks, R.id.week_lecture_rv, R.id.lecture_list_for_week_row_ll, "[6주차]");
        return waitForStudents(follow(weeks, LectureStudentListActivity.class));
    }

    private static LectureStudentListActivity waitForStudents(LectureStudentListActivity list) {
        RecyclerView students = list.findViewById(R.id.lecture_student_list_rv);
        // Also waits until no dialog is current, so the next click lands on a settled list rather
        // than behind a dialog.
        waitFor("the students", () -> students.getVisibility() == View.VISIBLE && students.getAdapter().getItemCount() > 0
                && latestDialog() == null);
        return list;
    }

    /** Waits for the list and clicks the row that shows {@code text}. */
    private static void clickRow(Activity activity, int listId, int rowId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // Rows arrive asynchronously, so the scan only starts once the adapter has items.
        waitFor("the list", () -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to the position and idling the looper binds that row, so
            // findViewHolderForAdapterPosition returns a holder instead of null for rows that were
            // off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // A substring match over all the row's texts, so the first row whose text merely
            // contains the wanted text is the one clicked.
            if (texts(row).contains(text)) {
                row.findViewById(rowId).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String texts(View view) {
        // Collects a view's own text, if it is a TextView, then each child's depth first, joined
        // by newlines; a LinearLayout holding TextViews "A" and "B" gives "\nA\nB".
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup skips
        // the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append('\n').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Presses a check button, sets the limit in the picker, confirms, and allows the nearby devices permission. */
    private static VirtualBeaconActivity startCheck(LectureStudentListActivity list, int button, int min, int sec) {
        list.findViewById(button).performClick();
        AlertDialog picker = (AlertDialog) latestDialog();
        TimePicker timePicker = picker.findViewById(R.id.time_limit_picker_tp);
        // Hour 0 makes the limit minutes and seconds only; min 1 and sec 30 give 90 seconds, shown
        // as "01:30".
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(min);
        timePicker.setCurrentSecond(sec);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        VirtualBeaconActivity beacon = follow(list, VirtualBeaconActivity.class);
        // The list closes when the beacon screen opens, which is why backToList expects a new list
        // activity afterwards.
        assertTrue(list.isFinishing());

        // Asked once; the user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(beacon).getLastRequestedPermission();
        // Null when the activity asked for nothing; the grant is then skipped.
        if (request != null) {
            assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_ADVERTISE}, request.requestedPermissions);
            // The permission is granted in the shadow application first, so later permission
            // checks see it, and only then is the result delivered to the activity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
            beacon.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Either an error dialog or a state text ends the wait, so the same helper serves the
        // Bluetooth unavailable test.
        waitFor("the check to start", () -> latestDialog() != null
                || !text(beacon, R.id.virtual_beacon_state_tv).isEmpty());
        return beacon;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ShadowBluetoothLeAdvertiser advertiser() {
        // The count checked below follows running advertisements: the assertions expect 1 while
        // the check runs and 0 after the screen closes.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
    }

    /** Lecture 101 (4 bytes), week 6, class 1, then the method. */
    private static void assertAdvertising(VirtualBeaconActivity beacon, int method, String methodName) {
        assertEquals("자료구조 6주차 1반", text(beacon, R.id.virtual_beacon_lecture_tv));
        assertEquals(methodName, text(beacon, R.id.virtual_beacon_method_tv));
        assertEquals(beacon.getString(R.string.msg_beacon_advertising), text(beacon, R.id.virtual_beacon_state_tv));
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        // Lecture 101 fills the first four bytes high byte first; for an attend check the data is
        // {0,0,0,101,6,1,1}, keyed by BEACON_MANUFACTURER_ID.
        assertArrayEquals(new byte[]{0, 0, 0, 101, 6, 1, (byte) method},
                advertiser().getLastAdvertisingData().getManufacturerSpecificData().get(VirtualBeaconActivity.BEACON_MANUFACTURER_ID));
    }

    /** The beacon screen closed and opened the student list again, on the same lecture week. */
    private static LectureStudentListActivity backToList(VirtualBeaconActivity beacon) {
        assertTrue(beacon.isFinishing());
        // Closing the screen by any route must also stop the advertisement.
        assertEquals(0, advertiser().getAdvertisementRequestCount());
        LectureStudentListActivity list = follow(beacon, LectureStudentListActivity.class);
        // The reopened list gets the same LectureItem under "LECTURE_DATA", so it shows lecture
        // 101, week 6 again.
        LectureItem lecture = list.getIntent().getParcelableExtra("LECTURE_DATA");
        assertEquals(101, lecture.lectureNo);
        assertEquals(6, lecture.lectureWeek);
        return waitForStudents(list);
    }

    @Test
    public void anAttendCheckAdvertisesForTheChosenLimitAndStopsAtItsEnd() throws Exception {
        VirtualBeaconActivity beacon = startCheck(openStudentList(), ATTEND, 1, 30);
        assertAdvertising(beacon, 1, "출석 체크");
        assertEquals("01:30", text(beacon, R.id.virtual_beacon_remain_time_tv));

        // Moving the looper clock 30 seconds runs the countdown ticks due; 90 − 30 leaves 60
        // seconds, "01:00", and the single advertisement keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("01:00", text(beacon, R.id.virtual_beacon_remain_time_tv));
        assertEquals(1, advertiser().getAdvertisementRequestCount());

        // Another 60 seconds reaches zero, which shows the time over toast and closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("00:00", text(beacon, R.id.virtual_beacon_remain_time_tv));
        assertEquals(beacon.getString(R.string.msg_beacon_time_over), ShadowToast.getTextOfLatestToast());
        backToList(beacon);
    }

    @Test
    public void midAndLeaveAdvertiseTheirOwnMethod() throws Exception {
        VirtualBeaconActivity mid = startCheck(openStudentList(), MID, 5, 0);
        assertAdvertising(mid, 2, "중간 체크");
        // The back key ends the check just as the stop button does; the list it reopens starts the
        // leave check without another login.
        mid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LectureStudentListActivity list = backToList(mid);

        VirtualBeaconActivity leave = startCheck(list, LEAVE, 5, 0);
        assertAdvertising(leave, 3, "퇴실 체크");
        // The new check counts from its own full 5 minutes, not from anything left by the mid
        // check.
        assertEquals("05:00", text(leave, R.id.virtual_beacon_remain_time_tv));
    }

    @Test
    public void closingEarlyStopsTheAdvertising() throws Exception {
        VirtualBeaconActivity beacon = startCheck(openStudentList(), ATTEND, 10, 0);
        assertAdvertising(beacon, 1, "출석 체크");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        beacon.findViewById(R.id.virtual_beacon_stop_btn).performClick();
        backToList(beacon);
        // No countdown is left to run out later.
        int toasts = ShadowToast.shownToastCount();
        // Eleven minutes passes the 10-minute limit, so a countdown still running would have shown
        // its time over toast and raised the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withBluetoothUnavailableTheScreenSaysSoAndCloses() throws Exception {
        LectureStudentListActivity list = openStudentList();
        // Set only after the list has loaded, so login and loading are unaffected and only the
        // beacon screen sees Bluetooth as unsupported.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        VirtualBeaconActivity beacon = startCheck(list, ATTEND, 10, 0);
        String message = beacon.getString(R.string.msg_beacon_bluetooth_off);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The same message appears in the dialog and in the screen's state text.
        assertEquals(message, text(beacon, R.id.virtual_beacon_state_tv));
        // Confirming the dialog closes the beacon screen, and follow expects the student list to
        // open from it.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(beacon.isFinishing());
        follow(beacon, LectureStudentListActivity.class);
    }
}
