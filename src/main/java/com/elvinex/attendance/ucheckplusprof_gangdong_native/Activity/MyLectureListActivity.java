package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.LectureListFragment;

/**
 * 강의 목록을 보여준다.
 */
public class MyLectureListActivity extends BaseFragmentActivity {

    // 나가기 처리
    private final long exitDelayMillis = 2000;
    /**
     * Set by the first back press and cleared after exitDelayMillis or on exit.
     */
    private boolean backPressedOnce = false;

    private LectureListFragment lectureListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(getString(R.string.title_my_lecture_list));

        lectureListFragment = new LectureListFragment();
        setFragment(lectureListFragment);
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
            if ((lectureListFragment != null) && (lectureListFragment.isAttached() == true)) {
                lectureListFragment.refresh();
            }
        }

        // super is still called after a refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms close the list. One press shows the exit toast and
            // arms the reset.
            if (backPressedOnce == false) {
                backPressedOnce = true;
                Toast.makeText(getActivityContext(), getString(R.string.backkey_exit_msg), Toast.LENGTH_SHORT).show();
                scheduleBackPressReset();
            } else {
                backPressedOnce = false;
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 뒤로가기 버튼 눌렀을때 로직 리셋
     */
    private void scheduleBackPressReset() {
        BackPressResetHandler backPressResetHandler = new BackPressResetHandler();
        // 1818 is only the what value matched in BackPressResetHandler.
        backPressResetHandler.sendEmptyMessageDelayed(1818, exitDelayMillis);
    }

    class BackPressResetHandler extends Handler {
        private BackPressResetHandler() {}

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1818:
                    // Other what values are ignored.
                    backPressedOnce = false;
                    break;
            }
        }
    }
}
