/*
 * Shared base for the screens that host one fragment or set their own layout. onCreate sets the
 * container layout, takes the shared Volley request queue and turns on the action bar's up arrow.
 * Subclasses then call setFragment, wrap requests in showProgress/hideProgress, and report
 * failures through the dialog helpers. Only one progress dialog is tracked, in one field.
 * navigateToLogin clears stored user data before it opens the login screen on a fresh task, and
 * showApiError sends token-invalid codes there after OK is pressed.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.AttendanceText;
import unnamed.RequestManager;
import unnamed.UserPrefs;

/**
 * 프래그먼트 하나를 담는 화면의 공통 부모 액티비티.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set in onCreate from RequestManager and used by subclasses for every call, so it is null
     * until super.onCreate has run.
     */
    protected RequestQueue requestQueue;

    /**
     * A 10-second timeout with zero retries, so a slow server ends in the error listener after
     * about 10 s and a POST is never sent twice.
     */
    protected DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * The one spinner being tracked; it is null whenever none is shown.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies R.id.fragment_container for setFragment; a subclass that calls
        // setContentView again replaces it.
        setContentView(R.layout.base_fragment_activity);
        requestQueue = RequestManager.getRequestQueue(this);
        // getActionBar() is null under a theme with no action bar, and this check keeps onCreate
        // from throwing there.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public ActionBar getTitleBar() {
        return getActionBar();
    }

    /**
     * Callers must be on a screen that has an action bar, because getActionBar() is dereferenced
     * directly here.
     */
    public void hideHomeButton() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public Context getActivityContext() {
        return this;
    }

    public void setFragment(Fragment fragment) {
        // replace drops any fragment already in the container, and nothing is added to the back
        // stack, so back does not return to a previous fragment.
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
        // The dismiss listener runs for the OK button and for a cancel by back, so finishOnClose
        // closes the screen however the dialog goes away.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnClose) {
                    finish();
                }
            }
        });
        // A response can arrive after the screen started closing, and showing a window for a
        // finishing activity can fail, so the dialog is skipped then.
        if (!isFinishing()) {
            builder.show();
        }
    }

    public void showProgress(String message) {
        // Any earlier spinner is dismissed first, so a second call never leaves a dialog that
        // hideProgress can no longer reach.
        hideProgress();
        progressDialog = ProgressDialog.show(this, null, message);
        // It cannot be cancelled, so every response and error path must call hideProgress.
        progressDialog.setCancelable(false);
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so repeated calls do nothing.
        progressDialog = null;
    }

    /**
     * 서버 오류 코드 안내. 토큰 오류면 확인 후 로그인 화면으로 간다.
     */
    public void showApiError(final String resultMsgCd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_tag));
        // An empty code shows the generic no_data text; any other code is turned into a message by
        // AttendanceText.
        builder.setMessage(TextUtils.isEmpty(resultMsgCd) ? getString(R.string.no_data)
                : AttendanceText.translateApiError(resultMsgCd, this));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button leads to login; the dialog stays cancelable, so closing it
                // with back keeps the user on this screen.
                if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCd)) {
                    navigateToLogin();
                }
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    public void showNetworkError() {
        showMessageDialog(getString(R.string.dialog_tag), getString(R.string.network_error), true, false);
    }

    /**
     * 저장된 사용자 정보를 지우고 로그인 화면으로 간다.
     */
    public void navigateToLogin() {
        UserPrefs.getInstance(this).clear();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back from login
        // cannot reach screens opened while logged in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 홈 버튼은 뒤로가기와 같다. 화면이 뒤로가기를 직접 처리하지 않으면 기본 동작을 한다.
        if (item.getItemId() == android.R.id.home) {
            if (onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
                onBackPressed();
            }
            // The item counts as handled whether or not the subclass accepted the synthetic back
            // key.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
