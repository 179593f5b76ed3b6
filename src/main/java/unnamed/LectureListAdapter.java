/*
 * Binds a RecyclerView list of RootItem entries in which view type 0 is a lecture card and any
 * other type is a blank placeholder view. For each LectureItem it fills the title, code, hours,
 * credits, class and department texts. It then turns six attendance counts into percentages of
 * totalCount and shows them both as pie slices and as legend rows. The chart receives its
 * PieChartData only when the data animation it starts has finished. A row tap is passed, with its
 * position, view type and item, to the OnLectureClickListener given through the setter, if one is
 * set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class LectureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read in place by every method and indexed by RecyclerView position, so the caller keeps it
     * in step with the adapter's notify calls.
     */
    private ArrayList<RootItem> items;
    private Context context;
    /**
     * Optional. It is read at tap time, so a listener set after binding still receives taps.
     */
    private OnLectureClickListener listener;

    /**
     * Keeps the given list and context as they are, without copying; later changes to the list
     * show once the adapter is notified.
     */
    public LectureListAdapter(ArrayList<RootItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Replaces any earlier listener, and passing null turns tap forwarding off.
     */
    public void setOnLectureClickListener(OnLectureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads items directly, so the list has to be non-null before the RecyclerView asks for a
        // count.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, while the placeholder view and all string
        // and colour lookups use the stored context.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // inflate is called with a null root, so these params are set by hand to make each card
        // full width and as tall as its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.my_lecture_row_cell, null);
                view.setLayoutParams(params);
                // Type 0 gets the inflated lecture card, with all its views looked up once in
                // LectureHolder.
                return new LectureHolder(view);
            default:
                // Every other type gets a bare View with no content, which onBindViewHolder leaves
                // untouched.
                return new EmptyHolder(new View(context));

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // The type comes from the item's own viewType field, and onCreateViewHolder switches
            // on that same value.
            return items.get(position).viewType;
        }

        // Without a list, the default type 0 is returned.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (items != null) {
            // Only type 0 is bound, and only when both the holder and the item have the expected
            // classes. Any other mix leaves the holder as it was.
            switch (items.get(position).viewType) {
                case 0:
                    if (holder instanceof LectureHolder) {
                        if (items.get(position) instanceof LectureItem) {
                            final LectureHolder viewHolder = (LectureHolder) holder;
                            LectureItem listItem = (LectureItem) items.get(position);

                            // Reads label_lecture_name, a space, the title, and the lecture code
                            // in parentheses.
                            viewHolder.nameText.setText(context.getString(R.string.label_lecture_name) + " " + listItem.title + " (" + listItem.lectureCode + ")");

                            // Built from label_lecture_duration, a space, lectureHours and
                            // tag_hours. With lectureHours 3 and continuousYn "y", the
                            // tag_yeon_gang text follows in parentheses.
                            StringBuilder strBuf = new StringBuilder("");
                            strBuf.append(context.getString(R.string.label_lecture_duration));
                            strBuf.append(" ");
                            strBuf.append(listItem.lectureHours);
                            strBuf.append(context.getString(R.string.tag_hours));

                            // continuousYn must be non-null. Only "Y", in any case, appends the extra tag.
                            if (listItem.continuousYn.equalsIgnoreCase("Y")) {
                                strBuf.append(" (" + context.getString(R.string.tag_yeon_gang) + ")");
                            }
                            viewHolder.durationText.setText(strBuf.toString());

                            // Each of these three texts joins a label, a space, the value and a
                            // unit or tag. The department line adds the grade in parentheses after
                            // deptName.
                            viewHolder.unitText.setText(context.getString(R.string.label_lecture_unit) + " " + listItem.credit + context.getString(R.string.tag_units));
                            viewHolder.classText.setText(context.getString(R.string.label_lecture_class) + " " + listItem.className + context.getString(R.string.tag_class));
                            viewHolder.deptText.setText(context.getString(R.string.label_lecture_dept) + " " + listItem.deptName + "(" + listItem.grade + ")");

                            // totalCount is the divisor for every share below, so this branch runs only
                            // when it is positive. Otherwise the else branch shows absent at 100%.
                            if (listItem.totalCount > 0) {
                                // The chart is made visible in both branches, so every bound
                                // lecture card shows a pie.
                                viewHolder.attendPieChart.setVisibility(View.VISIBLE);

                                // The six slices go in a fixed order: attend, public attend,
                                // accepted attend, late, early, absent. Each share starts at 0 and
                                // is computed only for a positive count, so a zero or negative
                                // count gives a 0% slice.
                                List<SliceValue> pieData = new ArrayList<>();
                                float attendPercent = 0;
                                float pubAttendPercent = 0;
                                float acpAttendPercent = 0;
                                float latePercent = 0;
                                float earlyPercent = 0;
                                float absentPercent = 0;

                                if (listItem.attendCount > 0) {
                                    // The cast applies to the product, so the division keeps
                                    // fractions. With totalCount = 3 and attendCount = 1 this gives 33.333..., shown
                                    // as "33.3".
                                    attendPercent = ((float) (listItem.attendCount * 100) / listItem.totalCount);
                                }

                                if (listItem.publicAttendCount > 0) {
                                    // Uses the same formula as attendPercent. The counts are not
                                    // checked against totalCount, so the six shares need not sum
                                    // to 100.
                                    pubAttendPercent = ((float) (listItem.publicAttendCount * 100) / listItem.totalCount);
                                }

                                if (listItem.acceptAttendCount > 0) {
                                    acpAttendPercent = ((float) (listItem.acceptAttendCount * 100) / listItem.totalCount);
                                }

                                if (listItem.lateCount > 0) {
                                    latePercent = ((float) (listItem.lateCount * 100) / listItem.totalCount);
                                }

                                if (listItem.earlyCount > 0) {
                                    earlyPercent = ((float) (listItem.earlyCount * 100) / listItem.totalCount);
                                }

                                if (listItem.absentCount > 0) {
                                    absentPercent = ((float) (listItem.absentCount * 100) / listItem.totalCount);
                                }

                                // The center circle has scale 0.7 and two lines of text: the total
                                // label and totalCount. Labels sit outside the slices and show for
                                // every slice, not only the selected one.
                                PieChartData pieChartData = new PieChartData();
                                pieChartData.setHasLabels(true);
                                pieChartData.setHasLabelsOnlyForSelected(false);
                                pieChartData.setHasLabelsOutside(true);
                                pieChartData.setCenterCircleScale(0.7f);
                                pieChartData.setCenterText1(context.getString(R.string.label_lecture_total_stud_cnt));
                                pieChartData.setCenterText1FontSize(12);
                                pieChartData.setCenterText1Color(Color.BLACK);
                                // totalCount is positive here, so the center shows the same count
                                // that every share was divided by.
                                pieChartData.setCenterText2(String.valueOf(listItem.totalCount));
                                pieChartData.setCenterText2FontSize(12);
                                pieChartData.setCenterText2Color(Color.BLACK);
                                pieChartData.setSlicesSpacing(10);
                                pieChartData.setHasCenterCircle(true);

                                // Prints at most one decimal and drops a zero fraction: 33.333
                                // gives "33.3", 50.0 gives "50" and 0 gives "0".
                                DecimalFormat df = new DecimalFormat("#.#");

                                // Each slice gets its colour and its share as its label. The
                                // legend row right after repeats that share after its own label
                                // and is made visible.
                                SliceValue attendSlice = new SliceValue(attendPercent, context.getResources().getColor(R.color.darkblue), 10);
                                attendSlice.setLabel(String.valueOf(df.format(attendPercent)) + "%");
                                pieData.add(attendSlice);

                                viewHolder.avgAttendText.setText(context.getString(R.string.label_lecture_attend_stud_cnt) + " " + df.format(attendPercent) + "%");
                                viewHolder.avgAttendLayout.setVisibility(View.VISIBLE);

                                // Public attendance is drawn in middle blue. The slice label and
                                // the legend both use df, so 12.5 reads "12.5%" in both places.
                                SliceValue pubAttendSlice = new SliceValue(pubAttendPercent, context.getResources().getColor(R.color.middleblue), 10);
                                pubAttendSlice.setLabel(String.valueOf(df.format(pubAttendPercent)) + "%");
                                pieData.add(pubAttendSlice);

                                viewHolder.avgPubAttendText.setText(context.getString(R.string.label_lecture_attend_pub_stud_cnt) + " " + df.format(pubAttendPercent) + "%");
                                viewHolder.avgPubAttendLayout.setVisibility(View.VISIBLE);

                                SliceValue acpAttendSlice = new SliceValue(acpAttendPercent, context.getResources().getColor(R.color.lightblue), 10);
                                acpAttendSlice.setLabel(String.valueOf(df.format(acpAttendPercent)) + "%");
                                pieData.add(acpAttendSlice);

                                viewHolder.avgAcpAttendText.setText(context.getString(R.string.label_lecture_attend_acp_stud_cnt) + " " + df.format(acpAttendPercent) + "%");
                                viewHolder.avgAcpAttendLayout.setVisibility(View.VISIBLE);

                                // Late, early and absent follow the same pattern: a slice with
                                // colour and label, then the legend text and its visibility.
                                SliceValue lateSlice = new SliceValue(latePercent, context.getResources().getColor(R.color.darkyellow), 10);
                                lateSlice.setLabel(String.valueOf(df.format(latePercent)) + "%");
                                pieData.add(lateSlice);

                                viewHolder.avgLateText.setText(context.getString(R.string.label_lecture_late_stud_cnt) + " " + df.format(latePercent) + "%");
                                viewHolder.avgLateLayout.setVisibility(View.VISIBLE);

                                SliceValue earlySlice = new SliceValue(earlyPercent, context.getResources().getColor(R.color.darkorange), 10);
                                earlySlice.setLabel(String.valueOf(df.format(earlyPercent)) + "%");
                                pieData.add(earlySlice);

                                viewHolder.avgEarlyText.setText(context.getString(R.string.label_lecture_early_stud_cnt) + " " + df.format(earlyPercent) + "%");
                                viewHolder.avgEarlyLayout.setVisibility(View.VISIBLE);

                                SliceValue absentSlice = new SliceValue(absentPercent, context.getResources().getColor(R.color.darkred), 10);
                                absentSlice.setLabel(String.valueOf(df.format(absentPercent)) + "%");
                                pieData.add(absentSlice);

                                viewHolder.avgAbsentText.setText(context.getString(R.string.label_lecture_absent_stud_cnt) + " " + df.format(absentPercent) + "%");
                                viewHolder.avgAbsentLayout.setVisibility(View.VISIBLE);

                                // The unable row is hidden in both branches, so the legend shows
                                // exactly the six rows that match the slices.
                                viewHolder.avgUnableLayout.setVisibility(View.GONE);

                                // The list is handed over before the loop below, so getValues()
                                // there iterates these six slices.
                                pieChartData.setValues(pieData);

                                // Each entry's getValue() plus a random 0 to 30% of it is passed to
                                // setTarget(). For getValue() = 40 the argument falls between 40 and 52.
                                for (SliceValue value : pieChartData.getValues()) {
                                    value.setTarget((float) (value.getValue() + Math.random() * value.getValue() * 0.3f));
                                }

                                // The data animation below starts on whatever data the chart
                                // already holds. pieChartData, with the targets just set, reaches
                                // the chart only in onAnimationFinished. This listener replaces
                                // any listener set in an earlier bind of the same holder.
                                viewHolder.attendPieChart.setDataAnimationListener(new ChartAnimationListener() {
                                    @Override
                                    public void onAnimationStarted() {
                                    }

                                    @Override
                                    public void onAnimationFinished() {
                                        viewHolder.attendPieChart.setPieChartData(pieChartData);
                                    }
                                });
                                viewHolder.attendPieChart.startDataAnimation();

                            } else {
                                // With no positive totalCount, every share is 0 except absent at 100. The
                                // legend reads 0% on every row but absent, which reads 100%.
                                viewHolder.attendPieChart.setVisibility(View.VISIBLE);

                                // Built the same way as the positive branch, but with fixed shares
                                // instead of computed ones.
                                List<SliceValue> pieData = new ArrayList<>();
                                float attendPercent = 0;
                                float pubAttendPercent = 0;
                                float acpAttendPercent = 0;
                                float latePercent = 0;
                                float earlyPercent = 0;
                                // Absent takes the whole pie, and its label and legend read "100%"
                                // through the same #.# format.
                                float absentPercent = 100;

                                PieChartData pieChartData = new PieChartData();
                                pieChartData.setHasLabels(true);
                                pieChartData.setHasLabelsOnlyForSelected(false);
                                pieChartData.setHasLabelsOutside(true);
                                pieChartData.setCenterCircleScale(0.7f);
                                pieChartData.setCenterText1(context.getString(R.string.label_lecture_total_stud_cnt));
                                pieChartData.setCenterText1FontSize(12);
                                pieChartData.setCenterText1Color(Color.BLACK);
                                // Shows the raw totalCount, so a count of 0 or a negative count is
                                // printed as it is.
                                pieChartData.setCenterText2(String.valueOf(listItem.totalCount));
                                pieChartData.setCenterText2FontSize(12);
                                pieChartData.setCenterText2Color(Color.BLACK);
                                pieChartData.setSlicesSpacing(10);
                                pieChartData.setHasCenterCircle(true);

                                DecimalFormat df = new DecimalFormat("#.#");

                                // Each zero slice still gets a "0%" label and a legend row, so the
                                // card looks the same as in the positive branch.
                                SliceValue attendSlice = new SliceValue(attendPercent, context.getResources().getColor(R.color.darkblue), 10);
                                attendSlice.setLabel(String.valueOf(df.format(attendPercent)) + "%");
                                pieData.add(attendSlice);

                                viewHolder.avgAttendText.setText(context.getString(R.string.label_lecture_attend_stud_cnt) + " " + df.format(attendPercent) + "%");
                                viewHolder.avgAttendLayout.setVisibility(View.VISIBLE);

                                SliceValue pubAttendSlice = new SliceValue(pubAttendPercent, context.getResources().getColor(R.color.middleblue), 10);
                                pubAttendSlice.setLabel(String.valueOf(df.format(pubAttendPercent)) + "%");
                                pieData.add(pubAttendSlice);

                                viewHolder.avgPubAttendText.setText(context.getString(R.string.label_lecture_attend_pub_stud_cnt) + " " + df.format(pubAttendPercent) + "%");
                                viewHolder.avgPubAttendLayout.setVisibility(View.VISIBLE);

                                SliceValue acpAttendSlice = new SliceValue(acpAttendPercent, context.getResources().getColor(R.color.lightblue), 10);
                                acpAttendSlice.setLabel(String.valueOf(df.format(acpAttendPercent)) + "%");
                                pieData.add(acpAttendSlice);

                                viewHolder.avgAcpAttendText.setText(context.getString(R.string.label_lecture_attend_acp_stud_cnt) + " " + df.format(acpAttendPercent) + "%");
                                viewHolder.avgAcpAttendLayout.setVisibility(View.VISIBLE);

                                SliceValue lateSlice = new SliceValue(latePercent, context.getResources().getColor(R.color.darkyellow), 10);
                                lateSlice.setLabel(String.valueOf(df.format(latePercent)) + "%");
                                pieData.add(lateSlice);

                                viewHolder.avgLateText.setText(context.getString(R.string.label_lecture_late_stud_cnt) + " " + df.format(latePercent) + "%");
                                viewHolder.avgLateLayout.setVisibility(View.VISIBLE);

                                SliceValue earlySlice = new SliceValue(earlyPercent, context.getResources().getColor(R.color.darkorange), 10);
                                earlySlice.setLabel(String.valueOf(df.format(earlyPercent)) + "%");
                                pieData.add(earlySlice);

                                viewHolder.avgEarlyText.setText(context.getString(R.string.label_lecture_early_stud_cnt) + " " + df.format(earlyPercent) + "%");
                                viewHolder.avgEarlyLayout.setVisibility(View.VISIBLE);

                                SliceValue absentSlice = new SliceValue(absentPercent, context.getResources().getColor(R.color.darkred), 10);
                                absentSlice.setLabel(String.valueOf(df.format(absentPercent)) + "%");
                                pieData.add(absentSlice);

                                viewHolder.avgAbsentText.setText(context.getString(R.string.label_lecture_absent_stud_cnt) + " " + df.format(absentPercent) + "%");
                                viewHolder.avgAbsentLayout.setVisibility(View.VISIBLE);

                                viewHolder.avgUnableLayout.setVisibility(View.GONE);

                                pieChartData.setValues(pieData);

                                // Zero shares stay at 0 whatever the random factor. Only absent
                                // moves, to a value from 100 to 130.
                                for (SliceValue value : pieChartData.getValues()) {
                                    value.setTarget((float) (value.getValue() + Math.random() * value.getValue() * 0.3f));
                                }

                                viewHolder.attendPieChart.setDataAnimationListener(new ChartAnimationListener() {
                                    @Override
                                    public void onAnimationStarted() {
                                    }

                                    @Override
                                    public void onAnimationFinished() {
                                        viewHolder.attendPieChart.setPieChartData(pieChartData);
                                    }
                                });
                                viewHolder.attendPieChart.startDataAnimation();
                            }

                            // position is the index captured at bind time, not the holder's
                            // current adapter position. The listener gets that index, plus the
                            // item's viewType and the item, both read from the list at tap time.
                            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onItemClick(position, items.get(position).viewType, items.get(position));
                                    }
                                }
                            });
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Plain holder used for every non-zero view type. LectureHolder extends it to add the lecture
     * card views.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds each card view by id once, at creation, so onBindViewHolder only writes to these
     * fields.
     */
    class LectureHolder extends EmptyHolder {
        public LinearLayout rowLayout;
        public TextView nameText;
        public TextView durationText;
        public TextView unitText;
        public TextView classText;
        public TextView deptText;

        public PieChartView attendPieChart;
        public TextView avgAttendText;
        public TextView avgPubAttendText;
        public TextView avgAcpAttendText;
        public TextView avgLateText;
        public TextView avgEarlyText;
        public TextView avgAbsentText;
        public TextView avgUnableText;
        public LinearLayout avgAttendLayout;
        public LinearLayout avgPubAttendLayout;
        public LinearLayout avgAcpAttendLayout;
        public LinearLayout avgLateLayout;
        public LinearLayout avgEarlyLayout;
        public LinearLayout avgAbsentLayout;
        public LinearLayout avgUnableLayout;

        /**
         * The card layout has to contain every id looked up here; an id that is not found leaves
         * its field null.
         */
        public LectureHolder(View itemView) {
            super(itemView);

            rowLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_list_row_ll);
            nameText = (TextView) itemView.findViewById(R.id.my_lecture_name_tv);
            durationText = (TextView) itemView.findViewById(R.id.my_lecture_duration_tv);
            unitText = (TextView) itemView.findViewById(R.id.my_lecture_unit_tv);
            classText = (TextView) itemView.findViewById(R.id.my_lecture_class_tv);
            deptText = (TextView) itemView.findViewById(R.id.my_lecture_dept_tv);

            attendPieChart = (PieChartView) itemView.findViewById(R.id.my_lecture_attendance_pie_chart);
            avgAttendText = (TextView) itemView.findViewById(R.id.my_lecture_avg_attend_tv);
            avgPubAttendText = (TextView) itemView.findViewById(R.id.my_lecture_avg_pub_attend_tv);
            avgAcpAttendText = (TextView) itemView.findViewById(R.id.my_lecture_avg_acp_attend_tv);
            avgLateText = (TextView) itemView.findViewById(R.id.my_lecture_avg_late_tv);
            avgEarlyText = (TextView) itemView.findViewById(R.id.my_lecture_avg_early_tv);
            avgAbsentText = (TextView) itemView.findViewById(R.id.my_lecture_avg_absent_tv);
            avgUnableText = (TextView) itemView.findViewById(R.id.my_lecture_avg_unable_tv);

            avgAttendLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_avg_attend_ll);
            avgPubAttendLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_avg_pub_attend_ll);
            avgAcpAttendLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_avg_acp_attend_ll);
            avgLateLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_avg_late_ll);
            avgEarlyLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_avg_early_ll);
            avgAbsentLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_avg_absent_ll);
            avgUnableLayout = (LinearLayout) itemView.findViewById(R.id.my_lecture_avg_unable_ll);

        }
    }

    /**
     * Called from the row tap with the bound position, the view type stored on the item, and the
     * item itself.
     */
    public interface OnLectureClickListener {
        void onItemClick(int position, int viewType, RootItem listItem);
    }
}
