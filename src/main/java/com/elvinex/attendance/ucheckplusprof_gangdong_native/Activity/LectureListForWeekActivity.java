package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;

import unnamed.WeekLectureFragment;

/**
 * 강의 주차별 출석 정보.
 */
public class LectureListForWeekActivity extends BaseFragmentActivity {

    private WeekLectureFragment weekLectureFragment;
    private LectureItem lectureItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(getString(R.string.title_lecture_week));

        // lectureItem may be null if the extra is missing. It is still passed to the fragment.
        lectureItem = getIntent().getParcelableExtra("LECTURE_DATA");

        weekLectureFragment = new WeekLectureFragment(lectureItem);
        setFragment(weekLectureFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh_menu_item) {
            // Refresh reaches the fragment only while it is attached.
            if ((weekLectureFragment != null) && (weekLectureFragment.isAttached() == true)) {
                weekLectureFragment.refresh();
            }
        }

        // super is still called after a refresh, so the item also goes up the normal menu chain.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment handles back only while attached and with lectureItem present.
            // Returning without calling super leaves the back press entirely to the fragment.
            if ((weekLectureFragment.isAttached() == true) && (lectureItem != null)) {
                weekLectureFragment.handleBack();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
