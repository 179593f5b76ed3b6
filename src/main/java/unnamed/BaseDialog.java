/*
 * Base dialog that shares the app's Volley request queue, taken from RequestManager with the
 * dialog's context. It shows at most one blocking progress dialog at a time through showLoading
 * and hideLoading.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

/**
 * 서버 요청을 하는 다이얼로그의 공통 부모.
 */
public class BaseDialog extends Dialog {

    protected RequestQueue requestQueue;

    /**
     * 10 second timeout and 0 retries, so a failed request is reported at once instead of being
     * sent again.
     */
    protected DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    private ProgressDialog progressDialog;

    public BaseDialog(Context context) {
        super(context);
        requestQueue = RequestManager.getRequestQueue(context);
    }

    public void showLoading(String message) {
        // Closing any earlier progress dialog first keeps at most one on screen; it is not
        // cancelable, so only hideLoading removes it.
        hideLoading();
        progressDialog = ProgressDialog.show(getContext(), null, message);
        progressDialog.setCancelable(false);
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
