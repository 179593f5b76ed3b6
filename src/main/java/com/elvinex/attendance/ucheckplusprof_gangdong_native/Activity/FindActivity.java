/*
 * Shows the school home page in a WebViewFragment and serves as its SchemeListener. Links raised
 * by the page come back as openAppPage, which opens a native list screen, as controlSession, which
 * handles logout, or as showError. Back is handled here instead of closing the screen: the first
 * press asks the page to go back and opens a 2-second window, and a second press inside that
 * window finishes. File-chooser results reach the fragment through onActivityResult, so the
 * fragment is created in onCreate.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.WebViewFragment;

/**
 * 학교 메인 페이지(웹)를 보여주고, 페이지의 ucheck:// 링크로 앱 화면을 연다.
 */
public class FindActivity extends BaseFragmentActivity implements WebViewFragment.SchemeListener {

    // 나가기 처리
    private final long exitDelayMillis = 2000;
    /**
     * Set by the first back press and cleared by a delayed main-thread post or by the second
     * press.
     */
    private boolean backPressedOnce = false;

    private WebViewFragment webViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a top-level screen, so it shows no up arrow.
        hideHomeButton();
        getTitleBar().setTitle(getString(R.string.title_main));

        // 페이지 로딩이 끝나면 로그인 토큰을 주입한다.
        webViewFragment = new WebViewFragment(ApiConfig.homeUrl, true);
        // The listener is attached before the fragment is added, so scheme callbacks reach this
        // activity from the first page load.
        webViewFragment.setListener(this);
        setFragment(webViewFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 웹뷰의 파일 선택 결과를 넘긴다.
        webViewFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 페이지에 뒤로가기를 요청하고, 2초 안에 두 번 누르면 종료한다.
            if (backPressedOnce == false) {
                backPressedOnce = true;
                webViewFragment.injectHistoryBack();
                Toast.makeText(getActivityContext(), getString(R.string.backkey_exit_msg), Toast.LENGTH_SHORT).show();
                // The flag clears after 2000 ms. For example, presses at 0 s and 1.5 s exit, while
                // presses at 0 s and 2.5 s each only step back in the page.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, exitDelayMillis);
            } else {
                backPressedOnce = false;
                finish();
            }
            // For the back key super is never called, so the default back handling does not run
            // from here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void openWebPage(String url) {
        // 페이지는 WebViewFragment가 이미 불러온다.
        AppLog.logDebug("웹 페이지 요청 : " + url);
    }

    @Override
    public void openAppPage(String pageName) {
        // The page name is matched without regard to case; any other name shows an error dialog
        // and opens nothing.
        Class<?> target;
        if ("myLectureList".equalsIgnoreCase(pageName)) {
            target = MyLectureListActivity.class;
        } else if ("noticeList".equalsIgnoreCase(pageName)) {
            target = NoticeListActivity.class;
        } else if ("lectureObjectionList".equalsIgnoreCase(pageName)) {
            target = LectureObjectionListActivity.class;
        } else {
            showError(getString(R.string.unknown_app_page) + " : " + pageName);
            return;
        }
        startActivity(new Intent(getActivityContext(), target));
    }

    @Override
    public void controlSession(String order) {
        // Only "logout", in any case, is accepted as an order.
        if ("logout".equalsIgnoreCase(order)) {
            // 사용자 정보 삭제 후 로그인 화면으로 이동.
            navigateToLogin();
        } else {
            showError(getString(R.string.unknown_session_order) + " : " + order);
        }
    }

    @Override
    public void showError(String errorMessage) {
        // The dialog is cancelable and leaves this screen open.
        showMessageDialog(getString(R.string.dialog_tag), errorMessage, true, false);
    }
}
