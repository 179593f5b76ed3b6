/*
 * Shows one student's profile and attendance breakdown for a lecture, and lets the user send that
 * student a push notification. The constructor inflates the layout and posts a form request to the
 * server's selectStudent endpoint. The response fills the shared studentItem, and showStudentInfo
 * then binds the photo, the text fields, the push state and six bar rows from it. The push row
 * opens a compose dialog whose send button posts a JSON message to the Firebase Cloud Messaging
 * send endpoint, addressed to the student's stored token. showLoading, hideLoading, requestQueue
 * and retryPolicy come from BaseDialog, and every exit of a request hides the loading indicator.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.StudentItem;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor builds and populates the dialog, so the caller only has to show it. The chart
 * and popup containers are made visible only once showStudentInfo has bound the data.
 */
public class UserDetailDialog extends BaseDialog {

    /**
     * Shows the circular student photo, which Glide fills through the custom target in
     * showStudentInfo.
     */
    private ImageView photoView;

    /**
     * Always set to GONE in showStudentInfo.
     */
    private LinearLayout foreignerRow;

    /**
     * A tap on this row either explains that no push token exists or opens the compose dialog;
     * which one depends on studentItem.fcmId.
     */
    private LinearLayout pushButtonRow;

    private Button dismissButton;

    /**
     * Always set to GONE in showStudentInfo, together with foreignerRow.
     */
    private TextView lowAttendanceText;

    private TextView nameText;

    private TextView numberText;

    private TextView deptText;

    private TextView deviceText;

    private TextView pushStateText;

    /**
     * Each chart category below is a group of four views: a row, a tag label, a "count (rate%)"
     * value and a bar whose pixel width is set from the rate.
     */
    public LinearLayout chartContainer;

    public LinearLayout popupContainer;

    public LinearLayout attendRow;

    public TextView attendTag;

    public TextView attendValue;

    public View attendBar;

    public LinearLayout publicAttendRow;

    public TextView publicAttendTag;

    public TextView publicAttendValue;

    public View publicAttendBar;

    public LinearLayout acceptAttendRow;

    public TextView acceptAttendTag;

    public TextView acceptAttendValue;

    public View acceptAttendBar;

    public LinearLayout lateRow;

    public TextView lateTag;

    public TextView lateValue;

    public View lateBar;

    public LinearLayout earlyRow;

    public TextView earlyTag;

    public TextView earlyValue;

    public View earlyBar;

    public LinearLayout absentRow;

    public TextView absentTag;

    public TextView absentValue;

    public View absentBar;

    /**
     * The unable row is bound but hidden on every show, and no rate is computed for it.
     */
    public LinearLayout unableRow;

    public TextView unableTag;

    public TextView unableValue;

    public View unableBar;

    /**
     * Kept apart from getContext() and used for strings, colours and display metrics.
     */
    private Context context;

    /**
     * Supplies the lecture number, week and class number sent with the student request.
     */
    private LectureItem lectureItem;

    /**
     * Starts empty and is overwritten field by field from the first element of the server's value
     * array. showStudentInfo reads it, and sendPushMessage takes its push target from its fcmId.
     */
    private StudentItem studentItem;

    /**
     * The number the dialog was opened for, sent as student_no. The photo URL uses the number the
     * server returns instead.
     */
    private String studentNo;

    /**
     * Order matters here: the title feature must be requested before onCreate calls
     * setContentView, or Android throws. studentItem must also exist before the response callback
     * writes into it.
     */
    public UserDetailDialog(Context context, String studentNo,  LectureItem lectureItem) {
        super(context);
        this.context = context;
        this.studentNo = studentNo;
        this.lectureItem = lectureItem;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.studentItem = new StudentItem();
        // The network request starts during construction, so the response can arrive before or
        // after show(). For that reason the alert paths check isShowing first.
        onCreate();
    }

    private void onCreate() {
        // The layout is inflated without a parent, so the root view's XML layout parameters are
        // not applied and the dialog window sizes the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.user_detail_dialog, null);
        setContentView(view);
        // Views are bound before the request is queued, because the response callback writes
        // straight into them.
        bindViews(view);

        requestStudentInfo();
    }

