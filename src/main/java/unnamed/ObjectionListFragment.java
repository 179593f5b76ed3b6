/*
 * Lists students' attendance objections by reshaping each server record into a NoticeItem, so the
 * notice adapter and row layout can show it. The title is composed from lecture name, week and a
 * state name derived from the attendance code, and the author line from student name and number.
 * The list loads when the view is created and on menu refresh. Tapping a row opens a dialog with
 * the full objection text, while checkbox taps do nothing.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.NoticeItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 학생 출결 이의 신청 목록 프래그먼트.
 * 행은 공지사항 행(NoticeListAdapter)을 그대로 씀: 번호, 강의/주차/출결상태, 학생, 신청일, 내용, 첨부 표시.
 */
public class ObjectionListFragment extends BaseFragment {

    private RecyclerView objectionRecyclerView; // 이의 신청 리스트
    private TextView emptyTextView; // 빈 목록 메시지
    private NoticeListAdapter objectionAdapter; // 이의 신청 어댑터
    /**
     * The adapter holds this same object, so it is always cleared and refilled in place.
     */
    private ArrayList<RootItem> objections = new ArrayList<>(); // 이의 신청 리스트 (어댑터와 같은 객체)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.objection_list_fragment, null);

        objectionRecyclerView = (RecyclerView) view.findViewById(R.id.objection_list_rv);
        emptyTextView = (TextView) view.findViewById(R.id.objection_list_empty_tv);

        objectionAdapter = new NoticeListAdapter(objections, getAppContext());
        objectionAdapter.setOnNoticeClickListener(new NoticeListAdapter.OnNoticeClickListener() {
            @Override
            public void onNoticeClick(int position, RootItem listItem) {
                // 이의 신청은 체크하지 않음
            }

            @Override
            public void onRowClick(int position, int viewType, RootItem listItem) {
                // 행 클릭: 줄여서 보이던 신청 내용 전체를 보여줌
                NoticeItem objection = (NoticeItem) listItem;
                // The dialog heading is the composed lecture, week and state text, not a field
                // sent by the server.
                showMessageDialog(getHostActivity(), objection.title, objection.contents, true, false);
            }
        });
        objectionRecyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        objectionRecyclerView.setAdapter(objectionAdapter);

        // Fetched once per view creation; after that only refresh reloads the list.
        loadObjections();

        return view;
    }

    // 새로고침 (액션바 메뉴)
    public void refresh() {
        loadObjections();
    }

    // 뒤로가기: 목록을 닫음
    public void handleBack() {
        getHostActivity().finish();
    }

    // 이의 신청 목록 API 요청
    private void loadObjections() {
        showProgress(getStringRes(R.string.msg_select_objection_list));

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/selectObjectionList.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    switch (rootObject.optInt("result")) {
                        // 성공
                        case 1:
                            objections.clear();
                            JSONArray dataArray = rootObject.getJSONArray("value");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);
                                // 출결 상태 코드 (숫자일 때만 이름으로)
                                String stateCd = data.optString("attend_state_cd");
                                // A code is mapped only when it is non-empty and all digits. For
                                // example, "5" goes to getAttendStateName as 5, while "" or "A1"
                                // shows the unknown tag. The digit check keeps parseInt from
                                // throwing on non-numeric codes, but a digit string too large for
                                // an int still throws and is reported through the catch below.
                                String stateName = TextUtils.isEmpty(stateCd) || !TextUtils.isDigitsOnly(stateCd)
                                        ? getStringRes(R.string.tag_unknown)
                                        : AttendanceText.getAttendStateName(getAppContext(), Integer.parseInt(stateCd));

                                NoticeItem item = new NoticeItem();
                                item.viewType = 0;
                                // objection_no is the only required field and is stored in
                                // noticeNo, because the row is a notice row; all other fields use
                                // optString and become empty strings when absent.
                                item.noticeNo = data.getInt("objection_no");
                                // 예: 자료구조 3주차 (결석)
                                item.title = AppUtils.concatStrings(data.optString("lecture_nm"), " ",
                                        data.optString("lecture_week"), getStringRes(R.string.tag_week), " (", stateName, ")");
                                // The author line reads as student name followed by the student
                                // number in parentheses.
                                item.authorName = AppUtils.concatStrings(data.optString("student_nm"), " (", data.optString("student_no"), ")");
                                item.contents = data.optString("contents");
                                item.createDate = data.optString("create_dt");
                                // 작성자는 학생이므로 체크박스는 보이지 않음
                                item.authorRole = "ROLE_STUDENT";
                                // Because authorRole is fixed to a student role, the
                                // ROLE_PROFESSOR ownership test used for notices never passes for
                                // these rows.
                                item.authorUserNo = data.optString("student_no");
                                item.attachYn = data.optString("attach_yn");
                                objections.add(item);
                            }
                            objectionAdapter.notifyDataSetChanged();
                            // Only the empty message is toggled; the list view stays visible.
                            emptyTextView.setVisibility(objections.size() == 0 ? View.VISIBLE : View.GONE);
                            break;
                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:
                            showApiError(rootObject.optString("result_msg_cd"));
                            break;
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing objection_no or an oversized state code all end
                    // here as a network error.
                    showNetworkError();
                } finally {
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                // Transport errors bypass onResponse, so progress is hidden here as well.
                hideProgress();
                showNetworkError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when the request is sent, with the same parameters as the other list
                // requests.
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getAppContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("locale", AppUtils.getLanguageCode(getAppContext()));
                return params;
            }
        };

        apiRequest.setRetryPolicy(retryPolicy);
        apiRequest.setTag(requestTag);
        requestQueue.add(apiRequest);
    }

}
