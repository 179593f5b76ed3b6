/*
 * Lists notices fetched from the server, lets the professor tick only notices they wrote, and
 * opens a dialog with a notice's title and full contents when its row is tapped. The list is
 * requested once when the view is created and again on each menu refresh; unlike the lecture list,
 * returning to the screen does not reload it. Tick state lives on each NoticeItem in the shared
 * notices list, so a reload builds new items and drops every tick.
 */
package unnamed;

import android.os.Bundle;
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
 * 공지사항 목록 프래그먼트.
 */
public class NoticeListFragment extends BaseFragment {

    private RecyclerView noticeRecyclerView; // 공지사항 리스트
    private TextView emptyTextView; // 빈 목록 메시지
    private NoticeListAdapter noticeAdapter; // 공지사항 어댑터
    /**
     * Because the adapter holds this same object, it is always cleared and refilled in place.
     */
    private ArrayList<RootItem> notices = new ArrayList<>(); // 공지사항 리스트 (어댑터와 같은 객체)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notice_list_fragment, null);

        noticeRecyclerView = (RecyclerView) view.findViewById(R.id.notice_list_rv);
        emptyTextView = (TextView) view.findViewById(R.id.notice_list_empty_tv);

        noticeAdapter = new NoticeListAdapter(notices, getAppContext());
        noticeAdapter.setOnNoticeClickListener(new NoticeListAdapter.OnNoticeClickListener() {
            @Override
            public void onNoticeClick(int position, RootItem listItem) {
                // 체크박스, 번호 클릭: 본인 공지만 체크 토글
                NoticeItem notice = (NoticeItem) listItem;
                if (isOwnNotice(notice)) {
                    // Flips 0 to 1 and 1 to 0; any other stored value also becomes 0.
                    notice.checkState = (notice.checkState == 0) ? 1 : 0;
                    // Redraws the rows so the checkbox image follows the new checkState.
                    noticeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRowClick(int position, int viewType, RootItem listItem) {
                // 행 클릭: 줄여서 보이던 내용 전체를 보여줌
                NoticeItem notice = (NoticeItem) listItem;
                // The cast relies on loadNotices adding only NoticeItem rows to the list.
                showMessageDialog(getHostActivity(), notice.title, notice.contents, true, false);
            }
        });
        noticeRecyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        noticeRecyclerView.setAdapter(noticeAdapter);

        // Loaded here rather than in onResume, so after view creation the list only changes
        // through refresh.
        loadNotices();

        return view;
    }

    // 새로고침 (액션바 메뉴)
    public void refresh() {
        loadNotices();
    }

    // 뒤로가기: 목록을 닫음
    public void handleBack() {
        // Back closes the whole host activity rather than popping a fragment.
        getHostActivity().finish();
    }

    // 어댑터가 체크박스를 보여주는 조건과 같음
    private boolean isOwnNotice(NoticeItem notice) {
        // Both tests must pass, each ignoring case: the author role must be ROLE_PROFESSOR, and
        // the stored user number must equal authorUserNo. A missing author_user_no arrives as an
        // empty string and only matches an empty user number.
        return "ROLE_PROFESSOR".equalsIgnoreCase(notice.authorRole)
                && UserPrefs.getInstance(getAppContext()).getUserNo().equalsIgnoreCase(notice.authorUserNo);
    }

    // 공지사항 목록 API 요청
    private void loadNotices() {
        showProgress(getStringRes(R.string.msg_select_notice_list));

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/selectNoticeList.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // optInt gives 0 when result is absent, routing the response to the error
                    // branch; other values leave the list untouched.
                    switch (rootObject.optInt("result")) {
                        // 성공
                        case 1:
                            notices.clear();
                            JSONArray dataArray = rootObject.getJSONArray("value");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);
                                NoticeItem item = new NoticeItem();
                                item.viewType = 0;
                                // notice_no is the only required field. Every other field uses
                                // optString and becomes an empty string when missing.
                                item.noticeNo = data.getInt("notice_no");
                                item.title = data.optString("title");
                                item.authorName = data.optString("author_nm");
                                item.contents = data.optString("contents");
                                item.createDate = data.optString("create_dt");
                                item.authorRole = data.optString("author_role");
                                item.authorUserNo = data.optString("author_user_no");
                                item.attachYn = data.optString("attach_yn");
                                notices.add(item);
                            }
                            noticeAdapter.notifyDataSetChanged();
                            // Only the empty message is toggled here; the list view itself stays
                            // visible even when empty.
                            emptyTextView.setVisibility(notices.size() == 0 ? View.VISIBLE : View.GONE);
                            break;
                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:
                            showApiError(rootObject.optString("result_msg_cd"));
                            break;
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing notice_no or value ends here and is shown as a
                    // network error.
                    showNetworkError();
                } finally {
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                // Transport errors bypass onResponse, so progress is hidden here too.
                hideProgress();
                showNetworkError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These are the same token, date and locale parameters the other list requests
                // send, built at send time.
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
