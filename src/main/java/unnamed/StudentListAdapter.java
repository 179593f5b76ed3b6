/*
 * Binds student rows for one lecture week. Each row shows a tick box from checkState, name with
 * student number, department, a photo fetched over the network, three check times converted to
 * clock time, and a coloured attendance state button. Only viewType 0 gets a real row; any other
 * type gets an empty placeholder that binding skips. The adapter reads the caller's list directly,
 * so callers change that list and then call refresh. Taps on the row, state button, photo and tick
 * box go to the registered listener, if any.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.StudentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 강의 주차 학생 리스트 어댑터 (체크박스, 사진, 이름/학번, 학과, 출석상태 버튼, 출석/중간/퇴실 시간)
 */
public class StudentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private StudentItemListener listener;

    /**
     * This is the caller's list itself; its contents decide item count and view types.
     */
    private ArrayList<RootItem> items;
    private Context context;

    public StudentListAdapter(ArrayList<RootItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItemListener(StudentItemListener listener) {
        this.listener = listener;
    }

    // 리스트 갱신
    public void refresh() {
        // Rebinds everything; this adapter sends no item-level change notifications.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's own viewType picks the holder: 0 gives a student row, anything else an empty
        // view.
        return items.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Explicit match-width params are needed because the row is inflated without a parent,
        // which drops the root's XML layout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        switch (viewType) {
            case 0:
                View studentLayout = inflater.inflate(R.layout.student_row_cell, null);
                studentLayout.setLayoutParams(params);
                return new StudentViewHolder(studentLayout);
            default:
                // Placeholder for unknown types: a bare View with no content.
                return new EmptyViewHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {

        // Skips placeholders and any item that is not a StudentItem, so a viewType that does not
        // match the item's class gives a blank row instead of a failed cast.
        if (!(itemHolder instanceof StudentViewHolder) || !(items.get(position) instanceof StudentItem)) {
            return;
        }

        final StudentViewHolder holder = (StudentViewHolder) itemHolder;
        final StudentItem student = (StudentItem) items.get(position);

        // 체크박스 (state 0 이면 해제, 나머지는 선택)
        holder.checkBox.setImageResource(student.checkState == 0
                ? R.drawable.checkbox_off_background
                : R.drawable.checkbox_on_background);

        // 이름 (학번), 학과
        holder.nameView.setText(AppUtils.concatStrings(student.studentName, " (", student.studentNo, ")"));
        // isEmpty also treats the text "null" as empty, so such a department shows blank.
        holder.deptView.setText(isEmpty(student.deptName) ? "" : student.deptName);

        // 사진 (없으면 기본 이미지)
        loadPhoto(holder.photoView, student.studentPhoto);

        // 출석 / 중간 / 퇴실 시간 (yyyyMMddHHmmss -> HH:mm:ss)
        holder.attendTimeView.setText(formatTime(student.timeAttend));
        holder.middleTimeView.setText(formatTime(student.timeMiddle));
        holder.leaveTimeView.setText(formatTime(student.timeLeave));

        // 출석상태 버튼 (AttendAdapter 와 같은 색)
        if (isEmpty(student.attendStateCode) || !TextUtils.isDigitsOnly(student.attendStateCode)) {
            holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_grey));
            holder.stateButton.setText(context.getString(R.string.tag_no_check));
        } else {
            int code = Integer.parseInt(student.attendStateCode);
            holder.stateButton.setText(AttendanceText.getAttendStateName(context, code));
            // Codes 1 to 3 are green, 4 yellow, 5 orange, 6 red, 7 violet and 8 grey. Code 0 only
            // logs, and codes above 8 match no case; neither sets a background here.
            switch (code) {
                case 0: AppLog.logDebug("출석상태 획득 오류!!"); break;
                case 1: case 2: case 3: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_green)); break;
                case 4: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_yellow)); break;
                case 5: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_orange)); break;
                case 6: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_red)); break;
                case 7: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_violet)); break;
                case 8: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_grey)); break;
            }
        }

        // 클릭 이벤트 (모두 행 위치를 넘김)
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps.
                if (listener != null) {
                    listener.onItemClick(position, items.get(position).viewType, items.get(position));
                }
            }
        });
        holder.stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAttendClick(position, items.get(position));
                }
            }
        });
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPhotoClick(position, items.get(position));
                }
            }
        });
        holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCheckboxClick(position, items.get(position));
                }
            }
        });
    }

    // 빈 값 또는 "null" 문자열
    private boolean isEmpty(String value) {
        // equalsIgnoreCase makes "NULL" or "Null" count as empty too; TextUtils.isEmpty handles a
        // null reference first.
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null");
    }

    // 체크 시간 표시 (없으면 미체크)
    private String formatTime(String dateTime) {
        if (isEmpty(dateTime)) {
            return context.getString(R.string.tag_no_check);
        }
        try {
            // Parses the full stamp and keeps only the clock part; for example, a stamp ending in
            // 093005 becomes 09:30:05. Text that does not parse is shown as received.
            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
            return new SimpleDateFormat("HH:mm:ss").format(date);
        } catch (Exception e) {
            AppLog.logDebug("데이터 파싱 실패 : " + e.getMessage());
            return dateTime;
        }
    }

    // 학생 사진 로드 (재사용된 뷰에 이전 사진이 들어가지 않도록 태그로 확인)
    private void loadPhoto(final ImageView photoView, final String photoUrl) {
        // The default image is set first so a recycled view never keeps the previous student's
        // photo while loading or when there is none.
        photoView.setImageResource(R.drawable.emptyuser);
        // The tag records which URL this view currently wants. It is set even for an empty or null
        // URL, so a late response for an earlier URL is rejected.
        photoView.setTag(photoUrl);
        if (isEmpty(photoUrl)) {
            return;
        }
        // A maximum width and height of 0 decode at full size, and RGB_565 halves memory against
        // ARGB_8888. With a null error listener, a failed load leaves the default image.
        ImageRequest request = new ImageRequest(photoUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Applied only if the view still wants this URL; a view rebound to another student
                // in the meantime ignores the stale bitmap.
                if (photoUrl.equals(photoView.getTag())) {
                    photoView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
        RequestManager.getRequestQueue(context).add(request);
    }

    class StudentViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rowLayout;
        public RelativeLayout checkBoxLayout;
        public ImageView checkBox, photoView;
        public TextView nameView, deptView, attendTimeView, middleTimeView, leaveTimeView;
        public Button stateButton;

        public StudentViewHolder(View itemLayout) {
            super(itemLayout);
            rowLayout = (LinearLayout) itemLayout.findViewById(R.id.student_row_ll);
            checkBoxLayout = (RelativeLayout) itemLayout.findViewById(R.id.student_row_checkbox_rl);
            checkBox = (ImageView) itemLayout.findViewById(R.id.student_row_checkbox_iv);
            photoView = (ImageView) itemLayout.findViewById(R.id.student_row_photo_iv);
            nameView = (TextView) itemLayout.findViewById(R.id.student_row_name_tv);
            deptView = (TextView) itemLayout.findViewById(R.id.student_row_dept_tv);
            attendTimeView = (TextView) itemLayout.findViewById(R.id.student_row_attend_time_tv);
            middleTimeView = (TextView) itemLayout.findViewById(R.id.student_row_middle_time_tv);
            leaveTimeView = (TextView) itemLayout.findViewById(R.id.student_row_leave_time_tv);
            stateButton = (Button) itemLayout.findViewById(R.id.student_row_attend_state_btn);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemLayout) {
            super(itemLayout);
        }
    }

    public interface StudentItemListener {
        /**
         * position 은 행 위치 (LectureStudentFragment 는 보이는 리스트의 인덱스로 씀), type 은 아이템의 viewType
         */
        public void onItemClick(int position, int type, RootItem item);
        public void onAttendClick(int position, RootItem item);
        public void onPhotoClick(int position, RootItem item);
        public void onCheckboxClick(int position, RootItem item);
    }
}
