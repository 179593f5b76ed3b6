/*
 * Binds a list of RootItem rows into a RecyclerView, drawing an attendance row for each item whose
 * viewType is 0 and a blank placeholder view for any other viewType. getItemViewType reads each
 * item's own viewType, onCreateViewHolder inflates the row layout for 0, and onBindViewHolder
 * fills that row only when the holder is an AttendViewHolder and the item is an AttendResultItem.
 * Each row shows the week, the lecture date and time span, three check times, and a coloured state
 * button. Taps on a row or on its state button go to an optional AttendClickListener, along with
 * the position and item from the last bind.
 */
package unnamed;

import android.content.Context;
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

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.AttendResultItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AttendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May stay null. Both click handlers check it before calling, so taps do nothing until
     * setListener has been given a listener.
     */
    private AttendClickListener listener;

    /**
     * The caller's own list, stored without copying. Each item's viewType field picks both the
     * holder kind and the bind branch, so the adapter only sees edits the caller makes here after
     * it is notified.
     */
    private ArrayList<RootItem> items;
    private Context context;

    public void setListener(AttendClickListener listener) {
        this.listener = listener;
    }

    public AttendAdapter(ArrayList<RootItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated with a null parent, so the XML root's layout params are not applied.
        // These params make the row span the parent's width and wrap its height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        switch (viewType) {
            case 0:
                View attendLayout = inflater.inflate(R.layout.student_detail_attend_row_cell, null);
                attendLayout.setLayoutParams(params);
                return new AttendViewHolder(attendLayout);
            default:
                // Placeholder for every viewType except 0. onBindViewHolder has no case for these
                // types, so the view stays empty.
                return new EmptyViewHolder(new View(context));
        }

    }

    /**
     * Returns the item's own viewType, so RecyclerView reuses holders only between items of the
     * same kind. When the list is null it falls back to the superclass default.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            return items.get(position).viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {

        // Nothing is bound when there is no list.
        if (items == null) return;

        switch (items.get(position).viewType) {
            case 0:
                // Both the holder type and the item type must match. If either check fails, the
                // holder is left exactly as it was before this bind.
                if (itemHolder instanceof AttendViewHolder) {

                    if (items.get(position) instanceof AttendResultItem) {

                        AttendViewHolder holder = (AttendViewHolder) itemHolder;
                        AttendResultItem attend = (AttendResultItem) items.get(position);
                        // The check box is hidden when attendStateCode is empty, the text "null", or not all
                        // digits, and also when it is "2" or "3". Otherwise it shows, unchecked
                        // when checkState is 0 and checked for any other value.
                        if (TextUtils.isEmpty(attend.attendStateCode) || attend.attendStateCode.equalsIgnoreCase("null") || !TextUtils.isDigitsOnly(attend.attendStateCode)) {
                            holder.checkBoxLayout.setVisibility(View.INVISIBLE);
                        } else if (attend.attendStateCode.equalsIgnoreCase("2")|| attend.attendStateCode.equalsIgnoreCase("3")) {
                            holder.checkBoxLayout.setVisibility(View.INVISIBLE);
                        } else {
                            holder.checkBoxLayout.setVisibility(View.VISIBLE);
                            if (attend.checkState == 0) {
                                holder.checkBox.setImageResource(android.R.drawable.checkbox_off_background);
                            } else {
                                holder.checkBox.setImageResource(android.R.drawable.checkbox_on_background);
                            }
                        }

                        // Week label is lectureWeek followed by the tag_week string.
                        holder.weekView.setText(AppUtils.concatStrings(String.valueOf(attend.lectureWeek), context.getString(R.string.tag_week)));

                        // format1 is reused and repatterned step by step, so each applyPattern
                        // must come before the parse or format that needs it. lectureDate is read as
                        // yyyyMMdd, startTime and endTime as HHmm, and the three check times as
                        // yyyyMMddHHmmss. format2
                        // prints HH:mm:ss.
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                        // format2 is used only for output, never for parsing, so its pattern stays
                        // fixed for the whole bind.
                        SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
                        // A parse failure on lectureDate, startTime or endTime jumps to the outer catch. The lecture date
                        // and all three time views are then cleared in this bind.
                        try {
                            // lectureDate must be in yyyyMMdd form. A null or malformed value
                            // throws here, before any view is set, and goes straight to the outer
                            // catch.
                            Date date = format1.parse(attend.lectureDate);
                            // Switches format1 to an output pattern that adds the weekday in
                            // parentheses, written in the default locale, then formats the date
                            // just parsed.
                            format1.applyPattern("yy-MM-dd(E)");
                            String dateString = format1.format(date);

                            // Must come before the startTime and endTime parses. With the date
                            // pattern still active, those four-digit values would not parse.
                            format1.applyPattern("HHmm");
                            // For example, startTime "0900" and endTime "1030" give "09:00-10:30" on the line
                            // under the date.
                            Date fromDate = format1.parse(attend.startTime);
                            Date toDate = format1.parse(attend.endTime);
                            format1.applyPattern("HH:mm");

                            String fromTime = format1.format(fromDate);
                            String toTime = format1.format(toDate);
                            // The lecture date view is set only after both times parse, so a bad
                            // endTime leaves this view to the outer catch, which clears it.
                            holder.lectureDateView.setText(AppUtils.concatStrings(dateString, "\n", fromTime, "-", toTime));

                            // 출석시간
                            format1.applyPattern("yyyyMMddHHmmss");
                            // An empty or literal "null" value shows tag_no_check. A value that
                            // fails to parse is logged, and the view is cleared. The same
                            // holds for timeMiddle and timeLeave below. For example, a value ending in 081530 shows
                            // as 08:15:30.
                            if (TextUtils.isEmpty(attend.timeAttend) || attend.timeAttend.equalsIgnoreCase("null")) {
                                holder.attendDateView.setText(AppUtils.concatStrings(context.getString(R.string.tag_no_check)));
                            } else {
                                try {
                                    // format1 still holds the yyyyMMddHHmmss pattern set above.
                                    // This parse and the ones for timeMiddle and timeLeave share
                                    // it, and format2 then keeps only the time of day.
                                    Date attendDate = format1.parse(attend.timeAttend);
                                    holder.attendDateView.setText(AppUtils.concatStrings(format2.format(attendDate)));
                                } catch (Exception e) {
                                    AppLog.logDebug("데이터 파싱 실패 : " + e.getMessage());
                                    holder.attendDateView.setText("");
                                }
                            }

                            // 중간시간
                            if (TextUtils.isEmpty(attend.timeMiddle) || attend.timeMiddle.equalsIgnoreCase("null")) {
                                holder.middleDateView.setText(AppUtils.concatStrings(context.getString(R.string.tag_no_check)));
                            } else {
                                try {
                                    Date middleDate = format1.parse(attend.timeMiddle);
                                    holder.middleDateView.setText(AppUtils.concatStrings(format2.format(middleDate)));
                                } catch (Exception e) {
                                    AppLog.logDebug("데이터 파싱 실패 : " + e.getMessage());
                                    holder.middleDateView.setText("");
                                }
                            }

                            // 퇴실시간
                            if (TextUtils.isEmpty(attend.timeLeave) || attend.timeLeave.equalsIgnoreCase("null")) {
                                holder.leaveDateView.setText(AppUtils.concatStrings(context.getString(R.string.tag_no_check)));
                            } else {
                                try {
                                    Date leaveDate = format1.parse(attend.timeLeave);
                                    holder.leaveDateView.setText(AppUtils.concatStrings(format2.format(leaveDate)));
                                } catch (Exception e) {
                                    AppLog.logDebug("데이터 파싱 실패 : " + e.getMessage());
                                    holder.leaveDateView.setText("");
                                }
                            }
                        } catch (Exception e) {
                            // Only failures in lectureDate, startTime or endTime get here, because
                            // each check-time parse has its own inner catch. All four date and
                            // time views are cleared together, so the row never mixes fresh and
                            // stale values.
                            AppLog.logDebug("날짜 파싱 실패 : " + e.getMessage());
                            holder.lectureDateView.setText("");
                            holder.attendDateView.setText("");
                            holder.middleDateView.setText("");
                            holder.leaveDateView.setText("");
                        }

                        // An empty, "null" or non-digit attendStateCode gives a grey tag_no_check button.
                        // Otherwise the text comes from AttendanceText, and the colour is green
                        // for 1 to 3, yellow 4, orange 5, red 6, violet 7 and grey 8. For 0 and
                        // any other number the background is not set. A digit string too long for
                        // an int makes parseInt throw here, outside any try.
                        if (TextUtils.isEmpty(attend.attendStateCode) || attend.attendStateCode.equalsIgnoreCase("null") || !TextUtils.isDigitsOnly(attend.attendStateCode)) {
                            // The same three-part test as the check box decides this branch, so a
                            // code that hid the check box for not being digits also gets the grey
                            // tag_no_check button here.
                            holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_grey));
                            holder.stateButton.setText(context.getString(R.string.tag_no_check));
                        } else {
                            // The label comes from AttendanceText for the parsed code. It is set
                            // even for codes whose colour the switch below leaves unchanged.
                            holder.stateButton.setText(AttendanceText.getAttendStateName(context, Integer.parseInt(attend.attendStateCode)));
                            switch (Integer.parseInt(attend.attendStateCode)) {
                                // Code 0 only writes a debug log, so the button keeps whatever
                                // background it had before.
                                case 0: AppLog.logDebug("출석상태 획득 오류!!"); break;
                                case 1: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_green)); break;
                                case 2: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_green)); break;
                                case 3: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_green)); break;
                                case 4: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_yellow)); break;
                                case 5: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_orange)); break;
                                case 6: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_red)); break;
                                case 7: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_violet)); break;
                                case 8: holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_round_bg_grey)); break;
                            }

                        }

                        // New listeners are made on every bind, replacing the ones from the last
                        // bind. Each captures this bind's position and reads the list at that
                        // index when tapped.
                        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    // Passes the item's viewType so the listener can tell row
                                    // kinds apart without casting first.
                                    listener.onItemClick(position, items.get(position).viewType, items.get(position));
                                }
                            }
                        });

                        holder.stateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    // The state button has its own handler, so a tap on it calls
                                    // only onStateClick and not the row's onItemClick.
                                    listener.onStateClick(position, items.get(position));
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Looks up its views once, when the holder is created, from the ids in
     * student_detail_attend_row_cell. Each bind then only sets their contents.
     */
    class AttendViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rowLayout;
        public ImageView checkBox;
        public RelativeLayout checkBoxLayout;
        public TextView lectureDateView, weekView, attendDateView, middleDateView, leaveDateView;
        public Button stateButton;

        public AttendViewHolder(View itemLayout) {
            super(itemLayout);
            rowLayout = (LinearLayout) itemLayout.findViewById(R.id.student_detail_row_ll);
            checkBox = (ImageView) itemLayout.findViewById(R.id.student_detail_row_checkbox_iv);
            checkBoxLayout = (RelativeLayout) itemLayout.findViewById(R.id.student_detail_row_checkbox_rl);
            lectureDateView = (TextView) itemLayout.findViewById(R.id.student_detail_row_lecture_date_tv);
            weekView = (TextView) itemLayout.findViewById(R.id.student_detail_row_week_tv);
            attendDateView = (TextView) itemLayout.findViewById(R.id.student_detail_row_attend_date_tv);
            middleDateView = (TextView) itemLayout.findViewById(R.id.student_detail_row_middle_date_tv);
            leaveDateView = (TextView) itemLayout.findViewById(R.id.student_detail_row_leave_date_tv);
            stateButton = (Button) itemLayout.findViewById(R.id.student_detail_row_attend_state_btn);
        }
    }

    /**
     * Holds the blank View made for any viewType other than 0. It has no fields to bind.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemLayout) {
            super(itemLayout);
        }
    }

    /**
     * Callbacks for the two tap targets in an attendance row. Both receive the position and item
     * from the last bind.
     */
    public interface AttendClickListener {
        /**
         * viewType receives the clicked item's viewType.
         */
        public void onItemClick(int position, int viewType, RootItem itemObj);
        /**
         * Called for taps on the state button only. Unlike onItemClick, it does not receive the
         * viewType.
         */
        public void onStateClick(int position, RootItem itemObj);
    }
}
