/*
 * Shows one lecture's weeks as a list and reloads them from the server whenever the fragment
 * resumes or refresh is called. onCreateView binds an adapter to the `weeks` list. loadWeeks posts
 * the lecture and class numbers, rebuilds `weeks` in place from a successful answer and then calls
 * showList, which notifies the adapter and swaps the list for the empty message when nothing came
 * back. Tapping a LectureItem row opens LectureStudentListActivity with that item, and handleBack
 * returns to MyLectureListActivity and finishes the host. The request parameters read `lecture`,
 * so it must be set before the first resume.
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
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 한 강의의 주차별 출석 현황 (주차별 막대, 강의 구분, 퇴실 체크 사용). 주차를 누르면 그 주차의 학생 목록으로 간다.
 */
public class WeekLectureFragment extends BaseFragment {

    private RecyclerView weekRecyclerView; // 주차 리스트 리사이클러뷰
    private TextView emptyTextView; // 빈 리스트 메시지

    private LectureWeekAdapter weekAdapter; // 주차 리스트 어댑터
    /**
     * The adapter keeps this exact list, so loadWeeks only clears and refills it; assigning a new
     * list here would leave the adapter drawing the old one.
     */
    private ArrayList<RootItem> weeks = new ArrayList<>(); // 주차 리스트 (어댑터와 같은 객체)

    // 전달받은 객체 변수
    private LectureItem lecture; // 강의 정보를 담은 객체

    // 빈 생성자
    public WeekLectureFragment() {
    }

    // 강의 정보를 받는 생성자
    public WeekLectureFragment(LectureItem lecture) {
        // Only this constructor sets `lecture`; a fragment made with the empty constructor has a
        // null lecture, and getParams would throw when the week request is built.
        this.lecture = lecture;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null root, the layout parameters on the layout's own root element are not applied
        // to the returned view.
        View view = inflater.inflate(R.layout.week_lecture_fragment, null);

        weekRecyclerView = (RecyclerView) view.findViewById(R.id.week_lecture_rv);
        emptyTextView = (TextView) view.findViewById(R.id.week_lecture_empty_tv);

        weekAdapter = new LectureWeekAdapter(weeks, getAppContext());
        weekAdapter.setListener(new LectureWeekAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int type, RootItem item) {
                // Other RootItem kinds are ignored, and position and type play no part in the
                // choice.
                if (item instanceof LectureItem) {
                    // 주차의 학생 목록 화면 오픈 (강의 번호, 주차, 분반, 강의명)
                    Intent intent = new Intent(getAppContext(), LectureStudentListActivity.class);
                    // If LectureStudentListActivity is already in the task, the activities above
                    // it are cleared and that instance receives the intent instead of a new one
                    // being created.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("LECTURE_DATA", (LectureItem) item);
                    launchActivity(intent);
                }
            }
        });
        weekRecyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        weekRecyclerView.setAdapter(weekAdapter);

        return view;
    }

    @Override
    public void onResume() {
        // The list is requested on every resume, not only once, so counts changed on the student
        // list screen show up after coming back.
        super.onResume();

        // 주차 목록 요청
        loadWeeks();
    }

    // 새로고침 (메뉴)
    public void refresh() {
        loadWeeks();
    }

    // 백버튼 누름: 강의 목록으로
    public void handleBack() {

        Intent intent = new Intent(getAppContext(), MyLectureListActivity.class);
        // The same flags make an existing lecture list screen come forward rather than stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getHostActivity().startActivity(intent);

        // 현재 액티비티는 종료
        getHostActivity().finish();
    }

    // 강의 주차 목록 API 요청
    private void loadWeeks() {

        AppLog.logDebug("request - " + "requestSelectLectureWeekList");

        // Each path that follows hides this indicator exactly once: the finally block for any
        // parsed answer, or the error listener for a failed request.
        showProgress(getStringRes(R.string.msg_select_simple_week_list));

        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSelectLectureWeekList");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/selectLectureWeekList.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject rootObject = new JSONObject(response);

                    // optInt gives 0 when "result" is missing or not a number, so such an answer
                    // is handled like a failure code; any other value changes nothing and only
                    // hides the progress.
                    switch (rootObject.optInt("result")) {

                        // 성공
                        case 1:

                            // A missing "value" array throws, and the catch below turns that into
                            // the network error.
                            JSONArray dataArray = rootObject.getJSONArray("value");
                            // Old rows are dropped only after a success code, so a failure answer
                            // leaves the previous list on screen.
                            weeks.clear();

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);

                                LectureItem item = new LectureItem();
                                item.viewType = 0; // 주차 아이템
                                item.lectureNo = data.getInt("lecture_no");
                                item.lectureWeek = data.getInt("lecture_week");
                                item.classNo = data.getInt("class_no");
                                item.title = data.getString("title");
                                item.lectureDate = data.getString("lecture_date");
                                item.startTime = data.getString("start_time"); // HHmmss
                                item.endTime = data.getString("end_time"); // HHmmss
                                item.lectureType = data.getString("lecture_type");
                                item.useLeave = data.getString("use_leave");
                                // The room fields are optional and become empty strings when
                                // absent; every other field uses a get call, so one missing or
                                // mistyped field aborts the whole answer into the network error.
                                item.roomName = data.optString("room_name");
                                item.roomNumber = data.optString("room_number");
                                item.totalCount = data.getInt("stud_cnt_all");
                                item.attendCount = data.getInt("stud_cnt_attend");
                                item.publicAttendCount = data.getInt("stud_cnt_pub_attend");
                                item.acceptAttendCount = data.getInt("stud_cnt_acp_attend");
                                item.lateCount = data.getInt("stud_cnt_late");
                                item.earlyCount = data.getInt("stud_cnt_early");
                                item.absentCount = data.getInt("stud_cnt_absent");

                                weeks.add(item);
                            }

                            showList();
                            break;

                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:
                            // The server's message code is passed on unchanged; showApiError
                            // decides what text it becomes.
                            showApiError(rootObject.optString("result_msg_cd"));
                            break;
                    }

                } catch (Exception e) {
                    // Any exception lands here, including a body that is not JSON at all.
                    showNetworkError();
                } finally {
                    hideProgress();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                // The finally block above never runs for a failed request, so the progress has to
                // be hidden here too.
                hideProgress();
                showNetworkError();
            }
        }) {

            // params set
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it writes the POST body, so the token and locale are read
                // at send time, not when the request was created.
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getAppContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("lecture_no", String.valueOf(lecture.lectureNo));
                params.put("class_no", String.valueOf(lecture.classNo));
                params.put("locale", AppUtils.getLanguageCode(getAppContext()));

                return params;
            }
        };

        // The tag, the retry policy and the queue all come from the base class.
        apiRequest.setTag(requestTag);
        apiRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(apiRequest);
    }

    // 리스트 갱신, 비었으면 빈 메시지
    private void showList() {
        weekAdapter.notifyDataSetChanged();
        // Exactly one of the two views is visible: with zero weeks the message shows and the list
        // is hidden, otherwise the reverse.
        emptyTextView.setVisibility(weeks.size() == 0 ? View.VISIBLE : View.GONE);
        weekRecyclerView.setVisibility(weeks.size() == 0 ? View.GONE : View.VISIBLE);
    }

}
