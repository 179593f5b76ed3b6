/*
 * Shows the students of one lecture week for a professor, filters them by attendance state, lets
 * rows be checked and their attendance codes changed one at a time or in batch, and starts beacon
 * or code-based attendance checks. On resume the week list for lectureNo is fetched and sorted,
 * and the week matching the passed lecture is selected in the week spinner. That spinner's
 * listener copies the chosen week into the shared lecture object and reloads students into
 * allStudents and visibleStudents. The filter spinner rebuilds visibleStudents from allStudents,
 * the recycler adapter renders visibleStudents, and update responses write new codes into the row
 * objects both lists share. Network requests, the week listener and the attendance checks all read
 * lecture without a null check; only bindViews handles a null lecture.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ikovac.timepickerwithseconds.TimePicker;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.StudentDetailAttendListActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity.VirtualBeaconActivity;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.StudentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog helpers, string lookup, progress display, activity launching, navigateToLogin,
 * requestQueue and requestTag are used here without being declared in this class, so they are
 * inherited. Every dialog, request and list in this class runs from UI callbacks and Volley
 * response listeners.
 */
public class LectureStudentFragment extends BaseFragment {

    /*
     ****************   강의 학생 프래그먼트 객체 변수    *****************
      -----------------------------------------------------------------
     */

    /* <-- UI 객체 변수 --> */
    private RelativeLayout emptyLayout; // 빈 메시지 레이아웃
    private LinearLayout backLayout; // 뒤로가기 레이아웃
    private RecyclerView studentRecyclerView; // 학생 리스트 리사이클러뷰
    private Button attendButton; // 비콘 출석체크 버튼
    private Button midButton; // 중간 출석체크 버튼
    private Button leaveButton; // 종료 출석체크 버튼
    private Button authButton; // 문자 출석체크 버튼
    private Button backButton; // 뒤로가기 버튼
    private TextView backTextView; // 뒤로가기 텍스트뷰
    private Button selectAllButton; // 전체선택 버튼
    private Button batchButton; // 일괄바꾸기 버튼
    private Spinner weekSpinner; // 주차 변경 스피너
    private Spinner methodSpinner; // 조건 변경 스피너

    /* <-- UI 변수 객체 --> */
    private LectureArrayAdapter weekAdapter; // 주차변경 스피너 어댑터 객체
    private PairSpinnerAdapter methodAdapter; // 선택필터 변경 스피너 어댑터 객체
    private StudentListAdapter studentAdapter; // 학생리스트 리사이클러뷰 어댑터 객체
    /**
     * Holds the last loaded student rows, sorted by name. The filter listener rebuilds
     * visibleStudents from this list. Both lists hold the same StudentItem objects, so a
     * checkState or code written through one list is seen through the other.
     */
    private ArrayList<RootItem> allStudents = new ArrayList<>(); // 학생 전체 리스트 (필터 먹이기전)
    /**
     * Handed to StudentListAdapter when the recycler is set up. After that it is only cleared and
     * refilled in place, never reassigned, so the adapter and this field keep referring to one
     * list. Row positions reported by the adapter are indexes into this list.
     */
    private ArrayList<RootItem> visibleStudents = new ArrayList<>(); // 필터가 적용된 학생 리스트
    /**
     * Weeks sorted by lectureWeek, then classNo. Spinner positions are indexes into this list.
     */
    private ArrayList<RootItem> lectures = new ArrayList<>(); // 강의 주차 리스트
    /**
     * Each pair holds the label shown in the filter spinner (first) and the key the filter
     * listener compares (second). The order of the additions in bindViews sets the spinner
     * positions, and position 0 must be the show-all entry because loadStudents resets the filter
     * to index 0.
     */
    private ArrayList<Pair<String, String>> methodOptions = new ArrayList<>(); // 학생 리스트 필터 아이템 리스트

    // 전달받은 객체 변수
    private LectureItem lecture; // 강의 정보를 담은 객체

     /*
     *******************************************************************
      */



    /*
     |||||||||||||||||  프레그먼트 생성자 오버로딩  ||||||||||||||||||
      --------------------------------------------------------------
     */

    // 빈 생성자
    public LectureStudentFragment(){
    }
    // 강의 정보를 받는 생성자
    public LectureStudentFragment(LectureItem lecture){
        // The same LectureItem the caller passed is kept, not a copy, so later week changes also
        // modify the caller's object. When the empty constructor is used instead, lecture stays
        // null and bindViews hides the back navigation.
        this.lecture = lecture;
    }

    /*
     ---------------------------------------------------------------
     */

    /*
     |||||||||||||||||  생명주기 콜백메소드  ||||||||||||||||||
      --------------------------------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // XML 레이아웃을 메모리에 반영
        View view = inflater.inflate(R.layout.lecturestudentlist_fragment, null);

        // UI 객체 연결
        bindViews(view);

        // All views and listeners are wired before the view is returned. No data is requested
        // here; the first request comes from onResume through loadLectures.
        return view;
    }


    /*
     ---------------------------------------------------------------
     */

    /*
     |||||||||||||||||  UI 객체 연결  ||||||||||||||||||
      --------------------------------------------------------------
     */

