/*
 * Shows a login form, stores a fixed university profile as soon as the views are bound, and posts
 * encrypted credentials to the getToken endpoint when the button is pressed. bindViews calls
 * setDefaultUniversity, which writes the profile both to UniversityPrefs and to static ApiConfig
 * fields, so ApiConfig.homeUrl is already set before any click reaches attemptLogin. attemptLogin
 * runs the empty-field checks and then requestToken, which queues a Volley request. The id and
 * password are read, trimmed and encrypted only when Volley asks for the body through getParams. A
 * successful reply stores the token and user fields in UserPrefs, starts FindActivity and finishes
 * the current activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.UnivListItem;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 로그인 Fragment
 */
public class LoginFragment extends BaseFragment {

    private Button loginButton;

    /**
     * Both fields are read twice: untrimmed by the empty checks in attemptLogin, and trimmed in
     * getParams when the body is built.
     */
    private EditText idInput;
    private EditText pwInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the view is not attached here; the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.login_fragment, null);

        bindViews(view);

        return view;
    }

    /**
     * Finds the three form widgets, wires the button to attemptLogin, then stores the default
     * university, so the ApiConfig values that attemptLogin checks are in place before the view is
     * returned.
     */
    private void bindViews(View view) {
        idInput = (EditText) view.findViewById(R.id.user_login_id_et);
        pwInput = (EditText) view.findViewById(R.id.user_login_pw_et);

        loginButton = (Button) view.findViewById(R.id.user_login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        setDefaultUniversity();
    }

    /**
     * Builds one fixed university entry in code and hands it to saveUniversity, replacing any
     * university stored earlier.
     */
    private void setDefaultUniversity() {
        UnivListItem universityInfo = new UnivListItem();
        universityInfo.universityId = 1;
        universityInfo.universityCode = "NORTHFIELD";
        universityInfo.universityName = "노스필드";
        universityInfo.universityEName = "NORTHFIELD COLLEGE";
        universityInfo.universityUrl =
                "https://attendance.example/sac";
        universityInfo.mobileOpenYn = "N";
        universityInfo.universityContacts = "";
        universityInfo.homeUrl =
                "https://attendance.example";
        universityInfo.useKakaoContactsYn = "Y";
        universityInfo.useKakaoContactsUrl =
                "http://pf.kakao.com/_channel";
        universityInfo.fingerprintUseYn = "N";
        universityInfo.authcodeUseYn = "N";
        // The logo URL is built from universityUrl, so it becomes that URL followed by
        // /sacApp/images/icon.png, and changing universityUrl moves the logo with it.
        universityInfo.logoUrl =
                universityInfo.universityUrl + "/sacApp/images/icon.png";

        saveUniversity(universityInfo);
    }

    /**
     * local과 메모리에 선택한 대학정보 저장하는 메서드
     *
     * @param universityDetailItem : 선택한 대학 정보
     */
    public void saveUniversity(UnivListItem universityDetailItem) {
        AppLog.logDebug("사용자가 선택한 대학 정보를 로컬과 메모리에 업데이트한다, 선택 대학 url : " + universityDetailItem.universityUrl);
        UniversityPrefs universityPrefs = UniversityPrefs.getInstance(getContext());
        // Clearing first means no field from a previously saved university can survive when the
        // setters below write the new profile.
        universityPrefs.clear();
        universityPrefs.setUniversityCode(universityDetailItem.universityCode);
        universityPrefs.setUniversityName(universityDetailItem.universityName);
        universityPrefs.setUniversityEName(universityDetailItem.universityEName);
        universityPrefs.setUniversityUrl(universityDetailItem.universityUrl);
        universityPrefs.setMobileOpenYn(universityDetailItem.mobileOpenYn);
        universityPrefs.setUniversityContacts(universityDetailItem.universityContacts);
        universityPrefs.setHomeUrl(universityDetailItem.homeUrl);
        universityPrefs.setUseKakaoContactsYN(universityDetailItem.useKakaoContactsYn);
        universityPrefs.setUseKakaoContactsUrl(universityDetailItem.useKakaoContactsUrl);
        universityPrefs.setFingerprintUseYN(universityDetailItem.fingerprintUseYn);
        universityPrefs.setAuthcodeUseYN(universityDetailItem.authcodeUseYn);
        universityPrefs.setLogoUrl(universityDetailItem.logoUrl);

        //메모리에 저장
        ApiConfig.universityUrl = universityDetailItem.universityUrl;
        // Seven values go into ApiConfig; universityCode, universityEName, mobileOpenYn and the
        // two Yn flags for contacts and auth code are kept only in the preferences.
        ApiConfig.kakaoContactsUrl = universityDetailItem.useKakaoContactsUrl;
        ApiConfig.homeUrl = universityDetailItem.homeUrl;
        ApiConfig.logoUrl = universityDetailItem.logoUrl;
        ApiConfig.universityContacts = universityDetailItem.universityContacts;
        ApiConfig.fingerprintUseYn = universityDetailItem.fingerprintUseYn;
        ApiConfig.universityName = universityDetailItem.universityName;
        // The name is read back from the preferences, not from the item, so the log shows what was
        // actually stored.
        AppLog.logDebug("setUpdateSelectedUniv : " + universityPrefs.getUniversityName());

    }

    /**
     * Stops at the first failing check (home URL, then id, then password) with one toast. The
     * checks use raw text, while getParams trims it, so a field holding only spaces passes here
     * and is then encrypted as an empty string.
     */
    private void attemptLogin() {
        if (TextUtils.isEmpty(ApiConfig.homeUrl)) {
            Toast.makeText(getContext(), getString(R.string.select_university_first_msg),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(idInput.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.id_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwInput.getText().toString())) {
            Toast.makeText(getContext(),
                    getString(R.string.pw_warning),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 토큰 갖고 오기
        requestToken();
    }

    /**
     * Shows the progress dialog before queuing a POST. The success listener hides it in its
     * finally block, and the error listener hides it before its own dialog.
     */
    private void requestToken() {

        AppLog.logDebug("request - requestGetToken : " + ApiConfig.homeUrl + "/api/pro/getToken.do");
        showProgress(getString(R.string.msg_login_now));
        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestGetToken");

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when "result" is missing, so such a reply takes the 0
                    // branch. There, a missing result_msg_cd ends in the no-data toast. Any other
                    // number falls to default, and only the progress is hidden, with no message.
                    switch (jsonObject.optInt("result")) {
                        case 1:
                            JSONObject value = jsonObject.optJSONObject("value");
                            // A success reply without a value object shows the no-data toast and
                            // stays on this screen.
                            if (value != null) {

                                UserPrefs userPrefs = UserPrefs.getInstance(getContext());
                                // optString gives an empty string for a missing key, so absent
                                // fields are saved as empty strings, not null.
                                userPrefs.setToken(value.optString("token"));
                                userPrefs.setUserNo(value.optString("user_no"));
                                userPrefs.setUserName(value.optString("user_nm"));

                                Intent intent = new Intent(getContext(), FindActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing FindActivity in the
                                // task and removes any activities above it. The current activity
                                // is then finished so Back does not return to the login form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                getActivity().overridePendingTransition(
                                        R.anim.fade, R.anim.hold);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.no_data),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 0:
                            final String resultMsgCd;
                            resultMsgCd = jsonObject.optString("result_msg_cd");
                            if (!TextUtils.isEmpty(resultMsgCd)) {
                                // AttendanceText turns the code into the dialog text. Only
                                // error.api.tokeninvalid does more than close the dialog: pressing
                                // OK then calls navigateToLogin.
                                String alertMsg = AttendanceText.translateApiError(resultMsgCd, getContext());
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(R.string.dialog_tag))
                                        .setMessage(alertMsg)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (resultMsgCd.equalsIgnoreCase("error.api.tokeninvalid")) {
                                                    navigateToLogin();
                                                }
                                            }
                                        });

                                // The dialog is skipped if the activity is already finishing, so a
                                // reply that arrives after the screen is closed does not try to
                                // open it.
                                if (!getActivity().isFinishing()) {
                                    builder.show();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.no_data),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling the reply, such as a JSONException
                    // for a non-JSON body, leads to the generic network-error dialog. The finally
                    // block still hides the progress.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.dialog_tag))
                            .setMessage(getString(R.string.network_error))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    if (!getActivity().isFinishing()) {
                        builder.show();
                    }
                } finally {
                    hideProgress();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for transport and HTTP errors. The success listener's finally
                // block does not run on this path, so the progress is hidden here.
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.dialog_tag))
                        .setMessage(getString(R.string.network_error))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                if (!getActivity().isFinishing()) {
                    builder.show();
                }
            }
        };

        // Method 1 is Volley's POST, so the map from getParams is sent as a form body to homeUrl
        // plus /api/pro/getToken.do.
        StringRequest strReq = new StringRequest(1,
                ApiConfig.homeUrl + "/api/pro/getToken.do", listener,
                errorListener) {

            // Volley calls this when it builds the request body after the request is queued, so
            // the text fields are read at send time, not at click time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String eid = idInput.getText().toString().trim();
                String epw = pwInput.getText().toString().trim();

                // 아이디와 비밀번호는 암호화한 뒤 hex 문자열로 보낸다
                Key key = CipherUtil.deriveKey(AppUtils.getSeoulDateTime());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // If encryption fails, encryptedId stays null, and that null is what goes into the
                // "id" entry below.
                boolean ok = CipherUtil.encryptToStream(key, new String(CryptoKeyStore.getInstance().getKey(), Charset.forName("UTF-8")), eid.getBytes(Charset.forName("UTF-8")), bos);
                String encryptedId = null;
                if (ok) {
                    // base16 writes each output byte as two uppercase hex characters, so 16 bytes
                    // become a 32-character string.
                    encryptedId = BaseEncoding.base16().encode(bos.toByteArray());
                }
                try {
                    bos.close();
                } catch (Exception ignore) {
                }

                // A fresh stream is needed because the old one still holds the id ciphertext,
                // which would otherwise be prepended to the password output.
                bos = new ByteArrayOutputStream();
                String encryptedPw = null;
                ok = CipherUtil.encryptToStream(key, new String(CryptoKeyStore.getInstance().getKey(), Charset.forName("UTF-8")), epw.getBytes(Charset.forName("UTF-8")), bos);

                if (ok) {
                    encryptedPw = BaseEncoding.base16().encode(bos.toByteArray());
                }
                try {
                    bos.close();
                } catch (Exception ignore) {
                }

                params.put("id", encryptedId);
                // Like the id, pwd holds null when the second encryptToStream call returns false.
                params.put("pwd", encryptedPw);

                // maddr is the Android id stored in SettingPrefs, and hmac is filled with
                // AppUtils.getCurrentDate(); both are sent as plain values beside the encrypted
                // fields.
                params.put("maddr", SettingPrefs.getInstance(getContext()).getAndroidId());
                params.put("hmac", AppUtils.getCurrentDate());

                params.put("mobile_os", Build.VERSION.RELEASE);
                params.put("mobile_model", Build.MODEL);
                // The version is the fixed number 13, sent as the string "13".
                params.put("app_version", String.valueOf(13));
                params.put("locale", AppUtils.getLanguageCode(getContext()));

                return params;
            }

            // Returns the default headers unchanged, so no extra headers are added.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        // retryPolicy, requestTag and requestQueue are inherited. The tag lets queued requests be
        // cancelled together by tag.
        strReq.setRetryPolicy(retryPolicy);
        strReq.setTag(requestTag);
        requestQueue.add(strReq);
    }
}
