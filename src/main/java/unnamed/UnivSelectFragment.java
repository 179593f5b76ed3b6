/*
 * Shows a searchable list of universities fetched from the server and returns the chosen one to
 * the calling activity. onCreateView builds the adapter over displayedItems and calls refresh,
 * which shows a blocking progress dialog and posts the list request. The response fills
 * displayedItems, sorts it by name and copies it into originalItems, the unfiltered master copy.
 * Every change to the search box filters originalItems into the adapter, and tapping a row writes
 * its name into that box. The register button takes the first selected row in displayedItems, asks
 * for confirmation and finishes the activity with that item as a result extra.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.UnivListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnivSelectFragment extends BaseFragment {
    /**
     * Stops refresh from starting a second request while one is running; it is set in refresh and
     * cleared only by hideProgress.
     */
    private boolean loading;
    private ProgressDialog progressDialog;
    private EditText searchInput;
    private ImageView searchButton;
    private RecyclerView univList;
    private Button registButton;
    /**
     * Every item from the last successful response, in sorted order. The filter reads only this
     * list and never changes it.
     */
    private ArrayList<RootItem> originalItems;
    /**
     * The list handed to the adapter. requestUnivList clears and refills this list in place and
     * then calls notifyDataSetChanged, and the register button scans it for the selected row.
     */
    private ArrayList<RootItem> displayedItems;
    private UniversityListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_univ_fragment, null);
        bindViews(v);
        // Both lists must exist before the adapter is built, because the adapter is constructed
        // over displayedItems.
        originalItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        adapter = new UniversityListAdapter(displayedItems, getContext());
        univList.setLayoutManager(new LinearLayoutManager(getContext()));
        univList.setItemAnimator(new DefaultItemAnimator());
        univList.setAdapter(adapter);
        adapter.setListener(new UniversityListAdapter.UnivClickListener() {
            @Override
            public void onItemClick(int position, int viewType, RootItem item) {
                // viewType 0 is set only on UnivListItem rows in requestUnivList, so the cast
                // below is done only for those rows.
                if (viewType == 0) {
                    UnivListItem univListItem = (UnivListItem) item;
                    // selectState 0 means not selected, the same test the register button uses.
                    // Setting the text also fires the text watcher, so clearing it restores the
                    // full list.
                    if (univListItem.selectState == 0) {
                        searchInput.setText("");
                    } else {
                        // The text watcher then filters on the full name, so the list narrows to
                        // entries whose names contain it.
                        searchInput.setText(univListItem.universityName);
                        searchInput.setSelection(searchInput.getText().length());
                    }
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke and on every programmatic setText, including the clear
                // in refresh. This makes the list always follow the box's contents.
                filterUnivList(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Must come after bindViews and the adapter setup, because refresh clears searchInput and
        // the response handler notifies the adapter.
        refresh();
        return v;
    }

    /**
     * 리스트 아이템을 문자열 기반으로 필터링해서 보여주는 메소드
     */
    private void filterUnivList(String s) {
        // Text can change before the adapter exists, so filtering is skipped until then.
        if (adapter == null)
            return;
        ArrayList<RootItem> searchedItems = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {
            // An empty query shows every item again and passes null in place of a query string.
            adapter.replaceItems(originalItems, null);
        } else {
            for (int i = 0; i < originalItems.size(); i++) {
                // Only UnivListItem entries can match. The test is a case-insensitive substring on
                // either name field, so a query of "UNI" matches a universityEName of "State
                // University" because both sides are lowercased before contains. Empty names are
                // skipped.
                if (originalItems.get(i) instanceof UnivListItem) {
                    UnivListItem item = (UnivListItem) originalItems.get(i);
                    // 대학명, 영문명으로 서치
                    if ((!TextUtils.isEmpty(item.universityName) && item.universityName.toLowerCase().contains(s.toLowerCase()) ||
                            (!TextUtils.isEmpty(item.universityEName) && item.universityEName.toLowerCase().contains(s.toLowerCase())))) {
                        searchedItems.add(item);
                    }
                }
            }
            // Matches keep their sorted order from originalItems. No match gives an empty list.
            adapter.replaceItems(searchedItems, s);
        }
    }

    private void bindViews(View v) {
        searchInput = (EditText) v.findViewById(R.id.regist_univ_input_et);
        searchButton = (ImageView) v.findViewById(R.id.regist_univ_btn_iv);
        univList = (RecyclerView) v.findViewById(R.id.regist_univ_recycler_list);
        registButton = (Button) v.findViewById(R.id.regist_univ_btn);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box only shows a toast. Otherwise the button repeats the filter that
                // the text watcher already applied.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    Toast.makeText(getContext(), getString(R.string.no_system_code), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    filterUnivList(searchInput.getText().toString());
                }
            }
        });

        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnivListItem selectedItem = null;
                // Only the first row with a non-zero selectState is taken, and only rows of
                // viewType 0 are examined.
                for (int i = 0; i < displayedItems.size(); i++) {
                    if (displayedItems.get(i).viewType == 0) {
                        UnivListItem candidate = (UnivListItem) displayedItems.get(i);
                        if (candidate.selectState != 0) {
                            // 선택된 아이템을 가져옴
                            selectedItem = candidate;
                            break;
                        }
                    }
                }
                if (selectedItem != null) {
                    // selectedItem is reassigned in the loop, so a final copy is needed for the
                    // anonymous dialog listener to capture it.
                    final UnivListItem finalSelected = selectedItem;
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(getString(R.string.dialog_tag));
                    dialog.setMessage(String.format(getString(R.string.confirm_regist_univ_tag), selectedItem.universityName));
                    dialog.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishWithUniv(finalSelected);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling clears every selection flag, and it reloads the list only
                            // if no load is already running.
                            refresh();
                        }
                    });
                    // The dialog is not shown while the host activity is finishing, because its
                    // window would be closing.
                    if (!getActivity().isFinishing())
                        dialog.show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_univ_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 선택에 성공하면 데이터를 받아서 엑티비티를 종료시킴
     */
    private void finishWithUniv(UnivListItem selectedItem) {
        AppLog.logDebug("대학 정보 수신됨 : " + selectedItem.universityName);
        // The activity's own launching intent is reused as the result data. UNIV_DATA carries the
        // item, so UnivListItem must be Parcelable or Serializable for putExtra to accept it.
        Intent i = getActivity().getIntent();
        i.putExtra("UNIV_DATA", selectedItem);
        getActivity().setResult(18, i);
        getActivity().finish();
    }

    /**
     * 리스트로 대학 목록 정보를 요청함
     */
    private void requestUnivList(String requestUrl) {
        AppLog.logDebug("대학 목록 조회 : " + requestUrl);
        // Method 1 is Volley's POST, so the map from getParams below is sent as the form body.
        StringRequest univListRequest = new StringRequest(1, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Both lists are emptied before parsing. A parse failure or an error result
                    // therefore leaves an empty list, and notifying the adapter keeps it in step
                    // with that emptied list.
                    originalItems.clear();
                    displayedItems.clear();
                    adapter.notifyDataSetChanged();
                    JSONObject json = new JSONObject(s);
                    // Result 1 carries the item array in value, while 0 and 2 carry an error code
                    // in value that is translated for the toast. Any other result only dismisses
                    // the progress dialog.
                    switch (json.optInt("result")) {
                        case 1:
                            JSONArray itemArray = json.optJSONArray("value");
                            if (itemArray != null) {
                                // A non-object entry makes optJSONObject return null. The
                                // exception that follows ends parsing through the catch below,
                                // leaving the rows added so far unsorted and not copied into
                                // originalItems.
                                for (int i = 0; i < itemArray.length(); i++) {
                                    UnivListItem item = new UnivListItem();
                                    item.viewType = 0;
                                    item.universityCode = itemArray.optJSONObject(i).optString("customer_code");
                                    item.universityName = itemArray.optJSONObject(i).optString("customer_name");
                                    item.universityEName = itemArray.optJSONObject(i).optString("customer_ename");
                                    item.universityUrl = itemArray.optJSONObject(i).optString("customer_url");
                                    item.mobileOpenYn = itemArray.optJSONObject(i).optString("mobile_open_yn");
                                    item.universityContacts = itemArray.optJSONObject(i).optString("customer_contacts");
                                    item.homeUrl = itemArray.optJSONObject(i).optString("home_url");
                                    item.useKakaoContactsYn = itemArray.optJSONObject(i).optString("kakao_pf_yn");
                                    item.useKakaoContactsUrl = itemArray.optJSONObject(i).optString("kakao_pf_url");
                                    item.fingerprintUseYn = itemArray.optJSONObject(i).optString("fingerprint_use_yn");
                                    item.authcodeUseYn = itemArray.optJSONObject(i).optString("authcode_use_yn");
                                    // The logo address is derived by string concatenation, so a
                                    // universityUrl with no trailing slash gives that base
                                    // followed by "/sacApp/images/icon.png".
                                    item.logoUrl = item.universityUrl + "/sacApp/images/icon.png";
                                    displayedItems.add(item);
                                }
                                // The list is sorted before it is copied, so the master list and
                                // every filtered result share the same order.
                                sortItems();
                                originalItems.addAll(displayedItems);
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 0:
                            Toast.makeText(getContext(), AttendanceText.translateApiError(json.optString("value"), getContext()), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(getContext(), AttendanceText.translateApiError(json.optString("value"), getContext()), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is always dismissed and loading is always reset, even on a parse
                    // exception, so a later refresh can run.
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls only this listener on failure, so the lists keep their previous
                // contents.
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Every request sends is_dev_yn as "N" together with the device's language code.
                params.put("is_dev_yn", "N");
                params.put("locale", AppUtils.getLanguageCode(UnivSelectFragment.this.getContext()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // The request carries the base fragment's requestTag before it joins the shared
        // requestQueue.
        univListRequest.setTag(requestTag);
        requestQueue.add(univListRequest);
    }

    public void hideProgress() {
        // The dialog is dismissed only while it is showing, but loading is always cleared so the
        // next refresh can run.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        loading = false;
    }

    public void refresh() {
        // Selections are cleared even when a load is already in progress and the reload below is
        // skipped.
        for (RootItem item : displayedItems) {
            if (item instanceof UnivListItem) {
                ((UnivListItem) item).selectState = 0;
            }
        }
        if (!loading) {
            loading = true;
            // Clearing the box fires the text watcher, which puts originalItems back into the
            // adapter.
            searchInput.setText("");
            progressDialog = ProgressDialog.show(getContext(), getString(R.string.loading), getString(R.string.msg_wait));
            // The dialog cannot be cancelled, so it stays up until hideProgress runs from a
            // response or an error.
            progressDialog.setCancelable(false);
            requestUnivList("https://api.attendance.example/api/ucheck/customer/list.do");
        }
    }

    private void sortItems() {
        if (displayedItems == null || displayedItems.size() == 0)
            return;
        // Items are ordered by String.compareTo on universityName, which is case-sensitive and
        // compares by character code, so "Z" sorts before "a". Pairs that are not both
        // UnivListItem compare as equal. A null name throws, and the catch logs it and returns 0,
        // so that pair is treated as equal.
        Collections.sort(displayedItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int res = 0;
                try {
                    RootItem item = (RootItem) o1; // 첫번째 아이템
                    RootItem item2 = (RootItem) o2; // 두번째 아이템
                    if (item instanceof UnivListItem && item2 instanceof UnivListItem) {
                        // 이름순으로 비교해서 두개 아이템을 정렬
                        UnivListItem univ1 = (UnivListItem) item;
                        UnivListItem univ2 = (UnivListItem) item2;
                        res = univ1.universityName.compareTo(univ2.universityName);
                    }
                } catch (Exception e) {
                    AppLog.logDebug("sortUnivListItemWithWord compare failed : " + e.getMessage());
                }

                return res;
            }
        });
    }

}