    private void bindViews(View view) {
        photoView = (ImageView) view.findViewById(R.id.user_photo_iv);
        foreignerRow = (LinearLayout) view.findViewById(R.id.user_foreigner_ll);
        pushButtonRow = (LinearLayout) view.findViewById(R.id.user_detail_push_btn_ll);
        dismissButton = (Button) view.findViewById(R.id.user_detail_dismiss_btn);
        lowAttendanceText = (TextView) view.findViewById(R.id.user_low_att_tv);
        nameText = (TextView) view.findViewById(R.id.user_detail_name_tv);
        numberText = (TextView) view.findViewById(R.id.user_detail_num_tv);
        deptText = (TextView) view.findViewById(R.id.user_detail_dept_tv);
        deviceText = (TextView) view.findViewById(R.id.user_detail_device_tv);
        pushStateText = (TextView) view.findViewById(R.id.user_detail_push_state_tv);
        chartContainer = (LinearLayout) view.findViewById(R.id.user_detail_chart_container_ll);
        popupContainer = (LinearLayout) view.findViewById(R.id.user_popup_container_ll);
        attendRow = (LinearLayout) view.findViewById(R.id.user_detail_chart_attend_row_ll);
        attendTag = (TextView) view.findViewById(R.id.user_detail_chart_attend_tag_tv);
        attendValue = (TextView) view.findViewById(R.id.user_detail_chart_value_attend_tv);
        attendBar = view.findViewById(R.id.user_detail_chart_attend_bar_v);
        publicAttendRow = (LinearLayout) view.findViewById(R.id.user_detail_chart_pub_attend_row_ll);
        publicAttendTag = (TextView) view.findViewById(R.id.user_detail_chart_pub_attend_tag_tv);
        publicAttendValue = (TextView) view.findViewById(R.id.user_detail_chart_value_pub_attend_tv);
        publicAttendBar = view.findViewById(R.id.user_detail_chart_pub_attend_bar_v);
        acceptAttendRow = (LinearLayout) view.findViewById(R.id.user_detail_chart_acp_attend_row_ll);
        acceptAttendTag = (TextView) view.findViewById(R.id.user_detail_chart_acp_attend_tag_tv);
        acceptAttendValue = (TextView) view.findViewById(R.id.user_detail_chart_value_acp_attend_tv);
        acceptAttendBar = view.findViewById(R.id.user_detail_chart_acp_attend_bar_v);
        lateRow = (LinearLayout) view.findViewById(R.id.user_detail_chart_late_row_ll);
        lateTag = (TextView) view.findViewById(R.id.user_detail_chart_late_tag_tv);
        lateValue = (TextView) view.findViewById(R.id.user_detail_chart_value_late_tv);
        lateBar = view.findViewById(R.id.user_detail_chart_late_bar_v);
        earlyRow = (LinearLayout) view.findViewById(R.id.user_detail_chart_early_row_ll);
        earlyTag = (TextView) view.findViewById(R.id.user_detail_chart_early_tag_tv);
        earlyValue = (TextView) view.findViewById(R.id.user_detail_chart_value_early_tv);
        earlyBar = view.findViewById(R.id.user_detail_chart_early_bar_v);
        absentRow = (LinearLayout) view.findViewById(R.id.user_detail_chart_absent_row_ll);
        absentTag = (TextView) view.findViewById(R.id.user_detail_chart_absent_tag_tv);
        absentValue = (TextView) view.findViewById(R.id.user_detail_chart_value_absent_tv);
        absentBar = view.findViewById(R.id.user_detail_chart_absent_bar_v);
        unableRow = (LinearLayout) view.findViewById(R.id.user_detail_chart_unable_row_ll);
        unableTag = (TextView) view.findViewById(R.id.user_detail_chart_unable_tag_tv);
        unableValue = (TextView) view.findViewById(R.id.user_detail_chart_value_unable_tv);
        unableBar = view.findViewById(R.id.user_detail_chart_unable_bar_v);
    }