    private void bindViews(View v){

        // 리스트 ui 연결
        emptyLayout = (RelativeLayout)v.findViewById(R.id.lecture_student_article_rl);
        // emptyLayout and studentRecyclerView are shown alternately. When a filtered or loaded
        // list is empty the empty message is shown and the recycler is hidden, and the reverse
        // otherwise.
        studentRecyclerView = (RecyclerView)v.findViewById(R.id.lecture_student_list_rv);

        // 백버튼 관련연결
        backLayout = (LinearLayout)v.findViewById(R.id.lecture_student_back_navigator_back_ll);
        backButton = (Button)v.findViewById(R.id.lecture_student_back_navigator_back_btn);
        backTextView = (TextView)v.findViewById(R.id.lecture_student_back_navigator_back_tv);


        // 출석인증버튼 연결
        attendButton = (Button)v.findViewById(R.id.lecture_student_att_btn);
        midButton = (Button)v.findViewById(R.id.lecture_student_mid_btn);
        leaveButton = (Button)v.findViewById(R.id.lecture_student_lve_btn);
        authButton = (Button)v.findViewById(R.id.lecture_student_auth_btn);

        // 전체선택, 일괄변경 버튼 연결
        selectAllButton = (Button)v.findViewById(R.id.lecture_student_select_all_btn);
        batchButton = (Button)v.findViewById(R.id.lecture_student_batch_btn);

        // 주차변경 스피너 연결
        weekSpinner = (Spinner)v.findViewById(R.id.lecture_student_week_spinner);

        // 조건변경 스피너 연결
        methodSpinner = (Spinner)v.findViewById(R.id.lecture_student_method_spinner);



        // 백버튼 설정
        if(lecture!=null){
            // The back navigation is shown only when a lecture was passed in. Its label joins the
            // lecture title with a per-week tag in parentheses, for example a title "Math" gives
            // "Math (" + tag + ")".
            backLayout.setVisibility(View.VISIBLE); // 버튼 활성화

            // 백버튼 텍스트 설정
            backTextView.setText(AppUtils.concatStrings(lecture.title
                    ," (", this.getStringRes(R.string.tag_per_week),")"));

            // 백버튼 클릭이벤트 설정
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button and the layout around it share the same handler, so a tap on
                    // either reaches navigateToLectureList.
                    navigateToLectureList();
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToLectureList();
                }
            });

        }else{
            // With no lecture, the back row is hidden and no click handlers are attached to it.
            backLayout.setVisibility(View.GONE); // 버튼 비활성화
        }


        // 출석버튼 설정 (1)

        // 비콘 출석 버튼
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With checkTime false, checkAttendable accepts any moment on the selected week's
                // lectureDate, from 00:00:00 to 23:59:59. Tag 1 then makes openAttendMethod open
                // the beacon screen after a time limit is picked.
                if(checkAttendable(false)){ // 출석버튼은 기준시간 없음
                    openAttendMethod(1); // 비콘 출석체크 화면 오픈
                }else{
                    // Shown whenever the current time is outside the window, including when the
                    // lecture date cannot be parsed, since checkAttendable returns false in that
                    // case too.
                    showMessageDialog(getHostActivity()
                            ,getStringRes(R.string.dialog_tag)
                            ,getStringRes(R.string.ptp_not_in_time)
                            ,true
                            ,false);
                }

            }
        });

        // 출석버튼 설정 (2)

        // 중간 출석버튼
        midButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With checkTime true, the window is the selected week's startTime to endTime on
                // lectureDate. For example, with start "0900" and end "1030", a tap at 10:31 shows
                // the not-in-time message instead of opening the mid-check screen.
                if(checkAttendable(true)){ // 중간버튼은 기준시간 있음
                    openAttendMethod(2); // 중간 출석체크 화면 오픈
                }else{
                    showMessageDialog(getHostActivity()
                            ,getStringRes(R.string.dialog_tag)
                            ,getStringRes(R.string.ptp_not_in_time)
                            ,true
                            ,false);
                }

            }
        });

        // 출석버튼 설정 (3)

        // 종료 출석버튼
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Uses the same start-to-end window as the mid check; only the ATTEND_METHOD tag 3
                // passed to the beacon screen differs.
                if(checkAttendable(true)){ // 종료버튼은 기준시간 있음
                    openAttendMethod(3); // 종료 출석체크 화면 오픈
                }else{
                    showMessageDialog(getHostActivity()
                            ,getStringRes(R.string.dialog_tag)
                            ,getStringRes(R.string.ptp_not_in_time)
                            ,true
                            ,false);
                }

            }
        });

        // 버튼설정 (4)

        // 문자 출석버튼
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked like the beacon button, over the whole lecture day. Tag 4 does not open
                // a screen; after the time limit is picked it asks which of the three code types
                // to issue.
                if(checkAttendable(false)){ // 출석버튼은 기준시간 없음
                    openAttendMethod(4); // 문자 출석 유형 선택
                }else{
                    showMessageDialog(getHostActivity()
                            ,getStringRes(R.string.dialog_tag)
                            ,getStringRes(R.string.ptp_not_in_time)
                            ,true
                            ,false);
                }

            }
        });

        // 버튼설정 (5)

        // 전체선택 버튼
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only rows in visibleStudents are touched, so rows hidden by the current filter
                // keep whatever checkState they had. Each visible row is set, not toggled: a row
                // that was unchecked by hand is checked again if its code allows it.
                for(int i=0;i<visibleStudents.size();i++){
                    if(visibleStudents.get(i) instanceof StudentItem){

                        StudentItem item = (StudentItem)visibleStudents.get(i);

                            // An empty code, or the text "null" that org.json gives back for a
                            // JSON null through optString, is treated as a session not yet reached
                            // and left unchecked.
                            if(TextUtils.isEmpty(item.attendStateCode)||item.attendStateCode.equalsIgnoreCase("null")){ // 아직 시간이되지 않음
                                item.checkState = 0;
                            }else if(TextUtils.isDigitsOnly(item.attendStateCode)){
                                if(item.attendStateCode.equalsIgnoreCase("2")){
                                    item.checkState = 0; // 공결 학생
                                }else if(item.attendStateCode.equalsIgnoreCase("3")){
                                    item.checkState = 0; // 인정 학생
                                }else if(item.attendStateCode.equalsIgnoreCase("8")){
                                    item.checkState = 0; // 휴강
                                }else{
                                    item.checkState = 1;
                                }
                            }else{ // 아직 시간이되지 않음
                                // Any code containing a non-digit character is also left
                                // unchecked.
                                item.checkState = 0;
                            }

                    }

                }

                // The adapter is refreshed once after the whole loop rather than per row.
                studentAdapter.refresh();

            }
        });


        // 버튼설정 (6)
        // 일괄적용 버튼
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collects every visible row whose checkState is not 0. Hidden rows are not
                // included even if they are still checked, because only visibleStudents is
                // scanned.
                final ArrayList<RootItem> selected = new ArrayList<>();

                for(int i=0;i<visibleStudents.size();i++){
                    if(visibleStudents.get(i) instanceof StudentItem){

                        StudentItem item = (StudentItem)visibleStudents.get(i);

                        if(item.checkState!=0){
                            selected.add(item);
                        }

                    }

                }

                // With at least one checked row, a confirmation naming the count is shown first;
                // for example three checked rows place "3" into the format slot of the
                // confirmation string. With none, only the no-target message appears.
                if(selected.size() > 0){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                    builder.setTitle(getStringRes(R.string.dialog_tag));
                    builder.setMessage(String.format(getStringRes(R.string.change_attend_batch_confirm),String.valueOf(selected.size())));
                    builder.setPositiveButton(getStringRes(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The same list built above is passed on, so the change dialog acts on
                            // exactly the rows counted in the confirmation. Cancel closes the
                            // dialog and leaves every checkbox as it was.
                            showChangeAttendDialog(selected);

                        }
                    });
                    builder.setNegativeButton(getStringRes(R.string.cancel_btn),null);
                    builder.show();

                }else{
                    showMessageDialog(getHostActivity()
                            ,getStringRes(R.string.dialog_tag)
                            ,getStringRes(R.string.no_target_attend_result)
                            ,true
                            ,false);

                }

            }
        });


        // 강의 스피너 설정
        weekAdapter = new LectureArrayAdapter(getAppContext()
                ,android.R.layout.simple_spinner_item,lectures);
        // weekAdapter wraps the lectures list itself, so loadLectures fills that list and then
        // notifies the adapter, and spinner positions map directly to indexes in lectures.
        weekSpinner.setAdapter(weekAdapter);
        weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // lectures only receives LectureItem objects from loadLectures, so this check
                // passes for every position that exists.
                if(lectures.get(position) instanceof LectureItem){

                    LectureItem selectedItem = (LectureItem)lectures.get(position);

                    // The selected week's values are copied into the shared lecture object rather
                    // than replacing it. Every later request, match and intent reads lectureNo, lectureWeek and classNo
                    // from here, and fields not copied keep their earlier values. The caller's
                    // LectureItem is changed too, since the constructor stored that same object.
                    lecture.lectureNo = selectedItem.lectureNo;
                    lecture.lectureWeek = selectedItem.lectureWeek;
                    lecture.classNo = selectedItem.classNo;
                    lecture.lectureDate = selectedItem.lectureDate;
                    lecture.startTime = selectedItem.startTime;
                    lecture.endTime = selectedItem.endTime;
                    lecture.lectureType = selectedItem.lectureType;

                    // The adapter is told the chosen position before students are requested.
                    // loadStudents then sends the lectureNo, lectureWeek and classNo just copied
                    // into lecture.
                    weekAdapter.setSelectedPosition(position);
                    loadStudents();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 조건선택 스피너 아이템 생성
        Pair<String,String> select_all = new Pair<>(getStringRes(R.string.search_stud_method_1),"select_all"); // 전체 보기
        Pair<String,String> select_attend = new Pair<>(getStringRes(R.string.search_stud_method_2),"select_attend"); // 출석자만 보기
        Pair<String,String> select_late = new Pair<>(getStringRes(R.string.search_stud_method_3),"select_late"); // 지각자만 보기
        Pair<String,String> select_early = new Pair<>(getStringRes(R.string.search_stud_method_4),"select_early"); // 조퇴자만 보기
        Pair<String,String> select_absent = new Pair<>(getStringRes(R.string.search_stud_method_5),"select_absent"); // 결석자만 보기
        methodOptions.add(select_all);
        methodOptions.add(select_attend);
        methodOptions.add(select_late);
        methodOptions.add(select_early);
        methodOptions.add(select_absent);

        methodAdapter = new PairSpinnerAdapter(getAppContext()
                ,android.R.layout.simple_spinner_item,methodOptions);
        methodSpinner.setAdapter(methodAdapter);
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The list is rebuilt from allStudents on every selection, so switching filters
                // does not lose rows, and the shared row objects keep their checkState across
                // filters.
                visibleStudents.clear(); // 보여지는 학생들 목록 리셋

                // Options are compared by the key in pair.second, ignoring case, not by the label
                // shown.
                Pair<String,String> selectedOption = methodOptions.get(position); // 선택된 조건 아이템


                if(selectedOption.second.equalsIgnoreCase("select_all")){ // 전체보기
                    visibleStudents.addAll(allStudents);

                }else if(selectedOption.second.equalsIgnoreCase("select_attend")){ // 출석자만 보기

                    for(int i=0;i<allStudents.size();i++){
                        if(allStudents.get(i) instanceof StudentItem){

                            final StudentItem item = (StudentItem)allStudents.get(i);

                            if(!TextUtils.isEmpty(item.attendStateCode)){
                                if(item.attendStateCode.equalsIgnoreCase("1")){ // 출석
                                    visibleStudents.add(item);
                                }else if(item.attendStateCode.equalsIgnoreCase("2")){ // 공결
                                    visibleStudents.add(item);
                                }else if(item.attendStateCode.equalsIgnoreCase("3")){ // 인정
                                    visibleStudents.add(item);
                                }

                            }

                        }
                    }


                }else if(selectedOption.second.equalsIgnoreCase("select_late")){ // 지각만 보기

                    for(int i=0;i<allStudents.size();i++){
                        if(allStudents.get(i) instanceof StudentItem){

                            final StudentItem item = (StudentItem)allStudents.get(i);

                            // Rows without a code are passed over; only code 4 is shown by this
                            // filter.
                            if(TextUtils.isEmpty(item.attendStateCode)){

                            }else if(item.attendStateCode.equalsIgnoreCase("4")){ // 지각만 보기
                                visibleStudents.add(item);
                            }

                        }
                    }

                }else if(selectedOption.second.equalsIgnoreCase("select_early")){ // 조퇴만 보기

                    for(int i=0;i<allStudents.size();i++){
                        if(allStudents.get(i) instanceof StudentItem){

                            final StudentItem item = (StudentItem)allStudents.get(i);

                            // Only code 5 is shown by this filter.
                            if(TextUtils.isEmpty(item.attendStateCode)){

                            }else if(item.attendStateCode.equalsIgnoreCase("5")){ // 조퇴만 보기
                                visibleStudents.add(item);
                            }

                        }
                    }

                }else if(selectedOption.second.equalsIgnoreCase("select_absent")){ // 결석만 보기

                    for(int i=0;i<allStudents.size();i++){
                        if(allStudents.get(i) instanceof StudentItem){

                            final StudentItem item = (StudentItem)allStudents.get(i);

                            // Only code 6 is shown by this filter.
                            if(TextUtils.isEmpty(item.attendStateCode)){

                            }else if(item.attendStateCode.equalsIgnoreCase("6")){ // 결석만 보기
                                visibleStudents.add(item);
                            }

                        }
                    }

                }else if(selectedOption.second.equalsIgnoreCase("select_not_attend")){ // 미출석만 보기

                    for(int i=0;i<allStudents.size();i++){
                        if(allStudents.get(i) instanceof StudentItem){

                            final StudentItem item = (StudentItem)allStudents.get(i);

                            if(TextUtils.isEmpty(item.attendStateCode)){

                            }else if(item.attendStateCode.equalsIgnoreCase("7")){ // 미출석만 보기
                                visibleStudents.add(item);
                            }

                        }
                    }

                }


                // 클라이언트 필터링이 완료되면 컨텐츠영역을 보여줘야함
                if(visibleStudents==null||visibleStudents.size()==0){
                    // When the filter matches nothing, the adapter is not refreshed; the recycler
                    // is hidden behind the empty message until a later selection or load shows it
                    // again.
                    emptyLayout.setVisibility(View.VISIBLE);
                    studentRecyclerView.setVisibility(View.GONE);

                }else{
                    emptyLayout.setVisibility(View.GONE);
                    studentRecyclerView.setVisibility(View.VISIBLE);

                    // 갱신
                    studentAdapter.refresh();

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        // 학생 리사이클러뷰 설정
        studentAdapter = new StudentListAdapter(visibleStudents,getAppContext());
        // Rows are laid out vertically with a divider between them and default animations.
        studentRecyclerView.addItemDecoration(new DividerItemDecoration(getAppContext(), DividerItemDecoration.VERTICAL));
        studentRecyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        studentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        studentRecyclerView.setAdapter(studentAdapter);
        // Every callback below receives the adapter position and item. Only the checkbox handler
        // reads visibleStudents by position; the others use the item argument directly.
        studentAdapter.setItemListener(new StudentListAdapter.StudentItemListener() {

            // 학생 아이템 클릭
            @Override
            public void onItemClick(int position, int type, RootItem item) {

                AppLog.logDebug("학생 셀 클릭됨");

                if(item instanceof StudentItem){
                    final StudentItem studentItem = (StudentItem)item;

                    // The detail screen receives the studentNo and the lecture with the currently
                    // selected week. The host activity is finished right after launching, so
                    // returning from the detail screen does not come back to this instance.
                    Intent intent = new Intent(getAppContext(), StudentDetailAttendListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("STUDENT_NO",studentItem.studentNo);
                    intent.putExtra("LECTURE_DATA",lecture);
                    launchActivity(intent);

                    // 현재 액티비티는 종료
                    getHostActivity().finish();

                }

            }

            // 출석 클릭
            @Override
            public void onAttendClick(int position, RootItem item) {


                if(item instanceof StudentItem){
                    final StudentItem studentItem = (StudentItem)item;

                    // A single-row change is refused for a row with no code yet, and for codes 2,
                    // 3 and 8, each with its own message. Any other code, including ones not
                    // listed in the change dialog, is allowed. checkState is not changed here.
                    if(TextUtils.isEmpty(studentItem.attendStateCode)||studentItem.attendStateCode.equalsIgnoreCase("null")){
                        showMessageDialog(getHostActivity()
                                ,getStringRes(R.string.dialog_tag)
                                ,getStringRes(R.string.cant_future_attend_change)
                                ,true
                                ,false);
                    }else{

                        if(studentItem.attendStateCode.equalsIgnoreCase("2")){
                            showMessageDialog(getHostActivity()
                                    ,getStringRes(R.string.dialog_tag)
                                    ,getStringRes(R.string.cant_pub_attend_attend_change)
                                    ,true
                                    ,false);
                        }else if(studentItem.attendStateCode.equalsIgnoreCase("3")){
                            showMessageDialog(getHostActivity()
                                    ,getStringRes(R.string.dialog_tag)
                                    ,getStringRes(R.string.cant_acp_attend_attend_change)
                                    ,true
                                    ,false);
                        }else if(studentItem.attendStateCode.equalsIgnoreCase("8")){
                            showMessageDialog(getHostActivity()
                                    ,getStringRes(R.string.dialog_tag)
                                    ,getStringRes(R.string.cant_rest_attend_change)
                                    ,true
                                    ,false);
                        }else{
                            // A one-element list reuses the batch dialog, so single and batch
                            // changes share one request path.
                            ArrayList<RootItem> targetStudents = new ArrayList<>();
                            targetStudents.add(studentItem);

                            showChangeAttendDialog(targetStudents);
                        }

                    }

                }

            }

            // 사진 클릭
            @Override
            public void onPhotoClick(int position, RootItem item) {

                AppLog.logDebug("사진 클릭됨");
                if(item instanceof StudentItem){
                    final StudentItem studentItem = (StudentItem)item;
                    // A photo tap opens a popup and stays on this screen, unlike a row tap, which
                    // leaves it.
                    showStudentDetail(studentItem);
                }

            }

            // 체크박스 클릭
            @Override
            public void onCheckboxClick(int position, RootItem item) {

                AppLog.logDebug("체크박스 클릭됨");

                // position is used as an index into visibleStudents, not the item argument, so it must
                // be the row's position in that list. Blocked rows are forced back to 0 before
                // their message shows, so a tap on them never leaves them checked.
                if(visibleStudents.get(position) instanceof StudentItem){

                    StudentItem studentItem = (StudentItem)visibleStudents.get(position);
                    // Blocked for the same codes as onAttendClick: an empty code or "null", and 2,
                    // 3 and 8.
                    if(TextUtils.isEmpty(studentItem.attendStateCode)||studentItem.attendStateCode.equalsIgnoreCase("null")){ // 아직 시간이되지 않음
                        studentItem.checkState = 0;
                        showMessageDialog(getHostActivity()
                                ,getStringRes(R.string.dialog_tag)
                                ,getStringRes(R.string.cant_future_attend_change)
                                ,true
                                ,false);
                    }else{

                        if(studentItem.attendStateCode.equalsIgnoreCase("2")){
                            studentItem.checkState = 0;
                            showMessageDialog(getHostActivity()
                                    ,getStringRes(R.string.dialog_tag)
                                    ,getStringRes(R.string.cant_pub_attend_attend_change)
                                    ,true
                                    ,false);
                        }else if(studentItem.attendStateCode.equalsIgnoreCase("3")){
                            studentItem.checkState = 0;
                            showMessageDialog(getHostActivity()
                                    ,getStringRes(R.string.dialog_tag)
                                    ,getStringRes(R.string.cant_acp_attend_attend_change)
                                    ,true
                                    ,false);
                        }else if(studentItem.attendStateCode.equalsIgnoreCase("8")){
                            studentItem.checkState = 0;
                            showMessageDialog(getHostActivity()
                                    ,getStringRes(R.string.dialog_tag)
                                    ,getStringRes(R.string.cant_rest_attend_change)
                                    ,true
                                    ,false);
                        }else{
                            // Allowed rows flip between 0 and 1; for example a checked row (1)
                            // becomes 0, and a row at 0 becomes 1.
                            studentItem.checkState = (studentItem.checkState == 0)?1:0;
                        }

                    }
                    // Refreshed in every branch, so a blocked row that was set back to 0 is
                    // redrawn unchecked.
                    studentAdapter.refresh();

                }

            }
        });


    }

    /*
     ---------------------------------------------------------------
     */

    /*
     |||||||||||||||||  로직 처리 메소드 ||||||||||||||||||
      --------------------------------------------------------------
     */

    // 현재 시간이 선택된 강의의 출석 가능 시간대인지 확인
    private boolean checkAttendable(boolean checkTime){

        // Stays false unless both bounds parse and the current time lies between them, so every
        // failure path reports not-in-time.
        boolean result = false;

        // If no week in lectures matches lectureNo, lectureWeek and classNo, the window is built from this new, unfilled
        // LectureItem.
        LectureItem item = new LectureItem();

        // The scan stops at the first week that matches all three keys; if the list holds
        // duplicate weeks, only the first is used.
        for(int i=0;i<lectures.size();i++){
            if(lectures.get(i) instanceof LectureItem){
                final LectureItem lectureItem = (LectureItem)lectures.get(i);

                // The match needs all three of lectureNo, lectureWeek and classNo, the same keys used by loadLectures to
                // choose the spinner position.
                if(lectureItem.lectureNo == lecture.lectureNo && lectureItem.lectureWeek == lecture.lectureWeek && lectureItem.classNo == lecture.classNo){
                    item = lectureItem;
                    break;
                }
            }
        }

        // Both bounds are built as yyyyMMddHHmmss text, so lectureDate must be 8 digits and startTime and endTime 4 digits
        // each. With startTime = "0930" and endTime = "1045", the window runs from 09:30:00 to 10:45:00 on day
        // lectureDate. Without a time check it covers the whole day, 00:00:00 to 23:59:59.
        String startDateTime = checkTime
            ?item.lectureDate + item.startTime + "00"
            :item.lectureDate + "000000";
        String endDateTime = checkTime
            ?item.lectureDate + item.endTime + "00"
            :item.lectureDate + "235959";
        // With permitTime at 0 there is no grace period, and both bounds are inclusive. For a
        // window from 09:30:00 to 10:45:00, 09:29:59 is rejected while 09:30:00 and 10:45:00 are
        // both accepted.
        long permitTime = 0;
        // Parsing uses the device's default time zone, and the current time comes from the device
        // clock, so the comparison is made in local device time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            Date startDate = dateFormat.parse(startDateTime);
            Date endDate = dateFormat.parse(endDateTime);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(new Date());
            // Comparing millisecond values is enough; the Calendar objects only wrap the parsed
            // dates and the current date.
            if (nowCal.getTimeInMillis() >= startCal.getTimeInMillis() - permitTime
                    && nowCal.getTimeInMillis() <= endCal.getTimeInMillis() + permitTime) {
                AppLog.logDebug("현재 시간은 시작시간 이후이고 종료시간 이전이다. 출석체크 가능 시간대임.");

                result = true;

            } else {
                AppLog.logDebug("현재 시간은 시작시간 이후이고 종료시간 이전이 아니다. 출석체크 불가능 시간대임.");
            }

        } catch (Exception e) {
            // Any parse or other exception is logged and the method returns false, which the
            // callers report as outside the attendance time.
            AppLog.logDebug("failed to parse date string : " + e.getMessage());
        }

        return result;
    }

    // 백버튼 누름
    public void navigateToLectureList(){

        // The list screen receives lecture as it is now, including the week last chosen in the
        // spinner. The intent is started from the host activity, and the host is finished right
        // after.
        Intent intent = new Intent(getAppContext(), LectureListForWeekActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LECTURE_DATA",lecture);
        getHostActivity().startActivity(intent);

        // 현재 액티비티는 종료
        getHostActivity().finish();

    }

    // 제한시간 선택 후 출석체크 시작
    private void openAttendMethod(final int attendMethod){

        // 타임피커팝업 표시
        TimeLimitPickerDialog timeLimitPickerDialog = new TimeLimitPickerDialog(getAppContext()
            , new TimeLimitPickerDialog.OnTimeLimitSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int second) {

                // Converts the picked duration to seconds; for example 1 hour, 5 minutes and 30
                // seconds gives 3600 + 300 + 30 = 3930. The sum is computed in int and then
                // widened to long.
                final long limitSeconds = (hourOfDay * 3600) + (minute * 60) + (second);
                AppLog.logDebug("hour : " + hourOfDay + " min : " + minute + " sec : " + second);

                // Tags 1 to 3 all open the beacon screen and differ only in ATTEND_METHOD. Tag 4
                // asks for a code type instead. Any other attendMethod does nothing.
                switch (attendMethod) {

                    // Each beacon case sends LECTURE_DATA, ATTEND_METHOD and LIMIT_TIME_SEC, then
                    // finishes the host activity, so the beacon screen replaces this one rather
                    // than returning to it.
                    case 1: // 비콘출석


                        // 비콘 출석 화면 오픈
                        Intent intent = new Intent(getAppContext(), VirtualBeaconActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("LECTURE_DATA",lecture);
                        intent.putExtra("ATTEND_METHOD",attendMethod);
                        intent.putExtra("LIMIT_TIME_SEC",limitSeconds);
                        launchActivity(intent);

                        // 현재 액티비티는 종료
                        getHostActivity().finish();

                        break;


                    case 2: // 중간

                        Intent midIntent = new Intent(getAppContext(), VirtualBeaconActivity.class);
                        midIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        midIntent.putExtra("LECTURE_DATA",lecture);
                        midIntent.putExtra("ATTEND_METHOD",attendMethod);
                        midIntent.putExtra("LIMIT_TIME_SEC",limitSeconds);
                        launchActivity(midIntent);

                        // 현재 액티비티는 종료
                        getHostActivity().finish();

                        break;

                    case 3: // 종료

                        Intent leaveIntent = new Intent(getAppContext(), VirtualBeaconActivity.class);
                        leaveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        leaveIntent.putExtra("LECTURE_DATA",lecture);
                        leaveIntent.putExtra("ATTEND_METHOD",attendMethod);
                        leaveIntent.putExtra("LIMIT_TIME_SEC",limitSeconds);
                        launchActivity(leaveIntent);

                        // 현재 액티비티는 종료
                        getHostActivity().finish();

                        break;

                    // The three buttons map to code types 1 (attend), 2 (mid) and 3 (leave) for
                    // requestAuthAttend. Dismissing the dialog without choosing sends no request.
                    case 4: // 문자 출석

                        AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                        builder.setTitle(getStringRes(R.string.dialog_tag));
                        builder.setMessage(getStringRes(R.string.msg_select_try_attend_code_type));
                        builder.setPositiveButton(getStringRes(R.string.tag_att_check_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                requestAuthAttend(limitSeconds,1);

                            }
                        });
                        builder.setNegativeButton(getStringRes(R.string.tag_mid_check_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                requestAuthAttend(limitSeconds,2);

                            }
                        });
                        builder.setNeutralButton(getStringRes(R.string.tag_lve_check_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                requestAuthAttend(limitSeconds,3);

                            }
                        });
                        builder.show();

                        break;

                }

            }
        }
            ,0,10,0,true);
        // Nothing is launched or requested until the picker reports a time through onTimeSet.
        timeLimitPickerDialog.show();

    }


    // 학생상세정보 팝업
    private void showStudentDetail(StudentItem studentItem){

        // The detail popup gets the student's studentNo and the current lecture with its selected week.
        UserDetailDialog dialog = new UserDetailDialog(getAppContext(),studentItem.studentNo,lecture);
        dialog.show();

    }

    // 대상학생 출석정보 일괄변경 다이얼로그 오픈
    private void showChangeAttendDialog(final ArrayList<RootItem> items){

        // A null list opens nothing. Both callers pass at least one row: the batch button checks
        // the count first and the single-row path builds a one-element list.
        if(items==null){
            return;
        }

        //다이얼로그 생성
        CharSequence[] list = {
                getStringRes(R.string.attend_state_cd_common_attend)
                , getStringRes(R.string.attend_state_cd_late)
                , getStringRes(R.string.attend_state_cd_early)
                , getStringRes(R.string.attend_state_cd_absent)
                , getStringRes(R.string.attend_state_cd_no_change)
        };

        // The dialog context is the one from getAppContext, like the other dialogs in this class.
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
        builder.setTitle(getAppContext().getString(R.string.tag_change_attend_result)); // 다이얼로그 제목
        builder.setIcon(R.drawable.ucheckplus_prof_icon); // 다이얼로그 아이콘

        // Entries 0 to 3 send codes "1", "4", "5" and "6". Entry 4, the no-change option, only
        // closes the dialog and sends no request.
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // Each entry takes lectureNo, lectureWeek and classNo from lecture at the moment of the choice, so a week
                // change in between would use the new week.
                JSONArray jsonArray = new JSONArray(); // item pk리스트 json

                // If building an entry throws, the loop stops and the array built so far is still
                // sent, so a failure can send fewer entries than were selected.
                try {

                    for(int i=0;i<items.size();i++){

                        // Each entry carries lecture_no, student_no, lecture_week and class_no;
                        // the new code itself travels separately as attend_state_cd.
                        if(items.get(i) instanceof StudentItem){
                            final StudentItem studentItem = (StudentItem)items.get(i);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("lecture_no",lecture.lectureNo);
                            jsonObject.put("student_no",studentItem.studentNo);
                            jsonObject.put("lecture_week",lecture.lectureWeek);
                            jsonObject.put("class_no",lecture.classNo);
                            jsonArray.put(jsonObject);
                        }

                    }

                }catch (Exception e){
                    AppLog.logDebug("파라메터 파싱 실패 : " + e.getMessage());
                }

                switch (which){
                    case 0:
                        requestUpdateAttend("1",jsonArray);
                        break;

                    case 1:
                        requestUpdateAttend("4",jsonArray);
                        break;

                    case 2:
                        requestUpdateAttend("5",jsonArray);
                        break;

                    case 3:
                        requestUpdateAttend("6",jsonArray);
                        break;
                }

                // Dismissed after choosing, whether or not a request was started.
                dialog.dismiss();

            }
        });
        builder.show();
    }


    // 인증코드 팝업 열기
    private void showAuthCode(String authCode,String endTime){

        // Shows the issued code with the validity text exactly as the server returned it.
        AuthCodeDialog authCodeDialog = new AuthCodeDialog(getAppContext(),authCode,endTime);
        authCodeDialog.show();

    }



    /*
     |||||||||||||||||  네트워킹 관련 메소드 ||||||||||||||||||
      --------------------------------------------------------------
     */

    // 인증코드 발급 API 요청
    private void requestAuthAttend(final long limitSec,final int authAttendType){

        // Issues an attendance code for the selected week. Progress is shown before sending and
        // hidden in the finally block or the error listener, so every completed response or
        // network error hides it.
        AppLog.logDebug("request - " + "requestSetAuthAttend");

        showProgress(getStringRes(R.string.msg_generate_auth_code));

        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSetAuthAttend");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/setAuthAttend.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{

                    // A body that is not valid JSON throws into the catch below and shows the
                    // network error dialog.
                    JSONObject rootObject = new JSONObject(response);

                    // api 처리결과
                    final int result = rootObject.optInt("result");

                    // Results other than 1 and 0 show nothing besides hiding the progress. A
                    // missing result field reads as 0 through optInt, and with no result_msg_cd it
                    // ends in the no-data toast.
                    switch (result){

                        // 성공
                        case 1 :

                            // 발급된 코드 정보를 담은 객체
                            JSONObject valueObject = rootObject.getJSONObject("value");
                            // getString throws when auth_code or valid_date is missing, so an
                            // incomplete success body shows the network error dialog instead of a
                            // code.
                            String authCode = valueObject.getString("auth_code");
                            String validDate = valueObject.getString("valid_date");

                            AppLog.logDebug("발급된 코드 : " + authCode);
                            AppLog.logDebug("유효 시간 : " + validDate);

                            // 코드 모달 오픈
                            showAuthCode(authCode,validDate);

                            break;

                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:

                            final String resultMsgCd = rootObject.optString("result_msg_cd");

                            // A server message code is turned into text by AttendanceText. For the
                            // token-invalid code, pressing OK goes to login; any other code only
                            // closes the dialog.
                            if(!TextUtils.isEmpty(resultMsgCd)){

                                final String errorMessage = AttendanceText.translateApiError(resultMsgCd,getAppContext());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                                builder.setTitle(getStringRes(R.string.dialog_tag));
                                builder.setMessage(errorMessage);
                                builder.setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(resultMsgCd.equalsIgnoreCase("error.api.tokeninvalid")){
                                            navigateToLogin();
                                        }

                                    }
                                });

                                // The dialog is shown only while the host activity is not
                                // finishing, since the response can arrive after the screen has
                                // begun to close.
                                if(!getHostActivity().isFinishing()){
                                    builder.show();
                                }


                            }else{
                                // 실패사유를 알 수 없음.
                                Toast.makeText(getAppContext()
                                        ,getStringRes(R.string.no_data)
                                        ,Toast.LENGTH_SHORT).show();
                            }

                            break;

                    }


                }catch (Exception e){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                    builder.setTitle(getStringRes(R.string.dialog_tag))
                            .setMessage(getStringRes(R.string.network_error))
                            .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    if(!getHostActivity().isFinishing()){
                        builder.show();
                    }

                }finally {

                    hideProgress();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                // Progress is hidden before the error dialog is built, so it is cleared even when
                // the dialog is then skipped because the host is finishing.
                hideProgress();

                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                builder.setTitle(getStringRes(R.string.dialog_tag))
                        .setMessage(getStringRes(R.string.network_error))
                        .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                if(!getHostActivity().isFinishing()){
                    builder.show();
                }

            }
        }){

            // params set
            @Override
            protected Map<String, String> getParams(){

                // Volley asks for these params when it builds the request body, so lecture's week
                // fields are read at that moment, not when the method was called.
                Map<String, String> params = new HashMap<>();
                // The token comes from UserPrefs on every request. Only the parameter keys are
                // logged further down, not their values.
                params.put("token", UserPrefs.getInstance(getAppContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                params.put("lecture_no", String.valueOf(lecture.lectureNo));
                params.put("lecture_week", String.valueOf(lecture.lectureWeek));
                params.put("class_no", String.valueOf(lecture.classNo));
                // The limit is sent in whole seconds, as computed from the picker in
                // openAttendMethod.
                params.put("limit_time", String.valueOf(limitSec));
                params.put("locale", AppUtils.getLanguageCode(getAppContext()));
                // 1, 2 or 3, matching the attend, mid and leave buttons of the code type dialog.
                params.put("type",String.valueOf(authAttendType));

                // 토큰이 로그에 남지 않도록 키만 기록
                AppLog.logDebug("params : " + params.keySet());

                return params;

            }

            // header set
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Headers are left as ApiRequest builds them; only the form params are customised.
                return super.getHeaders();

            }

        };

        // 요청 태그지정
        apiRequest.setTag(requestTag);
        // apiRequest 요청큐에 넣기
        requestQueue.add(apiRequest);


    }


    // 출결 정보 변경 API 요청
    private void requestUpdateAttend(final String attendStateCd,final JSONArray dataArray){

        // Sends one attendance code for every entry in dataArray. On success the local rows are
        // updated without reloading the list from the server.
        AppLog.logDebug("request - " + "requestUpdateAttend");

        showProgress(getStringRes(R.string.msg_update_attend_result));

        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestUpdateAttend");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/updateAttend.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{

                    JSONObject rootObject = new JSONObject(response);

                    // api 처리결과
                    final int result = rootObject.optInt("result");

                    switch (result){

                        // 성공
                        case 1 :

                            // For each student_no sent, the first row in each list whose studentNo
                            // matches, ignoring case, gets the new code and is unchecked. Rows
                            // with an empty code are skipped. Both lists hold the same objects, so
                            // the second loop writes the same values again.
                            for(int i=0;i<dataArray.length();i++){
                                try{

                                    // A missing student_no throws inside this per-entry try, so
                                    // only that entry is skipped and the remaining entries are
                                    // still applied.
                                    String studentNo = dataArray.getJSONObject(i).getString("student_no");

                                    // 전체 리스트 업데이트
                                    for(int k=0; k<allStudents.size();k++){
                                        if(allStudents.get(k) instanceof StudentItem){
                                            StudentItem item = (StudentItem)allStudents.get(k);
                                            // studentNo is compared ignoring case, and the break
                                            // stops at the first match, so with duplicate student
                                            // numbers only the first row changes.
                                            if(item.studentNo.equalsIgnoreCase(studentNo)&&!TextUtils.isEmpty(item.attendStateCode)){
                                                item.attendStateCode = attendStateCd;
                                                item.checkState = 0; // 체크해제
                                                break;
                                            }
                                        }
                                    }

                                    //선택된 리스트 업데이트
                                    for(int k=0;k<visibleStudents.size();k++){
                                        if(visibleStudents.get(k) instanceof StudentItem){
                                            StudentItem item = (StudentItem)visibleStudents.get(k);
                                            if(item.studentNo.equalsIgnoreCase(studentNo)&&!TextUtils.isEmpty(item.attendStateCode)){
                                                item.attendStateCode = attendStateCd;
                                                item.checkState = 0;
                                                break;
                                            }
                                        }
                                    }



                                }catch (Exception e){
                                    AppLog.logDebug("출결 통신 후처리 실패 : " + e.getMessage());
                                }
                            }


                            // visibleStudents is not filtered again here. With the late filter
                            // (code 4) active, a row changed to "1" stays visible, now showing
                            // code 1, until a filter is selected again.
                            studentAdapter.refresh();

                            break;

                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:

                            final String resultMsgCd = rootObject.optString("result_msg_cd");

                            if(!TextUtils.isEmpty(resultMsgCd)){

                                final String errorMessage = AttendanceText.translateApiError(resultMsgCd,getAppContext());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                                builder.setTitle(getStringRes(R.string.dialog_tag));
                                builder.setMessage(errorMessage);
                                builder.setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(resultMsgCd.equalsIgnoreCase("error.api.tokeninvalid")){
                                            navigateToLogin();
                                        }

                                    }
                                });

                                if(!getHostActivity().isFinishing()){
                                    builder.show();
                                }


                            }else{
                                // 실패사유를 알 수 없음.
                                Toast.makeText(getAppContext()
                                        ,getStringRes(R.string.no_data)
                                        ,Toast.LENGTH_SHORT).show();
                            }

                            break;

                    }


                }catch (Exception e){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                    builder.setTitle(getStringRes(R.string.dialog_tag))
                            .setMessage(getStringRes(R.string.network_error))
                            .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    if(!getHostActivity().isFinishing()){
                        builder.show();
                    }

                }finally {

                    hideProgress();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();

                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                builder.setTitle(getStringRes(R.string.dialog_tag))
                        .setMessage(getStringRes(R.string.network_error))
                        .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                if(!getHostActivity().isFinishing()){
                    builder.show();
                }

            }
        }){

            // params set
            @Override
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getAppContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                // The new code goes as one value for the whole batch, and the entries go as the
                // JSON array text, for example
                // [{"lecture_no":3,"student_no":"S1","lecture_week":2,"class_no":1}].
                params.put("attend_state_cd", attendStateCd);
                params.put("lecture_data",dataArray.toString());
                params.put("locale", AppUtils.getLanguageCode(getAppContext()));

                return params;

            }

            // header set
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return super.getHeaders();

            }

        };

        // 요청 태그지정
        apiRequest.setTag(requestTag);
        // apiRequest 요청큐에 넣기
        requestQueue.add(apiRequest);


    }

    // 강의 주차 목록 API 요청
    private void loadLectures(){

        // Fetches all weeks of the lecture. lectures is emptied before sending, and weekAdapter is
        // only notified after a successful parse.
        AppLog.logDebug("request - " + "requestSelectSimpleLectureDetail");

        showProgress(getStringRes(R.string.msg_select_simple_week_list));

        lectures.clear();

        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSelectSimpleLectureDetail");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/selectSimpleLectureDetail.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{

                    JSONObject rootObject = new JSONObject(response);

                    // api 처리결과
                    final int result = rootObject.optInt("result");

                    switch (result){

                        // 성공
                        case 1 :

                            // getJSONArray throws when value is missing or not an array, which
                            // leads to the network error dialog.
                            JSONArray dataArray = rootObject.getJSONArray("value");

                            if(dataArray!=null){

                                for(int i=0;i<dataArray.length();i++){
                                    LectureItem item = new LectureItem();
                                    item.viewType = 0; // 강의 아이템
                                    // Every week field is read with a required getter, so a single
                                    // incomplete entry aborts the parse. Weeks already added stay
                                    // in lectures, but the adapter is not notified and no week is
                                    // selected.
                                    item.lectureNo = dataArray.getJSONObject(i).getInt("lecture_no");
                                    item.lectureWeek = dataArray.getJSONObject(i).getInt("lecture_week");
                                    item.classNo = dataArray.getJSONObject(i).getInt("class_no");
                                    item.lectureDate = dataArray.getJSONObject(i).getString("lecture_date");
                                    item.startTime = dataArray.getJSONObject(i).getString("start_time");
                                    item.endTime = dataArray.getJSONObject(i).getString("end_time");
                                    item.lectureType = dataArray.getJSONObject(i).getString("lecture_type");

                                    lectures.add(item);

                                }

                                // 주차, 분반 순으로 정렬
                                sortLectures(lectures);

                                // Matching runs after sorting, so the index given to setSelection
                                // is the week's sorted position, the same index the spinner
                                // listener reads from lectures.
                                for(int i=0;i<lectures.size();i++){
                                    if(lectures.get(i) instanceof LectureItem){

                                        LectureItem item = (LectureItem)lectures.get(i);
                                        // 선택자동 세팅
                                        if(item.lectureNo == lecture.lectureNo && item.lectureWeek == lecture.lectureWeek && item.classNo == lecture.classNo){
                                            // Students are loaded through the spinner listener,
                                            // not called directly here. If no week matches lectureNo,
                                            // lectureWeek and classNo, nothing is selected by this loop.
                                            weekSpinner.setSelection(i); // 선택자동으로 바뀌면서 학생 목록을 서버에서 가져올것임!
                                            break;
                                        }
                                    }
                                }

                                //리스트 어댑터 갱신
                                weekAdapter.notifyDataSetChanged();


                            }else{
                                Toast.makeText(getAppContext()
                                        ,getStringRes(R.string.no_data)
                                        ,Toast.LENGTH_SHORT).show();
                            }

                            break;

                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:

                            final String resultMsgCd = rootObject.optString("result_msg_cd");

                            if(!TextUtils.isEmpty(resultMsgCd)){

                                final String errorMessage = AttendanceText.translateApiError(resultMsgCd,getAppContext());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                                builder.setTitle(getStringRes(R.string.dialog_tag));
                                builder.setMessage(errorMessage);
                                builder.setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(resultMsgCd.equalsIgnoreCase("error.api.tokeninvalid")){
                                            navigateToLogin();
                                        }

                                    }
                                });

                                if(!getHostActivity().isFinishing()){
                                    builder.show();
                                }


                            }else{
                                // 실패사유를 알 수 없음.
                                Toast.makeText(getAppContext()
                                        ,getStringRes(R.string.no_data)
                                        ,Toast.LENGTH_SHORT).show();
                            }

                            break;

                    }


                }catch (Exception e){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                    builder.setTitle(getStringRes(R.string.dialog_tag))
                            .setMessage(getStringRes(R.string.network_error))
                            .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    if(!getHostActivity().isFinishing()){
                        builder.show();
                    }

                }finally {

                    hideProgress();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();

                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                builder.setTitle(getStringRes(R.string.dialog_tag))
                        .setMessage(getStringRes(R.string.network_error))
                        .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                if(!getHostActivity().isFinishing()){
                    builder.show();
                }

            }
        }){

            // params set
            @Override
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getAppContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                // Only lecture_no is sent, so the response covers every week and class of the
                // lecture.
                params.put("lecture_no", String.valueOf(lecture.lectureNo));
                params.put("locale", AppUtils.getLanguageCode(getAppContext()));

                return params;

            }

            // header set
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return super.getHeaders();

            }

        };

        // 요청 태그지정
        apiRequest.setTag(requestTag);
        // apiRequest 요청큐에 넣기
        requestQueue.add(apiRequest);



    }

    // 학생 목록 API 요청
    public void loadStudents(){

        // Loads the students of the week currently held in lecture. Both lists are cleared before
        // sending, so if the request fails they stay empty.
        AppLog.logDebug("request - " + "requestSelectStudent");

        showProgress(getStringRes(R.string.msg_select_student_list));

        allStudents.clear(); // 전체 학생리스트
        visibleStudents.clear(); // 선택된 학생 리스트

        AnalyticsTracker.trackEvent(ApiConfig.homeUrl, "requestSelectStudent");

        ApiRequest apiRequest = new ApiRequest(1, // POST
                ApiConfig.homeUrl + "/api/pro/selectStudent.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{

                    JSONObject rootObject = new JSONObject(response);

                    // api 처리결과
                    final int result = rootObject.optInt("result");

                    switch (result){

                        // 성공
                        case 1 :

                            JSONArray dataArray = rootObject.getJSONArray("value");

                            if(dataArray!=null){

                                for(int i=0;i<dataArray.length();i++){

                                    StudentItem item = new StudentItem();
                                    item.viewType = 0; // 학생 아이템
                                    // student_no, student_nm and all stud_cnt_ counts are
                                    // required, so any of them missing aborts the whole list. The
                                    // other fields use optString and become "" when absent. A JSON
                                    // null comes back as the text "null", which is why the click
                                    // handlers test for that text.
                                    item.studentNo = dataArray.getJSONObject(i).getString("student_no");
                                    item.studentName = dataArray.getJSONObject(i).getString("student_nm");
                                    item.studentPhoto = dataArray.getJSONObject(i).optString("student_photo");
                                    item.studentDevice = dataArray.getJSONObject(i).optString("student_device");
                                    item.fcmId = dataArray.getJSONObject(i).optString("student_fcm_id");
                                    item.deptName = dataArray.getJSONObject(i).optString("dept_nm");
                                    item.statusType = dataArray.getJSONObject(i).optString("status_type");
                                    // An absent code becomes "", which the handlers treat as a
                                    // session not yet reached and the filters skip.
                                    item.attendStateCode = dataArray.getJSONObject(i).optString("attend_state_cd");
                                    item.timeAttend = dataArray.getJSONObject(i).optString("time_attend");
                                    item.timeMiddle = dataArray.getJSONObject(i).optString("time_middle");
                                    item.timeLeave = dataArray.getJSONObject(i).optString("time_leave");
                                    item.countAll = dataArray.getJSONObject(i).getInt("stud_cnt_all");
                                    item.countAttend = dataArray.getJSONObject(i).getInt("stud_cnt_attend");
                                    item.countPublicAttend = dataArray.getJSONObject(i).getInt("stud_cnt_pub_attend");
                                    item.countAcceptAttend = dataArray.getJSONObject(i).getInt("stud_cnt_acp_attend");
                                    item.countLate = dataArray.getJSONObject(i).getInt("stud_cnt_late");
                                    item.countEarly = dataArray.getJSONObject(i).getInt("stud_cnt_early");
                                    item.countAbsent = dataArray.getJSONObject(i).getInt("stud_cnt_absent");
                                    item.countNo = dataArray.getJSONObject(i).getInt("stud_cnt_no");

                                    // 전체 리스트에 삽입
                                    allStudents.add(item);

                                }

                                // 정렬
                                sortStudents(allStudents);

                                // Starts visibleStudents as the full sorted list, matching the
                                // show-all option that the filter spinner is reset to right after.
                                visibleStudents.addAll(allStudents);

                            }else{

                                Toast.makeText(getAppContext()
                                        ,getStringRes(R.string.no_data)
                                        ,Toast.LENGTH_SHORT).show();

                            }

                            // 조건스피너를 첫 항목(전체 보기)으로 변경
                            methodSpinner.setSelection(0);

                            // 클라이언트 필터링이 완료되면 컨텐츠영역을 보여줘야함
                            if(visibleStudents==null||visibleStudents.size()==0){
                                // Visibility is decided here as well as in the filter listener, so
                                // the view is right after a load even when the filter selection
                                // does not change and its listener is not called.
                                emptyLayout.setVisibility(View.VISIBLE);
                                studentRecyclerView.setVisibility(View.GONE);

                            }else{
                                emptyLayout.setVisibility(View.GONE);
                                studentRecyclerView.setVisibility(View.VISIBLE);

                                // 갱신
                                studentAdapter.refresh();

                            }

                            break;

                        // 실패, 서버로부터 메세지가 전달됨.
                        case 0:

                            final String resultMsgCd = rootObject.optString("result_msg_cd");

                            if(!TextUtils.isEmpty(resultMsgCd)){

                                final String errorMessage = AttendanceText.translateApiError(resultMsgCd,getAppContext());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                                builder.setTitle(getStringRes(R.string.dialog_tag));
                                builder.setMessage(errorMessage);
                                builder.setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(resultMsgCd.equalsIgnoreCase("error.api.tokeninvalid")){
                                            navigateToLogin();
                                        }

                                    }
                                });

                                if(!getHostActivity().isFinishing()){
                                    builder.show();
                                }


                            }else{
                                // 실패사유를 알 수 없음.
                                Toast.makeText(getAppContext()
                                        ,getStringRes(R.string.no_data)
                                        ,Toast.LENGTH_SHORT).show();
                            }

                            break;

                    }


                }catch (Exception e){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                    builder.setTitle(getStringRes(R.string.dialog_tag))
                            .setMessage(getStringRes(R.string.network_error))
                            .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    if(!getHostActivity().isFinishing()){
                        builder.show();
                    }

                }finally {

                    hideProgress();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug("error : " + error.getMessage());
                hideProgress();

                AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext());
                builder.setTitle(getStringRes(R.string.dialog_tag))
                        .setMessage(getStringRes(R.string.network_error))
                        .setPositiveButton(getStringRes(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                if(!getHostActivity().isFinishing()){
                    builder.show();
                }

            }
        }){

            // params set
            @Override
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getAppContext()).getEncryptedToken());
                params.put("hmac", AppUtils.getCurrentDate());
                // The week is identified by lecture_no, lecture_week and class_no. An empty
                // student_no is sent with the request.
                params.put("lecture_no", String.valueOf(lecture.lectureNo));
                params.put("lecture_week", String.valueOf(lecture.lectureWeek));
                params.put("class_no", String.valueOf(lecture.classNo));
                params.put("student_no", "");
                params.put("locale", AppUtils.getLanguageCode(getAppContext()));

                return params;

            }

            // header set
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return super.getHeaders();

            }

        };

        // 요청 태그지정
        apiRequest.setTag(requestTag);
        // apiRequest 요청큐에 넣기
        requestQueue.add(apiRequest);

    }

    // 학생 정렬 메소드 (이름순)
    private void sortStudents(ArrayList<RootItem> students){
        // Empty or null lists are left as they are.
        if(students==null||students.size()==0){
            return;
        }

        Collections.sort(students, new Comparator<RootItem>() {
            @Override
            public int compare(RootItem obj1, RootItem obj2) {
                return compareItems(obj1, obj2);
            }

            public int compareItems(RootItem item1, RootItem item2) {
                // Only StudentItem objects are added to allStudents, so every pair is compared by
                // name; the 0 return keeps any other item type in place.
                if (!(item1 instanceof StudentItem) || !(item2 instanceof StudentItem)) {
                    return 0;
                }
                final StudentItem student1 = (StudentItem) item1;
                final StudentItem student2 = (StudentItem) item2;

                // String.compareTo orders by UTF-16 code units, so it is case-sensitive and not
                // locale-aware: "Bob" sorts before "alice". Rows with equal names keep their
                // server order, since Collections.sort is stable.
                return student1.studentName.compareTo(student2.studentName);
            }
        });

    }

    // 강의 정렬 메소드
    private void sortLectures(ArrayList<RootItem> dataList){
        if(dataList==null||dataList.size()==0){
            return;
        }

        Collections.sort(dataList, new Comparator<RootItem>() {
            @Override
            public int compare(RootItem obj1, RootItem obj2) {
                return compareItems(obj1, obj2);
            }

            public int compareItems(RootItem item1, RootItem item2) {
                if (!(item1 instanceof LectureItem) || !(item2 instanceof LectureItem)) {
                    // Only LectureItem objects reach this list, so every pair is ordered by week
                    // and class.
                    return 0;
                }
                final LectureItem lecture1 = (LectureItem) item1;
                final LectureItem lecture2 = (LectureItem) item2;

                // Weeks are ordered by lectureWeek, then by classNo. For example, (2, 1) comes before (2, 3),
                // which comes before (3, 1).
                if(lecture1.lectureWeek < lecture2.lectureWeek){
                    return -1;
                }else if(lecture2.lectureWeek < lecture1.lectureWeek){
                    return 1;
                }else{ // 둘의 주차가 같음.

                    if(lecture1.classNo < lecture2.classNo){
                        return -1;
                    }else if(lecture2.classNo < lecture1.classNo){
                        return 1;
                    }

                    // Equal week and class keep their relative server order, as the sort is
                    // stable.
                    return 0;

                }
            }
        });

    }

    /*
     ---------------------------------------------------------------
     */

    /*
     |||||||||||||||||  생명주기 콜백메소드  ||||||||||||||||||
      --------------------------------------------------------------
     */

    @Override
    public void onResume() {
        // The week list is fetched again every time the fragment resumes, and the students of the
        // matching week are then loaded through the week spinner's selection.
        super.onResume();

        // 강의 주차 목록 요청
        loadLectures();

    }
}
