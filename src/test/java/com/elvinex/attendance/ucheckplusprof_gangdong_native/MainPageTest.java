package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureObjectionListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.NoticeListActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.UserPrefs;

/**
 * The main page opens with the login token, and its ucheck:// links (read from the
 * page the stand-in serves) drive the app as the page would. Robolectric's WebView loads nothing,
 * so the links go through the fragment's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    private FindActivity find;
    private WebView webView;
    /**
     * Keyed by link text in page order; the values are the hrefs with HTML entities decoded.
     */
    private Map<String, String> links = new LinkedHashMap<>();

    @Before
    public void openMainPage() throws Exception {
        AppTestSupport.giveDeviceAnId();
        find = LaunchAndLoginTest.login("prof01", "pass1234");
        webView = find.findViewById(R.id.fragment_webview);
        // The last loaded URL must be readable from the JVM running the tests; a failed read fails
        // the setup and so every test.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Captures the href and the text up to the next tag. Only anchors whose href is
            // followed directly by ">" match.
            Matcher m = Pattern.compile("href=\"(ucheck://[^\"]+)\">([^<]+)<").matcher(page);
            while (m.find()) {
                // Html.fromHtml turns entities such as &amp; in the href back into &, so the URLs
                // compare equal to the literal prefixes used by link.
                links.put(m.group(2), Html.fromHtml(m.group(1), 0).toString());
            }
        }
    }

    private boolean open(String url) {
        ShadowWebView shadow = shadowOf(webView);
        // Returns whether the client consumed the URL, and idles afterwards so any started screen
        // or dialog already exists.
        boolean handled = shadow.getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * Returns the first URL, in page order, that starts with the prefix. A missing link fails with
     * the whole map in the message.
     */
    private String link(String prefix) {
        for (String url : links.values()) {
            if (url.startsWith(prefix)) {
                return url;
            }
        }
        throw new AssertionError("no link " + prefix + " on the page: " + links);
    }

    @Test
    public void theMainPageOpensWithTheTokenInjected() {
        assertEquals("https://attendance.example?from=app", shadowOf(webView).getLastLoadedUrl());
        // onPageFinished is called by hand because nothing loads; the token call is evaluated only
        // after it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setUserLoginToken('" + UserPrefs.getInstance(find).getToken() + "')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void eachAppPageLinkOpensItsScreen() {
        assertTrue(open(link("ucheck://requestPage?pageType=app&nextPage=myLectureList")));
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // the link just opened.
        assertEquals(MyLectureListActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        open(link("ucheck://requestPage?pageType=app&nextPage=noticeList"));
        assertEquals(NoticeListActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        open(link("ucheck://requestPage?pageType=app&nextPage=lectureObjectionList"));
        assertEquals(LectureObjectionListActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        // A URL outside the ucheck scheme returns false, leaving it to the WebView.
        assertTrue(!open("https://attendance.example/other.html"));
    }

    @Test
    public void aCallLinkDials() {
        open(link("ucheck://requestAction?actionType=call"));
        Intent dial = shadowOf(find).getNextStartedActivity();
        // The call link uses ACTION_DIAL, which opens the dialer with the number filled in rather
        // than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025550100", dial.getDataString());
    }

    @Test
    public void logoutReturnsToLogin() {
        open(link("ucheck://session?order=logout"));
        follow(find, LoginActivity.class);
        assertTrue(find.isFinishing());
        // Logout also clears the stored token.
        assertEquals(null, UserPrefs.getInstance(find).getToken());
    }

    @Test
    public void aBadLinkShowsItsError() {
        open("ucheck://requestPage?pageType=app&nextPage=nowhere");
        AlertDialog dialog = (AlertDialog) latestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message joins the unknown page text and the nextPage value with " : ".
        assertEquals(find.getString(R.string.unknown_app_page) + " : nowhere", message);
        dialog.dismiss();

        open("ucheck://requestPage?pageType=tv&nextPage=x");
        message = ((TextView) ((AlertDialog) latestDialog()).findViewById(android.R.id.message)).getText().toString();
        // An unknown pageType gets a dialog that names the type.
        assertTrue(message, message.contains("tv"));
    }
}
