package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.latestDialog;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureObjectionListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.NoticeListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import unnamed.UserPrefs;

/** The notice list and the objection list, opened from the main page's links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NoticeObjectionTest {

    /**
     * The main-page activity left by login; every screen is started from its WebView.
     */
    private FindActivity find;

    @Before
    public void logIn() {
        AppTestSupport.giveDeviceAnId();
        find = LaunchAndLoginTest.login("prof01", "pass1234");
    }

    /** Follows a main page link (as the page would) to its screen and waits for its list to load. */
    private <T extends Activity> RecyclerView open(String page, Class<T> screen, int listId, Activity[] opened) {
        WebView webView = find.findViewById(R.id.fragment_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "ucheck://requestPage?pageType=app&nextPage=" + page);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen goes out through the one-element array because the return value is already
        // the list, and tests need both.
        opened[0] = follow(find, screen);
        RecyclerView list = opened[0].findViewById(listId);
        // Waits until there are items, any progress dialog is gone and row views are attached, so
        // rows can be read at once.
        waitFor("the list", () -> list.getAdapter().getItemCount() > 0 && !loading() && list.getChildCount() > 0);
        return list;
    }

    private static boolean loading() {
        // Only a ProgressDialog that is still showing counts; a dismissed one, or any other dialog
        // type, does not.
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which is
        // why the class asks for a tall screen. Without it, reading a missing row throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Number, title, author, date and contents of a row, and whether it shows the attachment mark. */
    private static String line(View row) {
        // The format is number|title|author|date|contents|mark, where the mark is "attach" when
        // the attachment icon is VISIBLE and "-" otherwise.
        return text(row, R.id.notice_row_num_tv) + "|" + text(row, R.id.notice_row_title_tv) + "|"
                + text(row, R.id.notice_row_author_tv) + "|" + text(row, R.id.notice_row_date_tv) + "|"
                + text(row, R.id.notice_row_contents_tv) + "|"
                + (row.findViewById(R.id.notice_attach_iv).getVisibility() == View.VISIBLE ? "attach" : "-");
    }

    private static int checkbox(View row) {
        // Reads the resource id the drawable was created from, so the check state appears as
        // checkbox_on_background or checkbox_off_background.
        return shadowOf(((ImageView) row.findViewById(R.id.notice_row_checkbox_iv)).getDrawable()).getCreatedFromResId();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theNoticeListShowsTheNoticesWithTheirMarksAndRefreshes() {
        Activity[] screen = new Activity[1];
        RecyclerView list = open("noticeList", NoticeListActivity.class, R.id.notice_list_rv, screen);
        assertEquals(screen[0].getString(R.string.title_notice_list), screen[0].getActionBar().getTitle());
        // Four notices, with the highest number first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("4|공학관 강의실 변경|박교수|2026-04-05|공학관 리모델링으로 4월 한 달간 301호 강의는 405호에서 진행합니다.|-", line(row(list, 0)));
        assertEquals("3|중간고사 일정 및 범위|김교수|2026-04-01|중간고사는 4월 21일에 진행합니다. 시험 범위는 첨부한 파일을 확인해 주세요.|attach", line(row(list, 1)));
        assertEquals("2|자료구조 휴강 안내|김교수|2026-03-10|3월 17일 자료구조 수업은 학회 참석으로 휴강합니다. 보강 일정은 추후 공지합니다.|-", line(row(list, 2)));
        assertEquals("1|2학기 출결 시스템 안내|학사지원팀|2026-03-02|2학기부터 모든 강의실에서 비콘 출석이 적용됩니다. 강의 시작 전에 앱에서 출석 체크를 진행해 주세요.|-", line(row(list, 3)));
        // Check boxes only on prof01's (P1001) own notices, 3 and 2.
        int[] shown = {View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < 4; i++) {
            // INVISIBLE rather than GONE, so rows without a box keep the same layout.
            assertEquals("row " + i, shown[i], row(list, i).findViewById(R.id.notice_row_checkbox_rl).getVisibility());
        }
        assertEquals(android.R.drawable.checkbox_off_background, checkbox(row(list, 1)));

        // The check box and the number toggle the check of the professor's own notice.
        row(list, 1).findViewById(R.id.notice_row_checkbox_rl).performClick();
        // Idles the main looper so posted redraws run before the drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.drawable.checkbox_on_background, checkbox(row(list, 1)));
        row(list, 2).findViewById(R.id.notice_row_notice_no_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.drawable.checkbox_on_background, checkbox(row(list, 2)));
        // A second click on row 1 turns its check off again, because each click toggles.
        row(list, 1).findViewById(R.id.notice_row_notice_no_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.drawable.checkbox_off_background, checkbox(row(list, 1)));
        // Another's notice gets no check box.
        row(list, 0).findViewById(R.id.notice_row_notice_no_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.notice_row_checkbox_rl).getVisibility());

        // A row click shows the whole notice.
        row(list, 3).performClick();
        // The row click opens an AlertDialog whose message is the full contents of the notice.
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("2학기부터 모든 강의실에서 비콘 출석이 적용됩니다. 강의 시작 전에 앱에서 출석 체크를 진행해 주세요.", message(dialog));
        dialog.dismiss();

        // Refresh reloads the list from the server, which drops the checks.
        screen[0].onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item));
        // The progress dialog is showing right after the menu item, so the reload runs in the
        // background and must be waited for.
        assertTrue(loading());
        waitFor("the reload", () -> !loading());
        // Idles once more so the rebound rows are drawn before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        // The row checked earlier comes back unchecked after the reload.
        assertEquals(android.R.drawable.checkbox_off_background, checkbox(row(list, 2)));
        assertEquals("3|중간고사 일정 및 범위|김교수|2026-04-01|중간고사는 4월 21일에 진행합니다. 시험 범위는 첨부한 파일을 확인해 주세요.|attach", line(row(list, 1)));

        // Back closes the list.
        screen[0].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void theObjectionListShowsTheProfessorsObjectionsAndRefreshes() {
        Activity[] screen = new Activity[1];
        RecyclerView list = open("lectureObjectionList", LectureObjectionListActivity.class, R.id.objection_list_rv, screen);
        assertEquals(screen[0].getString(R.string.title_lecture_objection_list), screen[0].getActionBar().getTitle());
        // Only P1001's lectures' objections, latest first; no check boxes.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3|운영체제 1주차 (조퇴)|정학생 (20260003)|2026-03-06|병원 진료로 조퇴했습니다. 진료 확인서를 제출하겠습니다.|-", line(row(list, 0)));
        assertEquals("2|자료구조 3주차 (지각)|최학생 (20260002)|2026-03-19|버스 사고로 늦었습니다. 확인서를 첨부합니다.|attach", line(row(list, 1)));
        assertEquals("1|자료구조 2주차 (결석)|이학생 (20260001)|2026-03-12|강의실에 있었는데 비콘이 잡히지 않아 결석 처리되었습니다. 확인 부탁드립니다.|-", line(row(list, 2)));
        for (int i = 0; i < 3; i++) {
            // Objections never show the check box.
            assertEquals(View.INVISIBLE, row(list, i).findViewById(R.id.notice_row_checkbox_rl).getVisibility());
        }

        screen[0].onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item));
        // As with notices, the refresh is asynchronous and shows a progress dialog until it ends.
        assertTrue(loading());
        waitFor("the reload", () -> !loading());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2|자료구조 3주차 (지각)|최학생 (20260002)|2026-03-19|버스 사고로 늦었습니다. 확인서를 첨부합니다.|attach", line(row(list, 1)));

        screen[0].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void anInvalidTokenOnRefreshLeadsToLogin() {
        Activity[] screen = new Activity[1];
        open("lectureObjectionList", LectureObjectionListActivity.class, R.id.objection_list_rv, screen);
        // A token the server never issued makes the refresh's request be refused.
        UserPrefs.getInstance(find).setToken("not-a-token-the-server-issued");

        screen[0].onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item));
        waitFor("the error dialog", () -> latestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(screen[0].getString(R.string.error_api_tokeninvalid), message(dialog));
        // The dialog's positive button leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        follow(screen[0], LoginActivity.class);
        assertTrue(screen[0].isFinishing());
        // Going to login also clears the stored user number.
        assertNull(UserPrefs.getInstance(find).getUserNo());
    }
}
