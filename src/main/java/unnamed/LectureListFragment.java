/*
 * Shows the professor's lectures as rows carrying attendance counts, and opens the weekly
 * attendance screen when a lecture is tapped. The view is built once in onCreateView, but every
 * onResume and every menu refresh posts the list request again, so coming back to this screen
 * always reloads. The response handler refills the shared lectures list in place and then calls
 * showList, which notifies the adapter and switches between the list and the empty message.
 * Progress is shown before the request and hidden on every outcome.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 교수의 강의 목록 (강의별 출석 원형 차트). 강의를 누르면 주차별 출석 현황으로 간다.
 */
public class LectureListFragment extends BaseFragment {

    private RecyclerView lectureRecyclerView; // 강의 리스트 리사이클러뷰
    private TextView emptyTextView; // 빈 리스트 메시지

    private LectureListAdapter lectureAdapter; // 강의 리스트 어댑터
    /**
     * The adapter holds this same object, so it must be cleared and refilled, never reassigned, or
     * the adapter would keep showing the old list.
     */
    private ArrayList<RootItem> lectures = new ArrayList<>(); // 강의 리스트 (어댑터와 같은 객체)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lecture_list_fragment, null);

        lectureRecyclerView = (RecyclerView) view.findViewById(R.id.lecture_list_rv);
        emptyTextView = (TextView) view.findViewById(R.id.lecture_list_empty_tv);

        lectureAdapter = new LectureListAdapter(lectures, getAppContext());
        lectureAdapter.setOnLectureClickListener(new LectureListAdapter.OnLectureClickListener() {
            @Override
            public void onItemClick(int position, int viewType, RootItem listItem) {
                // Only LectureItem rows open the weekly screen; taps on any other row type are
                // ignored.
                if (listItem instanceof LectureItem) {
                    // 강의 주차 목록 화면 오픈
                    Intent intent = new Intent(getAppContext(), LectureListForWeekActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a weekly screen already on the back stack
                    // and clears anything above it, instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The receiving screen must read the lecture under this same LECTURE_DATA key.
                    intent.putExtra("LECTURE_DATA", (LectureItem) listItem);
                    launchActivity(intent);
                }
            }
        });
        lectureRecyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        lectureRecyclerView.setAdapter(lectureAdapter);

        return view;
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreateView means the list is fetched again whenever the
        // fragment comes back into view, for example after returning from the weekly screen.
        super.onResume();

        // 강의 목록 요청
        loadLectures();
    }

    // 새로고침 (메뉴)
    public void refresh() {
        loadLectures();
    }

    // 강의 목록 API 요청
    private void loadLectures() {

        AppLog.logDebug("request - " + "requestSelectLectureList");

        showProgress(getStringRes(R.string.msg_select_lecture_list));

        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSelectLectureList");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/selectLectureList.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject rootObject = new JSONObject(response);

                    // optInt yields 0 when result is missing or not a number, so such a response
                    // takes the failure branch. Any value other than 0 or 1 matches no case and
                    // leaves the list as it was.
                    switch (rootObject.optInt("result")) {

                        // 성공
                        case 1:

                            JSONArray dataArray = rootObject.getJSONArray("value");
                            // The list is cleared only after value has been read as an array, so a
                            // success response without that array keeps the previous rows.
                            lectures.clear();

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);

                                LectureItem item = new LectureItem();
                                item.viewType = 0; // 강의 아이템
                                // Required fields use getInt or getString, so a missing one throws
                                // into the catch below. Only room_name and room_number use
                                // optString and become empty strings when absent.
                                item.lectureNo = data.getInt("lecture_no");
                                item.classNo = data.getInt("class_no");
                                item.title = data.getString("title");
                                item.lectureCode = data.getString("lecture_cd");
                                item.className = data.getString("class_nm");
                                item.credit = data.getString("credit");
                                item.lectureHours = data.getString("lecture_hours");
                                item.deptName = data.getString("dept_nm");
                                item.grade = data.getString("grade");
                                item.continuousYn = data.getString("continuous_yn");
                                item.makeupYn = data.getString("makeup_yn");
                                item.roomName = data.optString("room_name");
                                item.roomNumber = data.optString("room_number");
                                item.totalCount = data.getInt("stud_cnt_all");
                                item.attendCount = data.getInt("stud_cnt_attend");
                                item.publicAttendCount = data.getInt("stud_cnt_pub_attend");
                                item.acceptAttendCount = data.getInt("stud_cnt_acp_attend");
                                item.lateCount = data.getInt("stud_cnt_late");
                                item.earlyCount = data.getInt("stud_cnt_early");
                                item.absentCount = data.getInt("stud_cnt_absent");

                                lectures.add(item);
                            }

                            showList();
                            break;

                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:
                            showApiError(rootObject.optString("result_msg_cd"));
                            break;
                    }

                } catch (Exception e) {
                    // Malformed JSON, a missing required field or a wrong type is all reported the
                    // same way as a network error.
                    showNetworkError();
                } finally {
                    // The finally block hides progress after success, server failure and parse
                    // failure alike.
                    hideProgress();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures skip onResponse entirely, so progress must be hidden here as
                // well.
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();
                showNetworkError();
            }
        }) {

            // params set
            @Override
            protected Map<String, String> getParams() {

                // Built when the request is sent, so the token, date and language reflect that
                // moment.
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getAppContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("locale", AppUtils.getLanguageCode(getAppContext()));

                return params;
            }
        };

        // requestTag, retryPolicy and requestQueue are inherited from the base class, not declared
        // here.
        apiRequest.setTag(requestTag);
        apiRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(apiRequest);
    }

    // 리스트 갱신, 비었으면 빈 메시지
    private void showList() {
        lectureAdapter.notifyDataSetChanged();
        // The two visibilities are always set together, so exactly one of the empty message and
        // the list shows; for example, an empty value array shows only the message.
        emptyTextView.setVisibility(lectures.size() == 0 ? View.VISIBLE : View.GONE);
        lectureRecyclerView.setVisibility(lectures.size() == 0 ? View.GONE : View.VISIBLE);
    }

}
