/*
 * Shows one student's per-week attendance for a lecture and lets the professor change a week's
 * state. onCreate reads STUDENT_NO and LECTURE_DATA, binds attendItems to the RecyclerView through
 * AttendAdapter, and calls loadAttendList. loadAttendList POSTs selectStudentAttendList.do and
 * fills the shared list. A row tap goes through changeAttend, which refuses some state codes, then
 * a choice dialog, then requestUpdateAttend, which POSTs updateAttend.do and on success edits that
 * row in place. Back, from the key or from the on-screen navigator, always reopens
 * LectureStudentListActivity with the same lecture instead of popping.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.AttendResultItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.ApiConfig;
import unnamed.ApiRequest;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.AttendAdapter;
import unnamed.UserPrefs;

/**
 * 한 학생의 강의 주차별 출석 현황. 학생 목록에서 행을 누르면 열린다 (STUDENT_NO, LECTURE_DATA).
 */
public class StudentDetailAttendListActivity extends BaseFragmentActivity {

    /**
     * Shown in place of the list when the response had no rows.
     */
    private TextView emptyView; // 빈 목록 메시지
    private RecyclerView attendRecyclerView; // 주차별 출석 리스트
    private AttendAdapter attendAdapter;
    /**
     * The same instance is handed to AttendAdapter, so it must be changed in place with clear and
     * add and never reassigned, or the adapter keeps the old list.
     */
    private ArrayList<RootItem> attendItems = new ArrayList<>();

    /**
     * Read from the STUDENT_NO extra and sent unchanged in both requests.
     */
    private String studentNo; // 학번
    /**
     * onCreate reads lecture.title directly, so callers must always pass LECTURE_DATA.
     */
    private LectureItem lecture; // 강의 정보 (학생 목록에서 고른 주차 포함)


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the base layout; the title bar must exist, because getTitleBar() is
        // dereferenced on the next line.
        setContentView(R.layout.student_detail_attend_list);
        getTitleBar().setTitle(getString(R.string.title_student_detail_attend_list));

        studentNo = getIntent().getStringExtra("STUDENT_NO");
        lecture = getIntent().getParcelableExtra("LECTURE_DATA");

