package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;

import unnamed.LectureStudentFragment;

/**
 * 강의 학생 목록.
 */
public class LectureStudentListActivity extends BaseFragmentActivity {

    private LectureStudentFragment studentListFragment;
    private LectureItem lectureItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(getString(R.string.title_lecture_student_list));

        // lectureItem may be null if the extra is missing. It is still passed to the fragment.
        lectureItem = getIntent().getParcelableExtra("LECTURE_DATA");

        studentListFragment = new LectureStudentFragment(lectureItem);
        setFragment(studentListFragment);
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
            if ((studentListFragment != null) && (studentListFragment.isAttached() == true)) {
                studentListFragment.loadStudents();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment handles back only while attached and with lectureItem present.
            // Returning without calling super leaves the back press to the fragment.
            if ((studentListFragment.isAttached() == true)
                    && (lectureItem != null)) {
                studentListFragment.navigateToLectureList();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
