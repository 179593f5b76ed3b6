package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.ObjectionListFragment;

/**
 * 이의 신청 목록.
 */
public class LectureObjectionListActivity extends BaseFragmentActivity {

    private ObjectionListFragment objectionListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(getString(R.string.title_lecture_objection_list));

        objectionListFragment = new ObjectionListFragment();
        // setFragment places the list that refresh and back key handling act on.
        setFragment(objectionListFragment);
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
            if ((objectionListFragment != null) && (objectionListFragment.isAttached() == true)) {
                objectionListFragment.refresh();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the lecture screens, no lectureItem is needed here. An attached fragment
            // takes every back press, and super is skipped.
            if (objectionListFragment.isAttached() == true) {
                objectionListFragment.handleBack();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
