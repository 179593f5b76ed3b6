/*
 * Drives the app from login through the lecture, week and student screens to the per-student
 * detail dialog and attendance history, and checks what they show against the seeded server data.
 * openStudents reaches week 6's student list. openDetail and openHistory branch off from a student
 * row, and change edits one week's state through the history's dialog. Every step uses waitFor
 * with conditions that also require no other dialog on top, so assertions run only after the
 * server's answer has been drawn. The last test changes a stored record and then restores it, so
 * the data read by the other tests stays the same.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.StudentDetailAttendListActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserDetailDialog;

/**
 * From lecture 101's week 6 student list, a photo opens UserDetailDialog (details,
 * counts, photo, push) and a row opens the student's attendance history. Seed lecture 101:
 * 20260001 이학생 has 5 records (weeks 1, 2, 6 attend, 3 rest, 4 not ready), 20260005 강학생 has no
 * device and no FCM id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class StudentDetailTest {

    /** Logs in, follows the main page link to lecture 101, its week 6, and waits for its students. */
    private LectureStudentListActivity openStudents() {
        // The device id has to exist before login, because the login flow runs with it.
        AppTestSupport.giveDeviceAnId();
        FindActivity find = LaunchAndLoginTest.login("prof01", "pass1234");
        WebView webView = find.findViewById(R.id.fragment_webview);
        // Feeds the web page's custom-scheme link straight to the WebView client, as if the main
        // page's lecture-list link had been tapped, and then idles the main looper so the activity
        // start it posts actually runs.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "ucheck://requestPage?pageType=app&nextPage=myLectureList");
        shadowOf(Looper.getMainLooper()).idle();
        MyLectureListActivity lectures = follow(find, MyLectureListActivity.class);
        // Two lectures are listed and the first row is lecture 101.
        filled(lectures, R.id.lecture_list_rv, 2).getChildAt(0).findViewById(R.id.my_lecture_list_row_ll).performClick();
        LectureListForWeekActivity weeks = follow(lectures, LectureListForWeekActivity.class);
        // Six weeks are listed, so child 5 is week 6.
        filled(weeks, R.id.week_lecture_rv, 6).getChildAt(5).findViewById(R.id.lecture_list_for_week_row_ll).performClick();
        LectureStudentListActivity students = follow(weeks, LectureStudentListActivity.class);
        filled(students, R.id.lecture_student_list_rv, 5);
        return students;
    }

    /**
     * Waits until the adapter exists, reports exactly the expected count and has laid out that
     * many children, and no dialog is left open. A still-open progress dialog therefore holds the
     * wait, and the returned list can be indexed by child position.
     */
    private static RecyclerView filled(Activity activity, int id, int rows) {
        RecyclerView list = activity.findViewById(id);
        waitFor("rows of " + activity.getClass().getSimpleName(), () -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows
                && AppTestSupport.latestDialog() == null);
        return list;
    }

    /** The student list's row of a student, found by the name it shows. */
    private static View row(Activity students, String name) {
        RecyclerView list = students.findViewById(R.id.lecture_student_list_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches with contains rather than equals, because the name view's text may carry
            // more than the name alone.
            if (text(list.getChildAt(i), R.id.student_row_name_tv).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // The failure message includes a description of the screen, so a missing row can be
        // diagnosed from the test output.
        throw new AssertionError("no row for " + name + " in\n" + AppTestSupport.describe(students));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a student's photo and waits for the detail dialog to show the server's answer. */
    private static UserDetailDialog openDetail(Activity students, String name) {
        row(students, name).findViewById(R.id.student_row_photo_iv).performClick();
        // The lambda can only assign through a one-element array, because captured locals must be
        // effectively final.
        UserDetailDialog[] shown = new UserDetailDialog[1];
        waitFor("the detail dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A non-empty name field marks a dialog whose server answer has arrived. A dialog
                // still waiting for its answer is skipped.
                if (dialog instanceof UserDetailDialog && dialog.isShowing()
                        && text(dialog.getWindow().getDecorView(), R.id.user_detail_name_tv).length() > 0) {
                    shown[0] = (UserDetailDialog) dialog;
                }
            }
            // Also requires this dialog to be the topmost one, so a progress dialog still over it
            // keeps the wait going.
            return shown[0] != null && AppTestSupport.latestDialog() == shown[0];
        });
        return shown[0];
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePhotoOpensTheStudentsDetails() {
        LectureStudentListActivity students = openStudents();
        UserDetailDialog dialog = openDetail(students, "이학생");
        View view = dialog.getWindow().getDecorView();
        assertEquals("이학생", text(view, R.id.user_detail_name_tv));
        assertEquals(" (20260001)", text(view, R.id.user_detail_num_tv));
        assertEquals("컴퓨터공학과", text(view, R.id.user_detail_dept_tv));
        assertEquals("SM-S911N", text(view, R.id.user_detail_device_tv));
        assertEquals(students.getString(R.string.tag_send_push_available), text(view, R.id.user_detail_push_state_tv));
        // The count and percentage come from the seed. Three of the five records are attends
        // (weeks 1, 2 and 6), and 3 / 5 gives 60%.
        assertEquals("3 (60%)", text(view, R.id.user_detail_chart_value_attend_tv));
        assertEquals("0 (0%)", text(view, R.id.user_detail_chart_value_late_tv));
        assertEquals("0 (0%)", text(view, R.id.user_detail_chart_value_absent_tv));

        ImageView photo = view.findViewById(R.id.user_photo_iv);
        // The photo loads after the text, so the test waits for the rounded drawable instead of
        // asserting right away.
        waitFor("the photo", () -> photo.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(64, ((RoundedBitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        view.findViewById(R.id.user_detail_dismiss_btn).performClick();
        // The dismiss button must close the dialog before a second one is opened for another
        // student.
        assertTrue(!dialog.isShowing());

        UserDetailDialog other = openDetail(students, "강학생");
        View otherView = other.getWindow().getDecorView();
        assertEquals(" (20260005)", text(otherView, R.id.user_detail_num_tv));
        assertEquals(students.getString(R.string.tag_unknown), text(otherView, R.id.user_detail_device_tv));
        assertEquals(students.getString(R.string.tag_send_push_unavailable), text(otherView, R.id.user_detail_push_state_tv));
        // One absence out of five records gives 20%.
        assertEquals("1 (20%)", text(otherView, R.id.user_detail_chart_value_absent_tv));
    }

    @Test
    public void aPushGoesToAStudentWithAnIdAndIsRefusedWithout() throws Exception {
        LectureStudentListActivity students = openStudents();
        UserDetailDialog dialog = openDetail(students, "이학생");
        dialog.findViewById(R.id.user_detail_push_btn_ll).performClick();
        // The push button opens a compose AlertDialog with the message field and the length
        // counter.
        AlertDialog compose = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) compose.findViewById(R.id.send_push_contents_et)).setText("보강 안내");
        // The typed text is five characters long, two syllables, a space and two syllables, so the
        // counter reads 5 of 200.
        assertEquals("[5 / 200]", text(compose.getWindow().getDecorView(), R.id.send_push_length_counter_tv));
        compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the send request finishes, so it serves as the completion
        // signal before the log is read.
        waitFor("the sent toast", () -> students.getString(R.string.msg_push_message_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Takes the last POST to the FCM send path in the stub server's log, so an earlier test's
        // request cannot satisfy the check. If there is no such line the result is empty and the
        // assertion fails, printing the empty line.
        String sent = Files.readAllLines(Paths.get("stubs/run/server.log")).stream()
                .filter(line -> line.startsWith("POST /fcm/send")).reduce((a, b) -> b).orElse("");
        // The request must carry the student's seeded registration id, the typed text and the
        // sender's name.
        assertTrue(sent, sent.contains("eX1a9Qm2RkO:APA91bGq7Zr0sTn4Lw8YdE2cVb6HxJ3uK5pM1fN9aQ0")
                && sent.contains("보강 안내") && sent.contains("김교수"));
        dialog.dismiss();

        // The third seeded student has no FCM id. Pressing push shows a refusal alert instead of
        // the compose dialog.
        UserDetailDialog without = openDetail(students, "정학생");
        without.findViewById(R.id.user_detail_push_btn_ll).performClick();
        AlertDialog refused = (AlertDialog) AppTestSupport.latestDialog();
        assertEquals(students.getString(R.string.no_fcm_token), message(refused));
    }

    /** Opens the attendance history of 이학생 from the student list by its row. */
    private static RecyclerView openHistory(LectureStudentListActivity students) {
        // Clicking the row body, not the photo, opens the history screen.
        row(students, "이학생").findViewById(R.id.student_row_ll).performClick();
        StudentDetailAttendListActivity history = follow(students, StudentDetailAttendListActivity.class);
        // The header joins the student-number label and the number with one space.
        assertEquals(history.getString(R.string.tag_student_no) + " 20260001", text(history.getWindow().getDecorView(),
                R.id.student_detail_student_no_tv));
        // Six rows, one per week up to week 6, though only five records exist. Week 5 has no
        // record and shows as unchecked.
        return filled(history, R.id.student_detail_attend_list_rv, 6);
    }

    /** Picks a state for a week in the history's change dialog and waits for the row to show it. */
    private static void change(RecyclerView weeks, int week, int item, String shown) {
        // Weeks are 1-based and rows are 0-based, so week 2 is child 1.
        weeks.getChildAt(week - 1).findViewById(R.id.student_detail_row_attend_state_btn).performClick();
        // The item index picks a state from the change dialog's list. In this file 0 gives attend
        // and 1 gives late.
        shadowOf((AlertDialog) AppTestSupport.latestDialog()).clickOnItem(item);
        // Also waits for the change dialog to close, so the next click doesn't land on a stale
        // dialog.
        waitFor("the new state", () -> shown.equals(text(weeks.getChildAt(week - 1), R.id.student_detail_row_attend_state_btn))
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRowOpensTheStudentsWeeksAndAChangeIsStored() {
        LectureStudentListActivity students = openStudents();
        RecyclerView weeks = openHistory(students);
        View week1 = weeks.getChildAt(0);
        assertEquals("1주차", text(week1, R.id.student_detail_row_week_tv));
        assertEquals("26-11-25(Wed)\n09:00-12:00", text(week1, R.id.student_detail_row_lecture_date_tv));
        assertEquals("09:02:10", text(week1, R.id.student_detail_row_attend_date_tv));
        assertEquals("미체크", text(week1, R.id.student_detail_row_middle_date_tv));
        assertEquals("11:58:00", text(week1, R.id.student_detail_row_leave_date_tv));
        // Expected state of each week in order. Week 3 is a cancelled lecture, week 4 is not
        // started, and week 5 has no record.
        String[] states = {"출석", "출석", "휴강", "미진행", "미체크", "출석"};
        for (int i = 0; i < 6; i++) {
            assertEquals(states[i], text(weeks.getChildAt(i), R.id.student_detail_row_attend_state_btn));
        }

        // Week 2 to late, seen again after going back to the list and reopening; then back to attend.
        change(weeks, 2, 1, "지각");
        // The history activity is taken from the RecyclerView's context, since change hands back
        // nothing else.
        Activity history = (Activity) weeks.getContext();
        // Going back and reopening reloads from the server, which proves the change was stored and
        // not only drawn.
        history.findViewById(R.id.student_detail_back_navigator_back_btn).performClick();
        LectureStudentListActivity again = follow(history, LectureStudentListActivity.class);
        // The reopened list must finish loading before its row is clicked.
        filled(again, R.id.lecture_student_list_rv, 5);
        RecyclerView reloaded = openHistory(again);
        assertEquals("지각", text(reloaded.getChildAt(1), R.id.student_detail_row_attend_state_btn));
        // Puts week 2 back to attend so the stored data matches the seed again.
        change(reloaded, 2, 0, "출석");
    }
}
