package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.NoticeListFragment;

/**
 * 공지사항 목록.
 */
public class NoticeListActivity extends BaseFragmentActivity {

    private NoticeListFragment noticeListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle(getString(R.string.title_notice_list));

        noticeListFragment = new NoticeListFragment();
        setFragment(noticeListFragment);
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
            if ((noticeListFragment != null) && (noticeListFragment.isAttached() == true)) {
                noticeListFragment.refresh();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An attached fragment takes every back press. Skipping super leaves the whole back
            // action to the fragment.
            if (noticeListFragment.isAttached() == true) {
                noticeListFragment.handleBack();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
