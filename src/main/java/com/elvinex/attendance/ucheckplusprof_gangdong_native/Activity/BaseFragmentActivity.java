package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.RequestManager;

/**
 * 프래그먼트 하나를 담는 화면의 공통 부모 액티비티.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected RequestQueue requestQueue;

    protected DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
        requestQueue = RequestManager.getRequestQueue(this);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public ActionBar getTitleBar() {
        return getActionBar();
    }

    public void hideHomeButton() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public Context getActivityContext() {
        return this;
    }

    public void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * 안내 다이얼로그.
     *
     * @param cancelable     뒤로가기로 닫을 수 있는지
     * @param finishOnClose  닫힐 때 화면도 종료할지
     */
    public void showMessageDialog(String title, String message, boolean cancelable, final boolean finishOnClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnClose) {
                    finish();
                }
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 홈 버튼은 뒤로가기와 같다. 화면이 뒤로가기를 직접 처리하지 않으면 기본 동작을 한다.
        if (item.getItemId() == android.R.id.home) {
            if (onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
