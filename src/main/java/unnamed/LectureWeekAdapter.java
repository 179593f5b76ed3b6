/*
 * Binds a list of RootItem entries to a RecyclerView, one row per entry, with each entry's
 * viewType choosing the row: 0 inflates the weekly lecture row and any other value gets an empty
 * View. For type-0 entries that are LectureItem objects, onBindViewHolder fills in the week title,
 * a reformatted date and time range, the room, the lecture-type and leave badges, and six
 * horizontal bars sized by each count's share of totalCount. The constructor keeps the caller's
 * list by reference, so the caller owns it and must notify the adapter after changing it. Row
 * clicks go to whatever OnItemClickListener setListener stored, read when the click happens.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LectureWeekAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Backing list shared with the caller; each entry's viewType field drives both getItemViewType
     * and the branch taken in onBindViewHolder.
     */
    private ArrayList<RootItem> items;
    private Context context;
    /**
     * Stays null until setListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    public LectureWeekAdapter(ArrayList<RootItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Works whether it is called before or after rows are bound, because each click handler reads
     * this field at click time rather than at bind time.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Unlike getItemViewType and onBindViewHolder, this does not check items for null, so the
        // constructor must receive a non-null list.
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (viewType) {
            case 0:
                // Inflating with a null root drops the layout_ attributes of the row's XML root,
                // so the next line sets explicit parameters that fill the parent's width and wrap
                // the height.
                View normalView = inflater.inflate(R.layout.lecture_list_for_week_row_cell, null);
                normalView.setLayoutParams(lp);
                return new LectureWeekViewHolder(normalView);
            // Any viewType other than 0 gets a bare, empty View, so such entries take up a
            // position in the list but show nothing.
            default:
                return new BlankViewHolder(new View(context));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here reaches onCreateViewHolder as viewType, so the item types and
        // the cases handled there must agree.
        if (items != null) {
            return items.get(position).viewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (items == null) {
            return ;
        }
        // Both the holder class and the entry class are checked below, so a type-0 entry that is
        // not a LectureItem is left unbound, and entries of any other type bind nothing.
        switch (items.get(position).viewType) {
            case 0:
                if (holder instanceof LectureWeekViewHolder && items.get(position) instanceof LectureItem) {
                    LectureWeekViewHolder primaryHolder = (LectureWeekViewHolder) holder;
                    LectureItem item = (LectureItem) items.get(position);

                    // row 설정
                    String week = AppUtils.concatStrings("[", String.valueOf(item.lectureWeek), context.getString(R.string.tag_week), "] ", item.title);
                    // The title is "[", lectureWeek, the tag_week string, "] " and the title in
                    // that order; for example, week 3 with title "Intro" gives "[3" + tag_week +
                    // "] Intro".
                    primaryHolder.weekNameText.setText(week);

                    String date = "";
                    String stime = "";
                    String etime = "";

                    // One formatter is reused by switching its pattern, so the order matters: each
                    // value is parsed with the current pattern before applyPattern changes it. The
                    // "(E)" part adds the day-of-week name in the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    try {
                        Date orgDate = sdf.parse(item.lectureDate);
                        sdf.applyPattern("yyyy-MM-dd (E)");
                        date = sdf.format(orgDate);

                        // Times are six digits of hour, minute and second; for example, startTime
                        // "093000" and endTime "104500" become "09:30" and "10:45".
                        sdf.applyPattern("HHmmss");
                        Date sDate = sdf.parse(item.startTime);
                        Date eDate = sdf.parse(item.endTime);
                        sdf.applyPattern("HH:mm");
                        stime = sdf.format(sDate);
                        etime = sdf.format(eDate);
                    } catch (Exception e) {
                        // A failure at any step leaves the later strings empty. A bad time still
                        // keeps the date that was already formatted, and a bad lectureDate leaves
                        // all three empty, so the row shows only " -".
                        AppLog.logDebug("date parse error : " + e.getMessage());
                    }
                    // Combines the date, a space, the start time, a hyphen and the end time,
                    // giving text shaped like "yyyy-MM-dd (E) 09:30-10:45".
                    date = AppUtils.concatStrings(date, " ", stime, "-", etime);
                    primaryHolder.dateText.setText(date);

                    // The room shows as its name followed by its number in parentheses.
                    String roomInfo = AppUtils.concatStrings(item.roomName, " (", item.roomNumber, ")");
                    primaryHolder.roomText.setText(roomInfo);

                    // 강의 구분
                    if (!TextUtils.isEmpty(item.lectureType) && TextUtils.isDigitsOnly(item.lectureType)) {
                        // The condition above admits only non-empty, digit-only codes before
                        // parseInt runs; for any other code, neither the label nor the colours are
                        // set on this holder.
                        primaryHolder.lectureTypeText.setText(AttendanceText.getLectureTypeName(context, item.lectureType));
                        // Codes 1, 2 and 3 each give the block background and the label text one
                        // shared colour; any other number sets no colour, so these views keep
                        // whatever colours they last had.
                        switch (Integer.parseInt(item.lectureType)) {
                            case 1:
                                primaryHolder.lectureTypeBlock.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
                                primaryHolder.lectureTypeText.setTextColor(context.getResources().getColor(R.color.darkgreen));
                                break;
                            case 2:
                                primaryHolder.lectureTypeBlock.setBackgroundColor(context.getResources().getColor(R.color.darkyellow));
                                primaryHolder.lectureTypeText.setTextColor(context.getResources().getColor(R.color.darkyellow));
                                break;
                            case 3:
                                primaryHolder.lectureTypeBlock.setBackgroundColor(context.getResources().getColor(R.color.mediumgray));
                                primaryHolder.lectureTypeText.setTextColor(context.getResources().getColor(R.color.mediumgray));
                                break;
                            default:
                                // 아무 것도 안함
                                break;
                        }
                    }

                    // Only "Y", in either letter case, marks leave as used, with green colours;
                    // every other value, including an empty string, shows the not-used label in
                    // gray.
                    if (item.useLeave.equalsIgnoreCase("Y")) {
                        primaryHolder.useLeaveBlock.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
                        primaryHolder.useLeaveText.setTextColor(context.getResources().getColor(R.color.darkgreen));
                        primaryHolder.useLeaveText.setText(context.getString(R.string.tag_leave_use));
                    } else {
                        primaryHolder.useLeaveBlock.setBackgroundColor(context.getResources().getColor(R.color.mediumgray));
                        primaryHolder.useLeaveText.setTextColor(context.getResources().getColor(R.color.mediumgray));
                        primaryHolder.useLeaveText.setText(context.getString(R.string.tag_leave_not_use));
                    }

                    // The chart and each of its six rows are made visible on every bind, and the
                    // unable row is hidden, so a recycled holder always shows the same set of
                    // rows.
                    primaryHolder.chartContainer.setVisibility(View.VISIBLE);
                    // Each share is count * 100 / totalCount, computed in float after an integer
                    // multiply. A totalCount of zero or less is replaced by 1 to avoid dividing by
                    // zero, and a count of zero or less keeps its share at 0. Example: attendCount
                    // 7 with totalCount 20 gives 700 / 20 = 35.0.
                    float attend = 0.0f, pubAttend = 0.0f, acpAttend = 0.0f, late = 0.0f, early = 0.0f, absent = 0.0f;
                    if (item.attendCount > 0) {
                        attend = (float) (item.attendCount * 100) / (item.totalCount > 0 ? item.totalCount : 1);
                    }
                    if (item.publicAttendCount > 0) {
                        pubAttend = (float) (item.publicAttendCount * 100) / (item.totalCount > 0 ? item.totalCount : 1);
                    }
                    if (item.acceptAttendCount > 0) {
                        acpAttend = (float) (item.acceptAttendCount * 100) / (item.totalCount > 0 ? item.totalCount : 1);
                    }
                    if (item.lateCount > 0) {
                        late = (float) (item.lateCount * 100) / (item.totalCount > 0 ? item.totalCount : 1);
                    }
                    if (item.earlyCount > 0) {
                        early = (float) (item.earlyCount * 100) / (item.totalCount > 0 ? item.totalCount : 1);
                    }
                    if (item.absentCount > 0) {
                        absent = (float) (item.absentCount * 100) / (item.totalCount > 0 ? item.totalCount : 1);
                    }

                    AppLog.logDebug("absent : " + item.absentCount);
                    AppLog.logDebug("all : " + item.totalCount);

                    // Prints at most one decimal digit and drops a trailing zero, so 35.0 shows as
                    // "35" and 7 of 21 (33.33...) shows as "33.3".
                    DecimalFormat df = new DecimalFormat("#.#");

                    // The space for bars is the screen width in pixels minus 160dp converted to
                    // pixels; on a 1080-pixel screen at density 3.0, that is 1080 - 480 = 600
                    // pixels.
                    int totalWidth = context.getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.f + 80.f, context.getResources().getDisplayMetrics());
                    primaryHolder.attendRow.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams attendParams = primaryHolder.attendBar.getLayoutParams();
                    // A bar's width is its share of totalWidth; for example, 35% of 600 gives 210
                    // pixels, while a zero share gets width 1 instead of 0.
                    attendParams.width = (attend != 0.f ? (int) (totalWidth * attend / 100.f) : 1);
                    primaryHolder.attendBar.setLayoutParams(attendParams);
                    primaryHolder.attendTagText.setText(context.getString(R.string.chart_common_attend));
                    // The value label shows the raw count and its rounded share, for example "7
                    // (35%)".
                    primaryHolder.attendValueText.setText(item.attendCount + " (" + df.format(attend) + "%)");

                    // Same width and label steps as the attend row, applied to the public-attend
                    // count.
                    primaryHolder.pubAttendRow.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams pubAttendParams = primaryHolder.pubAttendBar.getLayoutParams();
                    pubAttendParams.width = (pubAttend != 0.f ? (int) (totalWidth * pubAttend / 100.f) : 1);
                    primaryHolder.pubAttendBar.setLayoutParams(pubAttendParams);
                    primaryHolder.pubAttendTagText.setText(context.getString(R.string.chart_public_attend));
                    primaryHolder.pubAttendValueText.setText(item.publicAttendCount + " (" + df.format(pubAttend) + "%)");

                    // Same steps again, applied to the accept-attend count.
                    primaryHolder.acpAttendRow.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams acpAttendParams = primaryHolder.acpAttendBar.getLayoutParams();
                    acpAttendParams.width = (acpAttend != 0.f ? (int) (totalWidth * acpAttend / 100.f) : 1);
                    primaryHolder.acpAttendBar.setLayoutParams(acpAttendParams);
                    primaryHolder.acpAttendTagText.setText(context.getString(R.string.chart_accept_attend));
                    primaryHolder.acpAttendValueText.setText(item.acceptAttendCount + " (" + df.format(acpAttend) + "%)");

                    // Same steps, applied to the late count.
                    primaryHolder.lateRow.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lateParams = primaryHolder.lateBar.getLayoutParams();
                    lateParams.width = (late != 0.f ? (int) (totalWidth * late / 100.f) : 1);
                    primaryHolder.lateBar.setLayoutParams(lateParams);
                    primaryHolder.lateTagText.setText(context.getString(R.string.chart_late));
                    primaryHolder.lateValueText.setText(item.lateCount + " (" + df.format(late) + "%)");

                    // Same steps, applied to the early count.
                    primaryHolder.earlyRow.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams earlyParams = primaryHolder.earlyBar.getLayoutParams();
                    earlyParams.width = (early != 0.f ? (int) (totalWidth * early / 100.f) : 1);
                    primaryHolder.earlyBar.setLayoutParams(earlyParams);
                    primaryHolder.earlyTagText.setText(context.getString(R.string.chart_early));
                    primaryHolder.earlyValueText.setText(item.earlyCount + " (" + df.format(early) + "%)");

                    // Same steps, applied to the absent count.
                    primaryHolder.absentRow.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams absentParams = primaryHolder.absentBar.getLayoutParams();
                    absentParams.width = (absent != 0.f ? (int) (totalWidth * absent / 100.f) : 1);
                    primaryHolder.absentBar.setLayoutParams(absentParams);
                    primaryHolder.absentTagText.setText(context.getString(R.string.chart_absent));
                    primaryHolder.absentValueText.setText(item.absentCount + " (" + df.format(absent) + "%)");

                    // The unable row's views are looked up in the holder but never filled here;
                    // the row is hidden on every bind.
                    primaryHolder.unableRow.setVisibility(View.GONE);

                    // A new click handler is attached on each bind; it reports the position
                    // captured at bind time, along with that entry's viewType and the entry
                    // itself.
                    primaryHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(position, items.get(position).viewType, items.get(position));
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Receives the clicked row's position, its viewType and the RootItem at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int type, RootItem item);
    }

    /**
     * Plain holder with no view lookups; it is used directly for the empty View of non-zero types
     * and as the base of LectureWeekViewHolder.
     */
    class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Caches the views of one inflated row so onBindViewHolder can fill them without repeated
     * lookups; each chart category has a row, a tag label, a bar whose width is set, and a value
     * label.
     */
    class LectureWeekViewHolder extends BlankViewHolder {
        public LinearLayout rowLayout;
        public TextView weekNameText;
        public TextView dateText;
        public TextView roomText;
        public RelativeLayout lectureTypeBlock;
        public RelativeLayout useLeaveBlock;
        public TextView lectureTypeText;
        public TextView useLeaveText;

        public LinearLayout chartContainer;

        public LinearLayout attendRow;
        public TextView attendTagText;
        public View attendBar;
        public TextView attendValueText;

        public LinearLayout pubAttendRow;
        public TextView pubAttendTagText;
        public View pubAttendBar;
        public TextView pubAttendValueText;

        public LinearLayout acpAttendRow;
        public TextView acpAttendTagText;
        public View acpAttendBar;
        public TextView acpAttendValueText;

        public LinearLayout lateRow;
        public TextView lateTagText;
        public View lateBar;
        public TextView lateValueText;

        public LinearLayout earlyRow;
        public TextView earlyTagText;
        public View earlyBar;
        public TextView earlyValueText;

        public LinearLayout absentRow;
        public TextView absentTagText;
        public View absentBar;
        public TextView absentValueText;

        public LinearLayout unableRow;
        public TextView unableTagText;
        public View unableBar;
        public TextView unableValueText;

        public LectureWeekViewHolder(View v) {
            super(v);
            // The casts assume the row layout declares these ids with these view classes; a
            // missing id leaves the field null, and a wrong class throws ClassCastException here.
            rowLayout = (LinearLayout) v.findViewById(R.id.lecture_list_for_week_row_ll);
            weekNameText = (TextView) v.findViewById(R.id.lecture_week_name_tv);
            dateText = (TextView) v.findViewById(R.id.lecture_week_date_tv);
            roomText = (TextView) v.findViewById(R.id.lecture_week_room_tv);
            lectureTypeBlock = (RelativeLayout) v.findViewById(R.id.lecture_week_lecture_type_block_rl);
            useLeaveBlock = (RelativeLayout) v.findViewById(R.id.lecture_week_use_leave_block_rl);
            lectureTypeText = (TextView) v.findViewById(R.id.lecture_week_lecture_type_tv);
            useLeaveText = (TextView) v.findViewById(R.id.lecture_week_use_leave_tv);

            chartContainer = (LinearLayout) v.findViewById(R.id.lecture_week_chart_container_ll);

            attendRow = (LinearLayout) v.findViewById(R.id.lecture_week_chart_attend_row_ll);
            attendTagText = (TextView) v.findViewById(R.id.lecture_week_chart_attend_tag_tv);
            attendBar = v.findViewById(R.id.lecture_week_chart_attend_bar_v);
            attendValueText = (TextView) v.findViewById(R.id.lecture_week_chart_value_attend_tv);

            pubAttendRow = (LinearLayout) v.findViewById(R.id.lecture_week_chart_pub_attend_row_ll);
            pubAttendTagText = (TextView) v.findViewById(R.id.lecture_week_chart_pub_attend_tag_tv);
            pubAttendBar = v.findViewById(R.id.lecture_week_chart_pub_attend_bar_v);
            pubAttendValueText = (TextView) v.findViewById(R.id.lecture_week_chart_value_pub_attend_tv);

            acpAttendRow = (LinearLayout) v.findViewById(R.id.lecture_week_chart_acp_attend_row_ll);
            acpAttendTagText = (TextView) v.findViewById(R.id.lecture_week_chart_acp_attend_tag_tv);
            acpAttendBar = v.findViewById(R.id.lecture_week_chart_acp_attend_bar_v);
            acpAttendValueText = (TextView) v.findViewById(R.id.lecture_week_chart_value_acp_attend_tv);

            lateRow = (LinearLayout) v.findViewById(R.id.lecture_week_chart_late_row_ll);
            lateTagText = (TextView) v.findViewById(R.id.lecture_week_chart_late_tag_tv);
            lateBar = v.findViewById(R.id.lecture_week_chart_late_bar_v);
            lateValueText = (TextView) v.findViewById(R.id.lecture_week_chart_value_late_tv);

            earlyRow = (LinearLayout) v.findViewById(R.id.lecture_week_chart_early_row_ll);
            earlyTagText = (TextView) v.findViewById(R.id.lecture_week_chart_early_tag_tv);
            earlyBar = v.findViewById(R.id.lecture_week_chart_early_bar_v);
            earlyValueText = (TextView) v.findViewById(R.id.lecture_week_chart_value_early_tv);

            absentRow = (LinearLayout) v.findViewById(R.id.lecture_week_chart_absent_row_ll);
            absentTagText = (TextView) v.findViewById(R.id.lecture_week_chart_absent_tag_tv);
            absentBar = v.findViewById(R.id.lecture_week_chart_absent_bar_v);
            absentValueText = (TextView) v.findViewById(R.id.lecture_week_chart_value_absent_tv);

            unableRow = (LinearLayout) v.findViewById(R.id.lecture_week_chart_unable_row_ll);
            unableTagText = (TextView) v.findViewById(R.id.lecture_week_chart_unable_tag_tv);
            unableBar = v.findViewById(R.id.lecture_week_chart_unable_bar_v);
            unableValueText = (TextView) v.findViewById(R.id.lecture_week_chart_value_unable_tv);
        }
    }
}
