package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.View.UploadableWebView.UploadableWebView;

import java.net.URLDecoder;
import java.util.TimerTask;

public class WebViewFragment extends BaseFragment implements UploadableWebView.UploadCallback {
    /**
     * Set on every call to injectLoginToken and never cleared in this class.
     */
    public boolean tokenInjected; // 로그인 토큰 주입을 요청했는지 여부
    private String initialUrl;
    private boolean injectTokenOnFinish;
    private RelativeLayout loadingScreen;
    private UploadableWebView webView;
    /**
     * Includes the "//", so the command parsed in handleSchemeUrl starts immediately after it.
     */
    private final String scheme = "ucheck://";
    /**
     * While null, handleSchemeUrl returns false for every URL, including scheme links.
     */
    private SchemeListener listener;

    /**
     * The arguments are only stored. bindViews loads initialUrl once the view is created.
     */
    public WebViewFragment(String initialUrl, boolean injectTokenOnFinish) {
        this.initialUrl = initialUrl;
        this.injectTokenOnFinish = injectTokenOnFinish;
    }

    /**
     * Leaves initialUrl null, so nothing loads at start and isInitialHost is always false, which
     * means no token is ever injected automatically.
     */
    public WebViewFragment() {
    }

    public void setListener(SchemeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview_fragment, null);
        bindViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.handleActivityResult(requestCode, resultCode, data);
    }

    private void bindViews(View v) {
        webView = (UploadableWebView) v.findViewById(R.id.fragment_webview);
        loadingScreen = (RelativeLayout) v.findViewById(R.id.loadingScreenRL);
        // Registers this fragment as the UploadCallback; its upload and download callbacks below
        // are empty.
        webView.setListener(getActivity(), this);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // With multiple windows enabled, pages that open a new window reach onCreateWindow below
        // instead of reusing this view.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new UcheckWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(getContext());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            AppLog.logDebug("열 수 있는 앱이 없음 : " + url);
                        }
                        return true;
                    }
                });
                return true;
            }
        });
        // Only a non-empty initialUrl is loaded, so a fragment built without one shows nothing
        // until loadUrl is called.
        if (!TextUtils.isEmpty(initialUrl)) {
            loadUrl(initialUrl);
        }
    }

    public void loadUrl(String url) {
        AppLog.logError("웹뷰 요청 url : " + url);
        // The cache is cleared on every load. The marker is joined with "&" when a query already
        // exists, so "a/b?x=1" becomes "a/b?x=1&from=app" and "a/b" becomes "a/b?from=app".
        webView.clearCache(true);
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                webView.loadUrl(url + "&from=app");
            } else {
                webView.loadUrl(url + "?from=app");
            }
        }
    }

    private boolean handleSchemeUrl(String url) {
        AppLog.logError("스킴 URL 파싱 개시");
        if (listener != null) {
            if (!TextUtils.isEmpty(url) && url.startsWith(scheme)) {
                AppLog.logError("스킴 url 수신 : " + url);
                String command = url.substring(scheme.length(), url.length());
                String orderWithoutParams = null;
                String orderParams = null;
                if (command.contains("?")) {
                    // A split limit of 2 keeps any later "?" inside orderParams. orderParams is
                    // only checked for non-empty; the values themselves are read from the full URL
                    // through Uri.
                    orderWithoutParams = command.split("\\?", 2)[0];
                    orderParams = command.split("\\?", 2)[1];
                } else {
                    orderWithoutParams = command;
                }
                if (!TextUtils.isEmpty(orderWithoutParams)) {
                    if (orderWithoutParams.equalsIgnoreCase("requestPage")) {
                        // 새로운 페이지 출력 요청
                        if (!TextUtils.isEmpty(orderParams)) {
                            String pageType = Uri.parse(url).getQueryParameter("pageType");
                            String nextPage = Uri.parse(url).getQueryParameter("nextPage");
                            if (!TextUtils.isEmpty(pageType) && !TextUtils.isEmpty(nextPage)) {
                                // The web view loads nextPage as returned by getQueryParameter,
                                // while the listener receives the URL-decoded form. If decoding
                                // throws, loadUrl is skipped and openWebPage receives null.
                                if (pageType.equalsIgnoreCase("web")) {
                                    String finalUrl = null;
                                    try {
                                        finalUrl = URLDecoder.decode(nextPage, "utf-8");
                                        loadUrl(nextPage);
                                    } catch (Exception e) {
                                        AppLog.logDebug("수신 URL 디코딩 실패 : " + finalUrl);
                                    }
                                    listener.openWebPage(finalUrl);
                                } else if (pageType.equalsIgnoreCase("app")) {
                                    listener.openAppPage(nextPage);
                                } else {
                                    listener.showError("알 수 없는 오픈 타겟 코드 수신 : " + pageType);
                                }
                            } else {
                                listener.showError("페이지 타겟 타입 또는 파라메터 정보 코드가 없습니다.");
                            }
                        } else {
                            listener.showError("페이지 이동 파라메터값이 없습니다.");
                        }
                    } else if (orderWithoutParams.equalsIgnoreCase("session")) {
                        // 세션 제어
                        String controlOrder = Uri.parse(url).getQueryParameter("order");
                        if (!TextUtils.isEmpty(controlOrder)) {
                            listener.controlSession(controlOrder);
                        } else {
                            listener.showError("스킴 제어 파라메터가 없습니다.");
                        }
                    } else if (orderWithoutParams.equalsIgnoreCase("requestAction")) {
                        // 액션 요청
                        if (!TextUtils.isEmpty(orderParams)) {
                            String actionType = Uri.parse(url).getQueryParameter("actionType");
                            String actionParam = Uri.parse(url).getQueryParameter("param");
                            if (!TextUtils.isEmpty(actionType)) {
                                if (actionType.equalsIgnoreCase("call")) {
                                    try {
                                        if (!TextUtils.isEmpty(actionParam)) {
                                            // Spaces at the ends and hyphens are removed, so
                                            // "02-123-4567" becomes "021234567". Any other
                                            // non-digit, such as "+", makes the number be ignored
                                            // silently. ACTION_DIAL only opens the dialer with the
                                            // number filled in.
                                            String cleanedPhoneNumber = actionParam.trim().replace("-", "");
                                            if (TextUtils.isDigitsOnly(cleanedPhoneNumber)) {
                                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                                intent.setData(Uri.parse("tel:" + cleanedPhoneNumber));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            }
                                        } else {
                                            AppLog.logDebug("전화번호 파라메터가 없습니다.");
                                        }
                                    } catch (Exception e) {
                                        AppLog.logDebug("폰 번호 표준화 실패 : " + actionParam);
                                    }
                                } else {
                                    // Only "call" is acted on; any other action type is logged and
                                    // dropped.
                                    AppLog.logDebug("알 수 없는 requestAction 발생 : " + actionType);
                                }
                            } else {
                                listener.showError("액션 타입 정보가 없습니다.");
                            }
                        } else {
                            listener.showError("페이지 이동 파라메터값이 없습니다.");
                        }
                    }
                } else {
                    listener.showError("스킴 명령 코드가 없습니다.");
                }
                // Every scheme URL is consumed, even a malformed one or an unknown command; an
                // unknown command name is ignored without any message.
                return true;
            } else {
                // 일반적 url 파싱
                AppLog.logError("일반 url 수신");
                // Returning false lets the web view load ordinary URLs itself.
                return false;
            }
        } else {
            AppLog.logError("리스너가 등록되어있지 않습니다.");
            return false;
        }
    }

    private boolean isInitialHost(String url) {
        // Matches only http or https targets whose host equals initialUrl's host, ignoring case.
        // Port and path are not compared, so a target on the same host with a different path and
        // scheme still matches.
        if (TextUtils.isEmpty(initialUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri initial = Uri.parse(initialUrl);
        Uri target = Uri.parse(url);
        String targetScheme = target.getScheme();
        if (targetScheme == null || !(targetScheme.equalsIgnoreCase("http") || targetScheme.equalsIgnoreCase("https"))) {
            return false;
        }
        return initial.getHost() != null && initial.getHost().equalsIgnoreCase(target.getHost());
    }

    public void injectLoginToken() {
        // The flag is set when the injection is queued, before the script actually runs.
        tokenInjected = true;

        // 웹뷰에 토큰 주입
        Handler handler = new Handler();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // evaluateJavascript exists only from KitKat on, so older versions run the script
                // as a javascript: URL. The page must define setUserLoginToken, which receives the
                // stored token as a single-quoted string.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:setUserLoginToken('" + UserPrefs.getInstance(getContext()).getToken() + "')");
                } else {
                    webView.evaluateJavascript("javascript:setUserLoginToken('" + UserPrefs.getInstance(getContext()).getToken() + "')", null);
                }
            }
        };
        handler.post(task);
    }

    public void injectHistoryBack() {
        // 웹뷰에 뒤로가기 요청
        Handler handler = new Handler();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:setHistoryBack()");
                } else {
                    webView.evaluateJavascript("javascript:setHistoryBack()", null);
                }
            }
        };
        handler.post(task);
    }

    /**
     * These UploadCallback methods do nothing, so icon, upload and download events are ignored
     * here.
     */
    @Override
    public void onPageIconReceived(String url, Bitmap icon) {

    }

    @Override
    public void onUploadStart(String filePath) {

    }

    @Override
    public void onUploadFinished(String filePath) {

    }

    @Override
    public void onUploadError(int errorCode, String message, String filePath) {

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength, String mimeType, String fileName) {

    }

    class UcheckWebViewClient extends WebViewClient {
        private UcheckWebViewClient() {
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            AppLog.logDebug("webview http error : " + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every top-level navigation passes through handleSchemeUrl, so whether it loads
            // depends on the listener being set.
            return handleSchemeUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            AppLog.logDebug("webview error : " + error.toString());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // A dialog that cannot be cancelled lets the user choose: confirm calls proceed and
            // cancel calls cancel on the handler.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setMessage(R.string.error_in_bad_ssl);
            builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading overlay is hidden after every finished page, not only the first one.
            loadingScreen.setVisibility(View.GONE);

            // Runs on every finished page whose host matches, so the token is sent again on each
            // such navigation, not just once.
            if (injectTokenOnFinish && isInitialHost(url)) {
                injectLoginToken();
            }
        }
    }

    /**
     * Receives the commands parsed by handleSchemeUrl; showError receives its fixed messages
     * whenever a scheme link lacks required parameters.
     */
    public interface SchemeListener {
        void openWebPage(String url);

        void openAppPage(String pageName);

        void controlSession(String order);

        void showError(String errorMessage);
    }
}