    /**
     * Copies studentItem into the views and attaches the listeners. It only reads state, so
     * calling it again re-binds everything and replaces the push row's click listener.
     */
    private void showStudentInfo() {
        // The photo is requested from the server image path plus the returned student number. The
        // emptyuser placeholder shows while it loads.
        Glide.with(getContext())
                .asBitmap()
                .load(ApiConfig.homeUrl + "/api/pro/image/" + studentItem.studentNo)
                .centerCrop()
                .placeholder(getContext().getDrawable(R.drawable.emptyuser))
                .into(new BitmapImageViewTarget(photoView) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                        bitmapDrawable.setCircular(true);
                        photoView.setImageDrawable(bitmapDrawable);
                    }
                });

        foreignerRow.setVisibility(View.GONE);
        lowAttendanceText.setVisibility(View.GONE);

        nameText.setText(studentItem.studentName);
        // The number appears in parentheses after the name, for example " (1234)".
        numberText.setText(AppUtils.concatStrings(" (", studentItem.studentNo, ")"));

        // Android's optString returns a JSON null as the text "null", so both empty and "null"
        // count as missing. The department then shows blank, while the device below falls back to
        // the unknown tag.
        if (TextUtils.isEmpty(studentItem.deptName) || studentItem.deptName.equalsIgnoreCase("null")) {
            deptText.setText("");
        } else {
            deptText.setText(studentItem.deptName);
        }

        if (TextUtils.isEmpty(studentItem.studentDevice) || studentItem.studentDevice.equalsIgnoreCase("null")) {
            deviceText.setText(context.getString(R.string.tag_unknown));
        } else {
            deviceText.setText(studentItem.studentDevice);
        }

        // A missing token makes the push row open a simple explanatory alert, shown in dark red;
        // with a token present it opens showSendPushDialog, shown in dark blue.
        if (TextUtils.isEmpty(studentItem.fcmId) || studentItem.fcmId.equalsIgnoreCase("null")) {
            pushStateText.setText(context.getString(R.string.tag_send_push_unavailable));
            pushStateText.setTextColor(context.getResources().getColor(R.color.darkred));
            pushButtonRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(context.getString(R.string.dialog_tag))
                            .setMessage(context.getString(R.string.no_fcm_token))
                            .setPositiveButton(getContext().getText(R.string.ok), null).show();
                }
            });
        } else {
            pushStateText.setText(context.getString(R.string.tag_send_push_available));
            pushStateText.setTextColor(context.getResources().getColor(R.color.darkblue));
            pushButtonRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSendPushDialog();
                }
            });
        }

        // Closing the dialog is only wired up once data has been bound.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        chartContainer.setVisibility(View.VISIBLE);

        // Every rate is a percentage of countAll, and the divisor falls back to 1 when countAll is
        // not positive, so nothing divides by zero. Counts that are not positive keep a rate of 0.
        // For example, countAttend 12 of countAll 15 gives 100 × 12 / 15 = 80.0.
        float rate_attend = 0f;
        if (studentItem.countAttend > 0) {
            rate_attend = 100f * studentItem.countAttend / (studentItem.countAll > 0 ? studentItem.countAll : 1);
        }

        float rate_public_attend = 0f;
        if (studentItem.countPublicAttend > 0) {
            rate_public_attend = 100f * studentItem.countPublicAttend / (studentItem.countAll > 0 ? studentItem.countAll : 1);
        }

        float rate_accept_attend = 0f;
        if (studentItem.countAcceptAttend > 0) {
            rate_accept_attend = 100f * studentItem.countAcceptAttend / (studentItem.countAll > 0 ? studentItem.countAll : 1);
        }

        float rate_late = 0f;
        if (studentItem.countLate > 0) {
            rate_late = 100f * studentItem.countLate / (studentItem.countAll > 0 ? studentItem.countAll : 1);
        }

        float rate_early = 0f;
        if (studentItem.countEarly > 0) {
            rate_early = 100f * studentItem.countEarly / (studentItem.countAll > 0 ? studentItem.countAll : 1);
        }

        float rate_absent = 0f;
        if (studentItem.countAbsent > 0) {
            rate_absent = 100f * studentItem.countAbsent / (studentItem.countAll > 0 ? studentItem.countAll : 1);
        }

        // Keeps at most one fractional digit and drops a trailing zero: 80.0 prints as "80", and 2
        // of 3 (66.666…) prints as "66.7".
        DecimalFormat df = new DecimalFormat("#.#");

        // full bar width (70dp) corresponds to 100%
        int fullBarWidthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
        attendRow.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = attendBar.getLayoutParams();
        // The width is fullBarWidthPx scaled by the rate and truncated to int. At a density of
        // 2.0, 70dp is 140px, so an 80% rate gives 112px. A zero rate is given 1 pixel rather than
        // 0.
        params.width = rate_attend == 0f ? 1 : (int)(fullBarWidthPx * rate_attend / 100);
        attendBar.setLayoutParams(params);
        attendTag.setText(context.getString(R.string.chart_common_attend));
        // The value reads count then formatted rate, for example "12 (80%)".
        attendValue.setText(String.valueOf(studentItem.countAttend) + " (" + df.format(rate_attend) + "%)");

        // The public, accept, late, early and absent rows repeat the same width and text pattern,
        // each with its own count and rate.
        publicAttendRow.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params_public = publicAttendBar.getLayoutParams();
        params_public.width = rate_public_attend == 0f ? 1 : (int)(fullBarWidthPx * rate_public_attend / 100);
        publicAttendBar.setLayoutParams(params_public);
        publicAttendTag.setText(context.getString(R.string.chart_public_attend));
        publicAttendValue.setText(String.valueOf(studentItem.countPublicAttend) + " (" + df.format(rate_public_attend) + "%)");

        acceptAttendRow.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params_accept = acceptAttendBar.getLayoutParams();
        params_accept.width = rate_accept_attend == 0f ? 1 : (int)(fullBarWidthPx * rate_accept_attend / 100);
        acceptAttendBar.setLayoutParams(params_accept);
        acceptAttendTag.setText(context.getString(R.string.chart_accept_attend));
        acceptAttendValue.setText(String.valueOf(studentItem.countAcceptAttend) + " (" + df.format(rate_accept_attend) + "%)");

        lateRow.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params_late = lateBar.getLayoutParams();
        params_late.width = rate_late == 0f ? 1 : (int)(fullBarWidthPx * rate_late / 100);
        lateBar.setLayoutParams(params_late);
        lateTag.setText(context.getString(R.string.chart_late));
        lateValue.setText(String.valueOf(studentItem.countLate) + " (" + df.format(rate_late) + "%)");

        earlyRow.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params_early = earlyBar.getLayoutParams();
        params_early.width = rate_early == 0f ? 1 : (int)(fullBarWidthPx * rate_early / 100);
        earlyBar.setLayoutParams(params_early);
        earlyTag.setText(context.getString(R.string.chart_early));
        earlyValue.setText(String.valueOf(studentItem.countEarly) + " (" + df.format(rate_early) + "%)");

        absentRow.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params_absent = absentBar.getLayoutParams();
        params_absent.width = rate_absent == 0f ? 1 : (int)(fullBarWidthPx * rate_absent / 100);
        absentBar.setLayoutParams(params_absent);
        absentTag.setText(context.getString(R.string.chart_absent));
        absentValue.setText(String.valueOf(studentItem.countAbsent) + " (" + df.format(rate_absent) + "%)");

        unableRow.setVisibility(View.GONE);
        // The popup container is revealed last, after every view has been filled.
        popupContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new compose dialog on each tap. The EditText and the counter belong to the freshly
     * inflated send_push_dialog view, and the anonymous listeners capture them as effectively
     * final locals.
     */
    private void showSendPushDialog() {
        AlertDialog.Builder sendPushDialog = new AlertDialog.Builder(getContext());
        sendPushDialog.setTitle(context.getString(R.string.tag_send_push_msg));
        sendPushDialog.setIcon(R.drawable.mailicon);
        View sendPushView = LayoutInflater.from(getContext()).inflate(R.layout.send_push_dialog, null);
        EditText contentsText = (EditText)sendPushView.findViewById(R.id.send_push_contents_et);
        TextView lengthCounter = (TextView)sendPushView.findViewById(R.id.send_push_length_counter_tv);
        // Only afterTextChanged does work; the other two callbacks exist because the interface
        // requires them.
        contentsText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 200, for example "[37 / 200]". In this code the
                // 200 appears only in the displayed text.
                lengthCounter.setText(AppUtils.concatStrings("[", String.valueOf(editable.length()), " / 200]"));
            }
        });
        sendPushDialog.setView(sendPushView);
        sendPushDialog.setPositiveButton(R.string.tag_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // An empty message is refused with a toast. Otherwise the notification title is
                // the professor label, a space and the user name saved in UserPrefs.
                if (contentsText.getText().length() > 0) {
                    String title = AppUtils.concatStrings(context.getString(R.string.professor), " ", UserPrefs.getInstance(getContext()).getUserName());
                    sendPushMessage(title, contentsText.getText().toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), context.getString(R.string.msg_not_entered_push_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel just closes the compose dialog, and nothing is sent.
        sendPushDialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        sendPushDialog.show();
    }

    /**
     * Sends one notification to studentItem.fcmId. A loading indicator is shown first, and each
     * exit hides it: a response, a transport error, or an exception while building the payload.
     */
    private void sendPushMessage(String title, String message) {
        AppLog.logDebug("request - requestSendPushMessage");
        showLoading(context.getString(R.string.msg_send_push_message));
        String baseUrl = "https://fcm.googleapis.com/fcm/send";

        // The analytics event is recorded before the payload is built, so it is logged even if
        // building fails.
        AnalyticsTracker.trackEvent(baseUrl, "requestSendPushMessage");

        // In the payload, "to" holds the device token and content_available is true. The
        // notification object carries the title, body, icon name, default sound and a fixed tag.
        JSONObject data = new JSONObject();
        try {
            data.put("to", studentItem.fcmId);
            data.put("content_available", true);
            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", message);
            notification.put("icon", "ucheck_plus_notification");
            notification.put("sound", "default");
            notification.put("tag", "tag");
            data.put("notification", notification);

            AppLog.logDebug(data.toString());
            // Method 1 is Volley's POST, and the JSONObject is sent as the request body.
            JsonObjectRequest request = new JsonObjectRequest(1, baseUrl, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideLoading();
                    try {
                        int success = response.getInt("success");
                        int failed = response.getInt("failure");
                        JSONArray results = response.optJSONArray("results");

                        // The send counts as failed only when nothing succeeded and at least one
                        // delivery failed; the results array text is then appended to the failure
                        // toast. Mixed outcomes are reported as sent.
                        if (success <= 0 && failed > 0) {
                            Toast.makeText(getContext(),
                                    AppUtils.concatStrings(
                                            context.getString(R.string.msg_failed_to_send_push_message), " : ", results.toString()
                                    ),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), context.getString(R.string.msg_push_message_sent), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        AppLog.logDebug("푸시 전송 결과값 파싱 실패");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    AlertDialog.Builder failedDialog = new AlertDialog.Builder(getContext());
                    failedDialog.setTitle(getContext().getString(R.string.dialog_tag))
                            .setMessage(getContext().getString(R.string.network_error))
                            .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // The follow-up alert appears only while this dialog is still on screen.
                    if (isShowing()) {
                        failedDialog.show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Authorization uses the key= scheme with a fixed key string, and Content-Type
                    // declares UTF-8 JSON, matching the JSON body.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", AppUtils.concatStrings("key=", "YOUR_FCM_SERVER_KEY"));
                    headers.put("Content-Type", "application/json;charset=UTF-8");
                    return headers;
                }
            };
            // Uses the dialog's shared retry policy and queue. Volley runs the request
            // asynchronously and delivers the callbacks on the main thread.
            request.setRetryPolicy(retryPolicy);
            requestQueue.add(request);
        } catch (Exception e) {
            AppLog.logDebug("push error : " + e.getMessage());
            hideLoading();
        }
    }

    /**
     * Each call issues a new POST, and a successful result re-binds every view through
     * showStudentInfo.
     */
    public void requestStudentInfo() {
        AppLog.logDebug("request - requestSelectStudentForUser");
        showLoading(context.getString(R.string.msg_select_student_list));
        final String url = ApiConfig.homeUrl + "/api/pro/selectStudent.do";
        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSelectStudentForUser");
        StringRequest postRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // A result of 1 carries data and a result of 0 carries an error code. Any
                    // other value matches no case, so only the finally block runs.
                    switch (root.optInt("result")) {
                        case 1:
                            JSONArray studentArray = root.getJSONArray("value");
                            if (studentArray == null) {
                                Toast.makeText(getContext(), context.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                dismiss();
                                break;
                            } else {
                                // Only the first element is read, and an empty array leaves
                                // studentItem as constructed but still calls showStudentInfo. Keys
                                // read with getString or getInt are required: a missing one throws
                                // midway, leaves earlier fields already written, and lands in the
                                // catch's network-error alert without showing the data.
                                if (studentArray.length() > 0) {
                                    studentItem.checkState = 0;
                                    studentItem.studentNo = studentArray.getJSONObject(0).getString("student_no");
                                    studentItem.studentName = studentArray.getJSONObject(0).getString("student_nm");
                                    studentItem.studentPhoto = studentArray.getJSONObject(0).optString("student_photo");
                                    studentItem.studentDevice = studentArray.getJSONObject(0).optString("student_device");
                                    studentItem.fcmId = studentArray.getJSONObject(0).optString("student_fcm_id");
                                    studentItem.deptName = studentArray.getJSONObject(0).optString("dept_nm");
                                    studentItem.statusType = studentArray.getJSONObject(0).optString("status_type");
                                    studentItem.attendStateCode = studentArray.getJSONObject(0).optString("attend_state_cd");
                                    studentItem.timeAttend = studentArray.getJSONObject(0).optString("time_attend");
                                    studentItem.timeMiddle = studentArray.getJSONObject(0).optString("time_middle");
                                    studentItem.timeLeave = studentArray.getJSONObject(0).optString("time_leave");
                                    studentItem.countAll = studentArray.getJSONObject(0).getInt("stud_cnt_all");
                                    studentItem.countAttend = studentArray.getJSONObject(0).getInt("stud_cnt_attend");
                                    studentItem.countPublicAttend = studentArray.getJSONObject(0).getInt("stud_cnt_pub_attend");
                                    studentItem.countAcceptAttend = studentArray.getJSONObject(0).getInt("stud_cnt_acp_attend");
                                    studentItem.countLate = studentArray.getJSONObject(0).getInt("stud_cnt_late");
                                    studentItem.countEarly = studentArray.getJSONObject(0).getInt("stud_cnt_early");
                                    studentItem.countAbsent = studentArray.getJSONObject(0).getInt("stud_cnt_absent");
                                    studentItem.countNo = studentArray.getJSONObject(0).getInt("stud_cnt_no");
                                }

                                showStudentInfo();
                            }
                            break;

                        case 0:
                            // The error code is translated into a message for the alert. When no
                            // code is present, a no-data toast is shown instead.
                            final String resultCode = root.optString("result_msg_cd");
                            if (!TextUtils.isEmpty(resultCode)) {
                                final String resultMessage = AttendanceText.translateApiError(resultCode, getContext());
                                final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                                alert.setTitle(context.getString(R.string.dialog_tag));
                                alert.setMessage(resultMessage);
                                alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only an invalid-token code closes this dialog, and only
                                        // after the user confirms the alert.
                                        if (resultCode.equalsIgnoreCase("error.api.tokeninvalid")) {
                                            Toast.makeText(getContext(), context.getString(R.string.error_api_tokeninvalid), Toast.LENGTH_SHORT).show();
                                            dismiss();
                                        }
                                    }
                                });
                                if (isShowing()) {
                                    alert.show();
                                }
                            } else {
                                Toast.makeText(getContext(), context.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (Exception e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setTitle(context.getString(R.string.dialog_tag))
                            .setMessage(context.getString(R.string.network_error))
                            .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    if (isShowing()) {
                        alert.show();
                    }
                } finally {
                    // The finally block hides the loading indicator for every outcome, including
                    // unmatched result values and the catch path.
                    hideLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport-level failure: it logs the message, hides the loading indicator
                // itself, and alerts only if the dialog is still showing.
                AppLog.logDebug("error : " + error.getMessage());
                hideLoading();
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(context.getString(R.string.dialog_tag))
                        .setMessage(context.getString(R.string.network_error))
                        .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                if (isShowing()) {
                    alert.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this to build the form body. It sends the encrypted token, the
                // current date from AppUtils as hmac, the lecture number, week and class from
                // lectureItem, the student number passed to the constructor, and the app's
                // language code.
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("lecture_no", String.valueOf(lectureItem.lectureNo));
                params.put("lecture_week", String.valueOf(lectureItem.lectureWeek));
                params.put("class_no", String.valueOf(lectureItem.classNo));
                params.put("student_no", String.valueOf(studentNo));
                params.put("locale", AppUtils.getLanguageCode(getContext()));
                return params;
            }

            // Delegates to Volley's default and adds no headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        postRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(postRequest);
    }
}
