/*
 * Base fragment that gets the shared Volley queue in onCreate and, in onDestroy, cancels its
 * tagged requests and closes any progress dialog. Message, error and login navigation requests are
 * forwarded to the hosting BaseFragmentActivity. Subclasses must tag their requests with
 * requestTag for them to be cancelled; the small wrappers expose fragment methods under other
 * names.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.BaseFragmentActivity;

/**
 * 화면 프래그먼트의 공통 부모.
 */
public class BaseFragment extends Fragment {

    protected RequestQueue requestQueue;

    protected DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Simple class name of the concrete subclass, so each fragment type cancels only requests
     * carrying its own tag; two live instances of one type share the tag.
     */
    protected String requestTag = getClass().getSimpleName();

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestQueue is null until this line, so no request can be queued before onCreate, and
        // onDestroy depends on this assignment having run.
        requestQueue = RequestManager.getRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        // Cancelled Volley requests deliver no response, so their listeners do not run against a
        // destroyed fragment.
        requestQueue.cancelAll(requestTag);
        hideProgress();
        super.onDestroy();
    }

    public boolean isAttached() {
        return isAdded();
    }

    public void showProgress(String message) {
        // Any previous progress dialog is closed first, so only one shows; the user cannot cancel
        // it, and it stays until hideProgress.
        hideProgress();
        progressDialog = ProgressDialog.show(getContext(), null, message);
        progressDialog.setCancelable(false);
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public String getStringRes(int resId) {
        return getString(resId);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getAppContext() {
        return getContext();
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * 안내 다이얼로그 (BaseFragmentActivity.showMessageDialog).
     */
    public void showMessageDialog(Activity activity, String title, String message, boolean cancelable, boolean finishOnClose) {
        ((BaseFragmentActivity) activity).showMessageDialog(title, message, cancelable, finishOnClose);
    }

    /**
     * 서버 오류 코드 안내 (BaseFragmentActivity.showApiError).
     */
    public void showApiError(String resultMsgCd) {
        ((BaseFragmentActivity) getActivity()).showApiError(resultMsgCd);
    }

    /**
     * Like the other forwarding helpers, this casts the host to BaseFragmentActivity, so it throws
     * if the fragment is detached or hosted by another activity type.
     */
    public void showNetworkError() {
        ((BaseFragmentActivity) getActivity()).showNetworkError();
    }

    /**
     * 저장된 사용자 정보를 지우고 로그인 화면으로 간다 (BaseFragmentActivity.navigateToLogin).
     */
    public void navigateToLogin() {
        ((BaseFragmentActivity) getActivity()).navigateToLogin();
    }
}