        // 백버튼: 강의 학생 목록으로
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToStudentList();
            }
        };
        // The navigator row and its button share one listener, so a tap on either goes back the
        // same way.
        findViewById(R.id.student_detail_back_navigator_back_ll).setOnClickListener(backListener);
        findViewById(R.id.student_detail_back_navigator_back_btn).setOnClickListener(backListener);
        ((TextView) findViewById(R.id.student_detail_back_navigator_back_tv)).setText(
                AppUtils.concatStrings(lecture.title, " (", getString(R.string.title_lecture_student_list), ")"));
        ((TextView) findViewById(R.id.student_detail_student_no_tv)).setText(
                AppUtils.concatStrings(getString(R.string.tag_student_no), " ", studentNo));

        emptyView = (TextView) findViewById(R.id.student_detail_empty_tv);
        attendRecyclerView = (RecyclerView) findViewById(R.id.student_detail_attend_list_rv);
        attendAdapter = new AttendAdapter(attendItems, this);
        attendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        attendRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        attendRecyclerView.setAdapter(attendAdapter);
        // A row tap and a state tap lead to the same check; position and viewType are not used.
        attendAdapter.setListener(new AttendAdapter.AttendClickListener() {
            @Override
            public void onItemClick(int position, int viewType, RootItem itemObj) {
                changeAttend(itemObj);
            }

            @Override
            public void onStateClick(int position, RootItem itemObj) {
                changeAttend(itemObj);
            }
        });

        // Loading starts only after the adapter is attached, so showList's notify reaches a bound
        // view.
        loadAttendList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateToStudentList();
            // Returning true without calling super means the default pop does not also run;
            // navigateToStudentList finishes this screen itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The spinner is closed before the window goes away; a request still in flight that later
        // calls hideProgress then finds null and does nothing.
        hideProgress();
        super.onDestroy();
    }

    // 강의 학생 목록으로 돌아감
    private void navigateToStudentList() {
        Intent intent = new Intent(this, LectureStudentListActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to the student list already in the task instead of
        // stacking another; the lecture goes back under the same LECTURE_DATA key this screen
        // received.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LECTURE_DATA", lecture);
        startActivity(intent);
        finish();
    }

    // 학생 목록의 출석 클릭과 같은 조건으로 출석 상태 변경
    private void changeAttend(RootItem itemObj) {
        // The adapter's items are RootItem; only AttendResultItem rows can be edited, and any
        // other row is ignored.
        if (!(itemObj instanceof AttendResultItem)) {
            return;
        }
        final AttendResultItem item = (AttendResultItem) itemObj;

        // optString gives the text "null" for a JSON null, so both an empty code and "null" mean
        // the week has no result yet and get the future-week message.
        if (TextUtils.isEmpty(item.attendStateCode) || item.attendStateCode.equalsIgnoreCase("null")) {
            showMessageDialog(getString(R.string.dialog_tag), getString(R.string.cant_future_attend_change), true, false);
        } else if (item.attendStateCode.equalsIgnoreCase("2")) {
            showMessageDialog(getString(R.string.dialog_tag), getString(R.string.cant_pub_attend_attend_change), true, false);
        } else if (item.attendStateCode.equalsIgnoreCase("3")) {
            showMessageDialog(getString(R.string.dialog_tag), getString(R.string.cant_acp_attend_attend_change), true, false);
        } else if (item.attendStateCode.equalsIgnoreCase("8")) {
            showMessageDialog(getString(R.string.dialog_tag), getString(R.string.cant_rest_attend_change), true, false);
        } else {
            showChangeAttendDialog(item);
        }
    }

    // 출석 상태 선택 다이얼로그
    private void showChangeAttendDialog(final AttendResultItem item) {
        // The order of these entries is the contract with onClick: indexes 0 to 3 send codes 1, 4,
        // 5 and 6, and index 4 matches no case, so it only closes the dialog.
        CharSequence[] list = {
                getString(R.string.attend_state_cd_common_attend)
                , getString(R.string.attend_state_cd_late)
                , getString(R.string.attend_state_cd_early)
                , getString(R.string.attend_state_cd_absent)
                , getString(R.string.attend_state_cd_no_change)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tag_change_attend_result));
        builder.setIcon(R.drawable.ucheckplus_prof_icon);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 학생 목록과 같은 요청 형식: 학생 한 명, 선택한 행의 주차
                JSONArray jsonArray = new JSONArray();
                // The body is a one-element array for this student and the tapped row's week. If a
                // put throws, the array stays empty and the request still goes out with "[]".
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("lecture_no", lecture.lectureNo);
                    jsonObject.put("student_no", studentNo);
                    jsonObject.put("lecture_week", item.lectureWeek);
                    jsonObject.put("class_no", lecture.classNo);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    AppLog.logDebug("파라메터 파싱 실패 : " + e.getMessage());
                }

                // For example, choosing the second entry (which = 1) sends state "4" for this
                // row's week.
                switch (which) {
                    case 0: requestUpdateAttend(item, "1", jsonArray); break;
                    case 1: requestUpdateAttend(item, "4", jsonArray); break;
                    case 2: requestUpdateAttend(item, "5", jsonArray); break;
                    case 3: requestUpdateAttend(item, "6", jsonArray); break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // 학생 주차별 출석 목록 API 요청
    private void loadAttendList() {
        AppLog.logDebug("request - requestSelectStudentAttendList");
        showProgress(getString(R.string.msg_select_student_attend_list));
        // The list is emptied before the request so a reload does not append to old rows; the
        // adapter is told only in showList.
        attendItems.clear();
        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSelectStudentAttendList");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/selectStudentAttendList.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // Result 1 carries rows in "value", and result 0 carries an error code for
                    // showApiError; any other value only closes the spinner.
                    switch (rootObject.optInt("result")) {
                        case 1:
                            JSONArray dataArray = rootObject.getJSONArray("value");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);
                                AttendResultItem item = new AttendResultItem();
                                // Every row starts with viewType 0 and unchecked.
                                item.viewType = 0;
                                item.checkState = 0;
                                item.attendStateCode = data.optString("attend_state_cd");
                                // getInt throws when lecture_week is missing or not a number.
                                // Parsing then stops, and the catch shows the network error
                                // without calling showList.
                                item.lectureWeek = data.getInt("lecture_week");
                                item.timeAttend = data.optString("time_attend");
                                item.timeMiddle = data.optString("time_middle");
                                item.timeLeave = data.optString("time_leave");
                                item.lectureDate = data.optString("lecture_date");
                                item.startTime = data.optString("start_time");
                                item.endTime = data.optString("end_time");
                                attendItems.add(item);
                            }
                            showList();
                            break;

                        case 0:
                            showApiError(rootObject.optString("result_msg_cd"));
                            break;
                    }
                } catch (Exception e) {
                    showNetworkError();
                } finally {
                    // Because this is in finally, the spinner closes after success, after an API
                    // error and after a parse failure alike.
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();
                showNetworkError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams while it builds the body, so the token and date are read
                // when the request is sent, not when it is created.
                params.put("token", UserPrefs.getInstance(StudentDetailAttendListActivity.this).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("lecture_no", String.valueOf(lecture.lectureNo));
                params.put("class_no", String.valueOf(lecture.classNo));
                params.put("student_no", studentNo);
                params.put("locale", AppUtils.getLanguageCode(StudentDetailAttendListActivity.this));
                return params;
            }
        };

        // Uses the base policy: a 10 s timeout and no retry.
        apiRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(apiRequest);
    }

    // 출결 정보 변경 API 요청 (학생 목록의 updateAttend.do 와 같은 형식)
    private void requestUpdateAttend(final AttendResultItem item, final String attendStateCd, final JSONArray dataArray) {
        AppLog.logDebug("request - requestUpdateAttend");
        showProgress(getString(R.string.msg_update_attend_result));
        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestUpdateAttend");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/updateAttend.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    switch (rootObject.optInt("result")) {
                        case 1:
                            // Only this row changes, with no reload: the code becomes the one just
                            // sent, so the adapter shows the new state after notify.
                            item.attendStateCode = attendStateCd;
                            item.checkState = 0; // 체크해제
                            attendAdapter.notifyDataSetChanged();
                            break;

                        case 0:
                            showApiError(rootObject.optString("result_msg_cd"));
                            break;
                    }
                } catch (Exception e) {
                    showNetworkError();
                } finally {
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();
                showNetworkError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(StudentDetailAttendListActivity.this).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("attend_state_cd", attendStateCd);
                // The JSON array text built in the dialog, for example one object with lecture_no,
                // student_no, lecture_week and class_no.
                params.put("lecture_data", dataArray.toString());
                params.put("locale", AppUtils.getLanguageCode(StudentDetailAttendListActivity.this));
                return params;
            }
        };

        apiRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(apiRequest);
    }

    private void showList() {
        // notifyDataSetChanged runs in both branches, so a list that is now empty still drops its
        // old rows.
        if (attendItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            attendRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            attendRecyclerView.setVisibility(View.VISIBLE);
        }
        attendAdapter.notifyDataSetChanged();
    }

}
