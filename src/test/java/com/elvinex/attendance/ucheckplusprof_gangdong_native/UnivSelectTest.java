/*
 * Checks the university picker reached from the login screen's menu. It covers name sorting, typed
 * filtering with a highlighted match, the empty-input toasts, and storing the chosen university.
 * openUnivSelect runs before every test: it grants permissions, passes through intro and login,
 * and waits for the four universities. rows() forces a measure and layout so that every item has a
 * child view to read. The last test passes the picker's result back to login by hand, then checks
 * the stored preferences and the URL the next screen loads.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native;

import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.follow;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.latestDialog;
import static com.elvinex.attendance.ucheckplusprof_gangdong_native.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.UnivSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import unnamed.UniversityPrefs;

/** Choosing the university from the login screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class UnivSelectTest {

    private LoginActivity login;
    private UnivSelectActivity univ;
    private RecyclerView list;

    @Before
    public void openUnivSelect() {
        AppTestSupport.giveDeviceAnId();
        // Grants the permissions the login test uses, so intro moves on to login without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchAndLoginTest.PERMISSIONS);
        login = follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), LoginActivity.class);
        // onOptionsItemSelected must report the menu item as handled.
        assertTrue(login.onOptionsItemSelected(new RoboMenuItem(R.id.univ_select_menu_item)));
        univ = follow(login, UnivSelectActivity.class);
        list = univ.findViewById(R.id.regist_univ_recycler_list);
        // The list is filled by a request, so the tests wait for its four items.
        waitFor("the university list", () -> list.getAdapter().getItemCount() == 4);
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The rows on screen: the name text views, in order. */
    private List<TextView> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays the list out in a fixed 480 by 2000 box, so children exist for every
        // item even though nothing draws the window.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<TextView> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(list.getChildAt(i).findViewById(R.id.select_univ_name_tv));
        }
        return names;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (TextView row : rows()) {
            names.add(row.getText().toString());
        }
        return names;
    }

    private void type(String s) {
        ((EditText) univ.findViewById(R.id.regist_univ_input_et)).setText(s);
    }

    @Test
    public void theListShowsTheUniversitiesSortedByName() {
        assertEquals(text(R.string.title_univ_select), univ.getActionBar().getTitle());
        assertEquals(Arrays.asList("노스필드", "사우스리버대학", "웨스트힐대학교", "이스트브룩대학교"), names());
    }

    @Test
    public void typingFiltersAndHighlights() {
        type("브룩");
        assertEquals(Arrays.asList("이스트브룩대학교"), names());
        Spanned shown = (Spanned) rows().get(0).getText();
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The typed two syllables sit at characters 3 and 4 of the matched name, so the span runs
        // from 3 up to the exclusive end 5.
        assertEquals(3, shown.getSpanStart(spans[0]));
        assertEquals(5, shown.getSpanEnd(spans[0]));
        assertEquals(univ.getResources().getColor(R.color.deepblue), spans[0].getForegroundColor());

        // The shown row is the Korean name, though the typed text matches its English name.
        type("river"); // the English name matches too
        assertEquals(Arrays.asList("사우스리버대학"), names());
        // Empty input restores all four rows.
        type("");
        assertEquals(4, names().size());
    }

    @Test
    public void theSearchButtonWithNothingTypedShowsItsToast() {
        univ.findViewById(R.id.regist_univ_btn_iv).performClick();
        // The search button with an empty field only shows a toast and leaves the list as it was.
        assertEquals(text(R.string.no_system_code), ShadowToast.getTextOfLatestToast());
        assertEquals(4, names().size());
    }

    @Test
    public void registerWithNothingSelectedShowsItsToast() {
        univ.findViewById(R.id.regist_univ_btn).performClick();
        assertEquals(text(R.string.no_univ_selected), ShadowToast.getTextOfLatestToast());
        // With no selection, register leaves the screen open.
        assertFalse(univ.isFinishing());
    }

    @Test
    public void selectingAndConfirmingStoresTheUniversityAndLoginGoesToItsHome() {
        int row = names().indexOf("웨스트힐대학교");
        // Tapping a row copies its name into the input field, and register then asks for
        // confirmation with that name.
        list.getChildAt(row).findViewById(R.id.select_univ_cell_ll).performClick();
        assertEquals("웨스트힐대학교", ((EditText) univ.findViewById(R.id.regist_univ_input_et)).getText().toString());
        univ.findViewById(R.id.regist_univ_btn).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("웨스트힐대학교(으)로 등록하시겠습니까?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(univ.isFinishing());

        // The result is handed back to login explicitly, with receiveResult, using univ's own
        // result code and intent.
        assertEquals(18, shadowOf(univ).getResultCode());
        shadowOf(login).receiveResult(univ.getIntent(), shadowOf(univ).getResultCode(), shadowOf(univ).getResultIntent());
        UniversityPrefs prefs = UniversityPrefs.getInstance(login);
        // Login stores the chosen university's code, name, contacts and home URL.
        assertEquals("WESTHILL", prefs.getUniversityCode());
        assertEquals("웨스트힐대학교", prefs.getUniversityName());
        assertEquals("02-555-0202", prefs.getUniversityContacts());
        assertEquals("https://api.attendance.example", prefs.getHomeUrl());

        ((EditText) login.findViewById(R.id.user_login_id_et)).setText("prof01");
        ((EditText) login.findViewById(R.id.user_login_pw_et)).setText("pass1234");
        login.findViewById(R.id.user_login_btn).performClick();
        FindActivity find = follow(login, FindActivity.class);
        WebView web = find.findViewById(R.id.fragment_webview);
        // Logging in makes the next screen's WebView load the stored home URL with from=app
        // appended.
        assertEquals("https://api.attendance.example?from=app", shadowOf(web).getLastLoadedUrl());
        assertEquals("WESTHILL", UniversityPrefs.getInstance(find).getUniversityCode());
    }
}
