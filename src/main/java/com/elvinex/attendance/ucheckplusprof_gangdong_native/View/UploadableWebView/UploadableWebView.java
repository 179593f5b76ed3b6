/*
 * Extends WebView so that page file inputs open a chooser activity and downloads are reported to
 * the host. setListener must be called first: it installs a private chrome client. That client
 * starts the chooser and keeps the page's callback in filePathCallback until the host passes its
 * onActivityResult data to handleActivityResult. A client later given to setWebChromeClient is
 * only stored and consulted for new windows. release answers any pending chooser and destroys the
 * view.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.View.UploadableWebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 파일 선택(업로드)과 다운로드를 화면에 넘겨주는 웹뷰.
 * 파일 선택 결과는 화면의 onActivityResult에서 handleActivityResult로 넘겨받는다.
 */
public class UploadableWebView extends WebView {

    /**
     * Request code the host must route to handleActivityResult, which ignores every other code, so
     * it must differ from the host's own request codes.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 5151;

    private Activity activity;
    private UploadCallback uploadCallback;
    private WebChromeClient chromeClient;
    /**
     * Page callback of the open chooser, or null when none is pending; each callback is answered
     * once, with a result or null, and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public UploadableWebView(Context context) {
        super(context);
    }

    public UploadableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, UploadCallback callback) {
        this.activity = activity;
        this.uploadCallback = callback;
        // Calls super directly because this class's own setWebChromeClient override only stores
        // the client once activity is set.
        super.setWebChromeClient(new UploadChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Passes the content length before the mime type, an order unlike the WebView
                // listener's, and adds a file name guessed from the URL, disposition header and
                // mime type.
                uploadCallback.onDownloadStart(url, userAgent, contentDisposition, contentLength, mimeType,
                        URLUtil.guessFileName(url, contentDisposition, mimeType));
            }
        });
    }

    /**
     * 화면이 넘긴 WebChromeClient는 파일 선택을 처리하는 클라이언트 뒤에서 호출된다.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Before setListener, activity is null and the client is installed as given; after it, the
        // upload client stays in place and this one only answers onCreateWindow.
        chromeClient = client;
        if (activity == null) {
            super.setWebChromeClient(client);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult gives null when the chooser was cancelled, so no upload callbacks fire and
        // the page receives null.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        if (result != null && result.length > 0) {
            // Only the first chosen URI is reported, though the page gets the whole array.
            // onUploadStart fires before the page receives the files and onUploadFinished after.
            uploadCallback.onUploadStart(result[0].toString());
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
        if (result != null && result.length > 0) {
            uploadCallback.onUploadFinished(result[0].toString());
        }
    }

    public void release() {
        // A pending callback is answered with null so the page's file input is not left waiting on
        // a destroyed view.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        activity = null;
        stopLoading();
        destroy();
    }

    private class UploadChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // A new request that replaces an unanswered one first answers the old callback with
            // null, so each callback gets exactly one answer.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            try {
                activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
            } catch (Exception e) {
                filePathCallback = null;
                uploadCallback.onUploadError(0, e.getMessage(), null);
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            uploadCallback.onPageIconReceived(view.getUrl(), icon);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // New windows are delegated to the stored client; without one the request is declined.
            return chromeClient != null && chromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    public interface UploadCallback {
        void onPageIconReceived(String url, Bitmap icon);

        void onUploadStart(String filePath);

        void onUploadFinished(String filePath);

        void onUploadError(int errorCode, String message, String filePath);

        void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength, String mimeType, String fileName);
    }
}
