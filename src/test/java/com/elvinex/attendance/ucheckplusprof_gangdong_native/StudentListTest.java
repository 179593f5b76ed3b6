/*
 * Exercises the screen that lists one lecture week's students. It covers sorting, the week and
 * state spinners, select-all and batch changes, single changes, refused changes, the code and
 * beacon buttons, back navigation and an invalid token. Every test starts from openWeek6, which
 * logs in and walks the screens to week 6. Server round trips are synchronised through progress
 * dialogs: andWait counts how many have been shown so far, runs the user action, and waits for a
 * new one to have appeared and for all of them to have closed. Only week 6's records are written.
 * Other weeks are only selected and read.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.latestDialog;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.VirtualBeaconActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import unnamed.TimeLimitPickerDialog;
import unnamed.UserPrefs;

/**
 * A lecture week's students (seed lecture 101 자료구조, class 1). Week 6 is today,
 * 00:00-23:59: 이학생 출석, 최학생 지각, 정학생 and 강학생 미진행, 한학생 공결. Past weeks: week 1
 * 출석, 출석, 지각, 공결, 결석; week 2 한학생 조퇴, 강학생 인정출석; week 3 휴강; week 5 no records.
 * Only week 6 is changed here; the other weeks are read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class StudentListTest {

    /** Logs in and goes main page link, lecture 101, week 6 to the students screen. */
    private LectureStudentListActivity openWeek6() {
        // The device id is set before logging in, because login depends on it.
        AppTestSupport.giveDeviceAnId();
        FindActivity find = LaunchAndLoginTest.login("prof01", "pass1234");
        WebView webView = find.findViewById(R.id.fragment_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "ucheck://requestPage?pageType=app&nextPage=myLectureList");
        shadowOf(Looper.getMainLooper()).idle();
        MyLectureListActivity lectures = follow(find, MyLectureListActivity.class);
        // The first of the two lectures is 101, and in the next list child 5 of 6 is week 6.
        rows(lectures, R.id.lecture_list_rv, 2).getChildAt(0).findViewById(R.id.my_lecture_list_row_ll).performClick();
        LectureListForWeekActivity weeks = follow(lectures, LectureListForWeekActivity.class);
        rows(weeks, R.id.week_lecture_rv, 6).getChildAt(5).findViewById(R.id.lecture_list_for_week_row_ll).performClick();
        LectureStudentListActivity students = follow(weeks, LectureStudentListActivity.class);
        rows(students, R.id.lecture_student_list_rv, 5);
        return students;
    }

    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        // Besides the row count, it waits for the RecyclerView to have no pending adapter updates
        // and for no progress dialog to be showing, so the rows reflect the finished load.
        waitFor("rows of " + activity.getClass().getSimpleName(), () -> list.getAdapter().getItemCount() == count
                && list.getChildCount() == count && !list.hasPendingAdapterUpdates() && !progressShowing());
        return list;
    }

    private static boolean progressShowing() {
        return progresses().anyMatch(Dialog::isShowing);
    }

    private static Stream<Dialog> progresses() {
        // Filters every dialog ever shown, not only the open ones, so counting this stream gives
        // how many requests have been started so far.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog);
    }

    /** Does what the user does, then waits for the server's answer (a progress shown and closed). */
    private static void andWait(Runnable action) {
        // Counting before the action makes the wait need a new progress dialog, which an earlier,
        // already closed dialog could not fake.
        long before = progresses().count();
        action.run();
        // An action that shows no progress dialog can never meet this condition.
        waitFor("the server's answer", () -> progresses().count() > before && !progressShowing());
        // Idling after the progress closes runs the UI updates that the answer posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseWeek(LectureStudentListActivity students, int week) {
        // Spinner positions are 0-based, so week n is position n-1.
        andWait(() -> ((Spinner) students.findViewById(R.id.lecture_student_week_spinner)).setSelection(week - 1));
    }

    /** Each visible row as "name (no) state". */
    private static List<String> shown(LectureStudentListActivity students) {
        RecyclerView list = students.findViewById(R.id.lecture_student_list_rv);
        View screen = students.getWindow().getDecorView();
        // Waits for layout so the children read below match the adapter's current data.
        waitFor("the screen laid out", () -> !screen.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        List<String> shown = new ArrayList<>();
        // A hidden list yields an empty result, which is what the filter test expects when no row
        // matches.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // The name view already shows "name (number)", so each entry reads like "name
                // (number) state".
                shown.add(((TextView) row.findViewById(R.id.student_row_name_tv)).getText() + " "
                        + ((TextView) row.findViewById(R.id.student_row_attend_state_btn)).getText());
            }
        }
        return shown;
    }

    private static View row(LectureStudentListActivity students, int position, int id) {
        return ((RecyclerView) students.findViewById(R.id.lecture_student_list_rv)).getChildAt(position).findViewById(id);
    }

    private static String message() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        // Idles so the button's posted effects, such as the next dialog, are in place before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWeeksStudentsAreSortedByName() {
        LectureStudentListActivity students = openWeek6();
        TextView back = students.findViewById(R.id.lecture_student_back_navigator_back_tv);
        assertEquals("자료구조 (주차별)", back.getText().toString());
        // Cutting at the first space leaves only the name, because the name view puts a space
        // before the number.
        List<String> names = shown(students).stream().map(r -> r.substring(0, r.indexOf(' '))).collect(Collectors.toList());
        assertEquals(Arrays.asList("강학생", "이학생", "정학생", "최학생", "한학생"), names);
        assertEquals("한학생 (20260004) 공결", shown(students).get(4));
    }

    @Test
    public void theWeekSpinnerReloadsAndTheFilterShowsOneState() {
        LectureStudentListActivity students = openWeek6();
        chooseWeek(students, 1);
        assertEquals(Arrays.asList("강학생 (20260005) 결석", "이학생 (20260001) 출석", "정학생 (20260003) 지각",
                "최학생 (20260002) 출석", "한학생 (20260004) 공결"), shown(students));
        Spinner filter = students.findViewById(R.id.lecture_student_method_spinner);
        // Filter position 1 keeps attend and excused rows together, so three rows of week 1
        // remain.
        filter.setSelection(1);
        assertEquals(Arrays.asList("이학생 (20260001) 출석", "최학생 (20260002) 출석", "한학생 (20260004) 공결"), shown(students));
        filter.setSelection(2);
        assertEquals(Arrays.asList("정학생 (20260003) 지각"), shown(students));
        filter.setSelection(4);
        assertEquals(Arrays.asList("강학생 (20260005) 결석"), shown(students));
        // Position 3 matches no row in week 1, yet the article area stays visible with an empty
        // list.
        filter.setSelection(3);
        assertEquals(Arrays.asList(), shown(students));
        assertEquals(View.VISIBLE, students.findViewById(R.id.lecture_student_article_rl).getVisibility());

        chooseWeek(students, 2);
        // Choosing another week resets the filter to position 0. In week 2, position 3 then shows
        // the one early-leave row.
        assertEquals(0, filter.getSelectedItemPosition());
        filter.setSelection(3);
        assertEquals(Arrays.asList("한학생 (20260004) 조퇴"), shown(students));
    }

    @Test
    public void selectAllBatchAndSingleChangesAreStored() {
        LectureStudentListActivity students = openWeek6();
        students.findViewById(R.id.lecture_student_select_all_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Select-all checks the first four rows only. Row 4, the excused absence, stays unchecked
        // because that state cannot be changed.
        for (int i = 0; i < 5; i++) {
            ImageView check = (ImageView) row(students, i, R.id.student_row_checkbox_iv);
            assertEquals(i < 4 ? R.drawable.checkbox_on_background : R.drawable.checkbox_off_background,
                    shadowOf(check.getDrawable()).getCreatedFromResId());
        }
        students.findViewById(R.id.lecture_student_batch_btn).performClick();
        // The confirmation reports the 4 selected rows through the string's format argument.
        assertEquals(students.getString(R.string.change_attend_batch_confirm, "4"), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Item 3 of the state list is absent. The unchecked excused row keeps its state.
        andWait(() -> shadowOf((AlertDialog) latestDialog()).clickOnItem(3)); // 결석
        assertEquals(Arrays.asList("강학생 (20260005) 결석", "이학생 (20260001) 결석", "정학생 (20260003) 결석",
                "최학생 (20260002) 결석", "한학생 (20260004) 공결"), shown(students));

        // The state button opens a single-row change dialog, titled with the change-result tag.
        row(students, 1, R.id.student_row_attend_state_btn).performClick();
        assertEquals(students.getString(R.string.tag_change_attend_result), shadowOf(latestDialog()).getTitle().toString());
        andWait(() -> shadowOf((AlertDialog) latestDialog()).clickOnItem(1)); // 지각
        assertEquals("이학생 (20260001) 지각", shown(students).get(1));

        // The refresh menu reloads week 6 from the server, so the expected list shows what was
        // stored.
        andWait(() -> students.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item)));
        assertEquals(Arrays.asList("강학생 (20260005) 결석", "이학생 (20260001) 지각", "정학생 (20260003) 결석",
                "최학생 (20260002) 결석", "한학생 (20260004) 공결"), shown(students));
    }

    @Test
    public void blockedRowsShowTheirMessage() {
        LectureStudentListActivity students = openWeek6();
        // Clicking the checkbox of an excused row gives a refusal message instead of selecting it.
        // With nothing selected, the batch button then reports that there is no target.
        row(students, 4, R.id.student_row_checkbox_rl).performClick();
        assertEquals(students.getString(R.string.cant_pub_attend_attend_change), message());
        latestDialog().dismiss();
        students.findViewById(R.id.lecture_student_batch_btn).performClick();
        assertEquals(students.getString(R.string.no_target_attend_result), message());
        // Each triple is week, row position and expected refusal message. They cover an approved
        // attend, a cancelled lecture and the week 5 case.
        int[][] weekRowMessage = {{2, 0, R.string.cant_acp_attend_attend_change}, {3, 2, R.string.cant_rest_attend_change},
                {5, 3, R.string.cant_future_attend_change}};
        for (int[] blocked : weekRowMessage) {
            chooseWeek(students, blocked[0]);
            row(students, blocked[1], R.id.student_row_attend_state_btn).performClick();
            assertEquals(students.getString(blocked[2]), message());
            latestDialog().dismiss();
        }
        // Week 5 has no records, so its rows show as unchecked.
        assertEquals("정학생 (20260003) 미체크", shown(students).get(2));
    }

    @Test
    public void theCodeButtonIssuesACodeInsideTheLectureDayOnly() throws Exception {
        LectureStudentListActivity students = openWeek6();
        students.findViewById(R.id.lecture_student_auth_btn).performClick();
        TimePicker picker = latestDialog().findViewById(R.id.time_limit_picker_tp);
        // One minute thirty seconds, or 90 s, of validity.
        picker.setCurrentMinute(1);
        picker.setCurrentSecond(30);
        // Now rounded down to whole seconds plus 90 000 ms, because the shown expiry has second
        // precision. For example, now = 10 500 ms gives 100 000 ms.
        long from = System.currentTimeMillis() / 1000 * 1000 + 90000;
        press(DialogInterface.BUTTON_POSITIVE);
        // After the time is confirmed, a second dialog asks which kind of code to issue.
        assertEquals(students.getString(R.string.msg_select_try_attend_code_type), message());
        andWait(() -> press(DialogInterface.BUTTON_NEUTRAL)); // 퇴실 체크
        Dialog code = latestDialog();
        assertTrue(((TextView) code.findViewById(R.id.auth_code_code_tv)).getText().toString().matches("\\d{4}"));
        String valid = ((TextView) code.findViewById(R.id.auth_code_valid_date_tv)).getText().toString();
        // The expiry text starts with a 19-character yyyy-MM-dd HH:mm:ss timestamp, so
        // substring(0, 19) gives it exactly.
        long until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(valid.substring(0, 19)).getTime();
        assertEquals(students.getString(R.string.auth_code_valid_until, valid.substring(0, 19)), valid);
        // The expiry must fall between the rounded start and the current time plus 90 s, taken
        // after the request.
        assertTrue(valid, until >= from && until <= System.currentTimeMillis() + 90000);
        code.findViewById(R.id.auth_code_close_btn).performClick();

        chooseWeek(students, 1);
        // In past week 1 the code, attend and middle buttons all refuse with the not-in-time
        // message and open no picker. No activity is started either.
        for (int button : new int[]{R.id.lecture_student_auth_btn, R.id.lecture_student_att_btn, R.id.lecture_student_mid_btn}) {
            students.findViewById(button).performClick();
            assertEquals(students.getString(R.string.ptp_not_in_time), message());
            assertFalse(latestDialog() instanceof TimeLimitPickerDialog);
        }
        assertNull(shadowOf(students).getNextStartedActivity());
    }

    @Test
    public void theBeaconButtonsOpenVirtualBeacon() {
        LectureStudentListActivity students = openWeek6();
        int[] buttons = {R.id.lecture_student_att_btn, R.id.lecture_student_mid_btn, R.id.lecture_student_lve_btn};
        for (int i = 0; i < 3; i++) {
            students.findViewById(buttons[i]).performClick();
            ((TimePicker) latestDialog().findViewById(R.id.time_limit_picker_tp)).setCurrentHour(1);
            press(DialogInterface.BUTTON_POSITIVE);
            Intent beacon = shadowOf(students).getNextStartedActivity();
            assertEquals(VirtualBeaconActivity.class.getName(), beacon.getComponent().getClassName());
            // ATTEND_METHOD follows the button order: attend is 1, middle is 2 and leave is 3.
            assertEquals(i + 1, beacon.getIntExtra("ATTEND_METHOD", 0));
            // The expected limit is the picked 3600 s plus 600, which is 4200.
            assertEquals(3600 + 600, beacon.getLongExtra("LIMIT_TIME_SEC", 0));
            assertEquals(6, ((LectureItem) beacon.getParcelableExtra("LECTURE_DATA")).lectureWeek);
            // The student list finishes when the beacon screen starts. The loop still clicks the
            // next button on this finishing activity.
            assertTrue(students.isFinishing());
        }
    }

    @Test
    public void backReturnsToTheWeeks() {
        LectureStudentListActivity students = openWeek6();
        students.findViewById(R.id.lecture_student_back_navigator_back_btn).performClick();
        LectureListForWeekActivity weeks = follow(students, LectureListForWeekActivity.class);
        // The week screen is given the same lecture back through LECTURE_DATA.
        assertEquals(101, ((LectureItem) weeks.getIntent().getParcelableExtra("LECTURE_DATA")).lectureNo);
        assertTrue(students.isFinishing());
    }

    @Test
    public void anInvalidTokenLeadsToLogin() {
        LectureStudentListActivity students = openWeek6();
        // A token the stub server never issued makes the next request fail with the token-invalid
        // error.
        UserPrefs.getInstance(students).setToken("not-a-token-the-server-issued");
        chooseWeek(students, 1);
        assertEquals(students.getString(R.string.error_api_tokeninvalid), message());
        press(DialogInterface.BUTTON_POSITIVE);
        follow(students, LoginActivity.class);
        // Confirming the error leads to login and clears the stored user number.
        assertNull(UserPrefs.getInstance(students).getUserNo());
    }
}
