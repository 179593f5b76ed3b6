package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;

import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The lecture list (counts and pie chart per lecture), its refresh, a lecture's
 * weeks (bars), a week's student list, and back from the weeks. Seed lecture 102 class 2 (운영체제):
 * 4 students; held weeks 1-3 with 8 attend, 1 late, 1 early, 2 absent records, so per week
 * 2.67 / 0.33 / 0.33 / 0.67, rounded to a sum of 4: attend 3, absent 1 (75% and 25%).
 * Its week 2: attend 2, late 1, absent 1 of 4. Its week 4 has no lecture type yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LectureListTest {

    /** Logs in, opens the lecture list through the main page's link and waits for its rows. */
    private MyLectureListActivity openLectures() {
        // Done first, so the login below runs on a device that already has an id.
        AppTestSupport.giveDeviceAnId();
        FindActivity find = LaunchAndLoginTest.login("prof01", "pass1234");
        WebView webView = find.findViewById(R.id.fragment_webview);
        // The call must return true, meaning the client consumed the app link instead of leaving
        // it to the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "ucheck://requestPage?pageType=app&nextPage=myLectureList"));
        // Idling the main looper runs the posted work that starts the next screen before follow
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        MyLectureListActivity lectures = follow(find, MyLectureListActivity.class);
        // Two lectures are seeded, and row position 1 is lecture 102 class 2.
        filled(lectures, R.id.lecture_list_rv, 2);
        return lectures;
    }

    /**
     * Waits until the adapter holds exactly rows items, all of them are attached as children, and
     * latestDialog is null. The child count matters because callers read rows through getChildAt,
     * and the dialog check keeps tests from reading a list that still has a dialog over it.
     */
    private static RecyclerView filled(Activity activity, int id, int rows) {
        RecyclerView list = activity.findViewById(id);
        waitFor("rows of " + activity.getClass().getSimpleName(), () -> list.getAdapter().getItemCount() == rows
                && list.getChildCount() == rows && AppTestSupport.latestDialog() == null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private LectureListForWeekActivity openWeeksOf102(MyLectureListActivity lectures) {
        RecyclerView list = lectures.findViewById(R.id.lecture_list_rv);
        // The click goes to the row's my_lecture_list_row_ll layout. Child 1 is lecture 102, which
        // the weeks assertions depend on.
        list.getChildAt(1).findViewById(R.id.my_lecture_list_row_ll).performClick();
        LectureListForWeekActivity weeks = follow(lectures, LectureListForWeekActivity.class);
        // There are four week rows: held weeks 1 to 3 and week 4.
        filled(weeks, R.id.week_lecture_rv, 4);
        return weeks;
    }

    @Test
    public void eachLectureShowsItsCountsAndChart() {
        MyLectureListActivity lectures = openLectures();
        View row = ((RecyclerView) lectures.findViewById(R.id.lecture_list_rv)).getChildAt(1);
        assertEquals(lectures.getString(R.string.label_lecture_name) + " 운영체제 (CS301)", text(row, R.id.my_lecture_name_tv));
        // The percentages come from the rounded counts over 4 students: attend 3 gives 75% and
        // absent 1 gives 25%, while late rounds away to 0.
        assertEquals(lectures.getString(R.string.label_lecture_attend_stud_cnt) + " 75%", text(row, R.id.my_lecture_avg_attend_tv));
        assertEquals(lectures.getString(R.string.label_lecture_late_stud_cnt) + " 0%", text(row, R.id.my_lecture_avg_late_tv));
        assertEquals(lectures.getString(R.string.label_lecture_absent_stud_cnt) + " 25%", text(row, R.id.my_lecture_avg_absent_tv));

        PieChartView chart = row.findViewById(R.id.my_lecture_attendance_pie_chart);
        // The chart fills after the row texts, so the slices are read only once all six exist.
        // Slices 0 and 5 carry the 75% and 25% labels.
        waitFor("the chart's slices", () -> chart.getPieChartData().getValues().size() == 6);
        List<SliceValue> slices = chart.getPieChartData().getValues();
        // The second center text is the number of students, 4.
        assertEquals("4", chart.getPieChartData().getCenterText2());
        assertEquals("75%", new String(slices.get(0).getLabelAsChars()));
        assertEquals("25%", new String(slices.get(5).getLabelAsChars()));
        // Each slice ends at its share plus a random 0-30% of it.
        assertTrue(slices.get(0).getValue() >= 75f && slices.get(0).getValue() <= 97.5f);
        // A zero share stays exactly 0, because any random addition to it is also 0.
        assertEquals(0f, slices.get(3).getValue(), 0f);
        // For the absent share of 25, the upper bound is 25 × 1.3 = 32.5; for attend it is 75 ×
        // 1.3 = 97.5.
        assertTrue(slices.get(5).getValue() >= 25f && slices.get(5).getValue() <= 32.5f);
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        MyLectureListActivity lectures = openLectures();
        RecyclerView list = lectures.findViewById(R.id.lecture_list_rv);
        TextView name = list.getChildAt(0).findViewById(R.id.my_lecture_name_tv);
        String shown = name.getText().toString();
        // Overwriting the shown name means only a rebuilt row can bring the original text back,
        // which proves the list was redrawn.
        name.setText("stale");
        // The server's request count is taken before the refresh so it can be compared after.
        long before = AppTestSupport.serverCalls("/api/pro/selectLectureList.do");

        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu_item));
        waitFor("the list rebuilt", () -> shown.equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.my_lecture_name_tv)).getText().toString()));
        // A refresh makes exactly one list request and keeps the same two lectures.
        assertEquals(before + 1, AppTestSupport.serverCalls("/api/pro/selectLectureList.do"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aLectureOpensItsWeeksWithBars() {
        LectureListForWeekActivity weeks = openWeeksOf102(openLectures());
        // The clicked lecture reaches the weeks screen as a LectureItem under the LECTURE_DATA
        // extra.
        LectureItem lecture = weeks.getIntent().getParcelableExtra("LECTURE_DATA");
        assertEquals(102, lecture.lectureNo);
        assertEquals(2, lecture.classNo);

        View week2 = ((RecyclerView) weeks.findViewById(R.id.week_lecture_rv)).getChildAt(1);
        assertEquals("[2" + weeks.getString(R.string.tag_week) + "] 운영체제", text(week2, R.id.lecture_week_name_tv));
        // In week 2, of 4 students, attend is 2 (50%), absent is 1 (25%) and early is 0 (0%).
        assertEquals("2 (50%)", text(week2, R.id.lecture_week_chart_value_attend_tv));
        assertEquals("1 (25%)", text(week2, R.id.lecture_week_chart_value_absent_tv));
        assertEquals("0 (0%)", text(week2, R.id.lecture_week_chart_value_early_tv));
        int attendBar = week2.findViewById(R.id.lecture_week_chart_attend_bar_v).getLayoutParams().width;
        int absentBar = week2.findViewById(R.id.lecture_week_chart_absent_bar_v).getLayoutParams().width;
        // Bar widths scale with the counts: attend 2 is twice absent 1, allowing one pixel for
        // rounding.
        assertTrue(attendBar > 1 && Math.abs(attendBar - 2 * absentBar) <= 1);
        // A count of zero still gets a bar width of 1, not 0.
        assertEquals(1, week2.findViewById(R.id.lecture_week_chart_early_bar_v).getLayoutParams().width);
        assertEquals(weeks.getString(R.string.lecture_type_cd_1), text(week2, R.id.lecture_week_lecture_type_tv));
        View week4 = ((RecyclerView) weeks.findViewById(R.id.week_lecture_rv)).getChildAt(3);
        // Week 4 has no lecture type, so its label is empty.
        assertEquals("", text(week4, R.id.lecture_week_lecture_type_tv));
    }

    @Test
    public void aWeekOpensItsStudentList() {
        LectureListForWeekActivity weeks = openWeeksOf102(openLectures());
        ((RecyclerView) weeks.findViewById(R.id.week_lecture_rv)).getChildAt(2)
                .findViewById(R.id.lecture_list_for_week_row_ll).performClick();
        // Child 2 is week 3, so the student list receives lectureWeek 3 along with the lecture's
        // number, class and title.
        LectureStudentListActivity students = follow(weeks, LectureStudentListActivity.class);
        LectureItem week = students.getIntent().getParcelableExtra("LECTURE_DATA");
        assertEquals(102, week.lectureNo);
        assertEquals(3, week.lectureWeek);
        assertEquals(2, week.classNo);
        assertEquals("운영체제", week.title);
    }

    @Test
    public void backFromTheWeeksReturnsToTheLectures() {
        LectureListForWeekActivity weeks = openWeeksOf102(openLectures());
        // The back key on the weeks screen starts the lecture list again and finishes itself.
        weeks.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(weeks, MyLectureListActivity.class);
        assertTrue(weeks.isFinishing());
    }
}
