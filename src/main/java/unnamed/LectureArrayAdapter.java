/*
 * Adapts a list of RootItem entries for an AdapterView, drawing each LectureItem as a single-line
 * black TextView. The text gives the week number, a week tag, and a bracketed date with start and
 * end times. getView and getDropDownView build their rows the same way from scratch; only the
 * dropdown row also paints a background that marks the position last given to setSelectedPosition.
 * Both methods share one SimpleDateFormat and switch its pattern before every parse and format.
 * Entries that are not LectureItem produce an empty TextView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LectureArrayAdapter extends ArrayAdapter {

    private Context context;
    /**
     * -1 means no row is marked. Only getDropDownView reads this, and the setter accepts any value
     * without a range check.
     */
    private int selectedPosition = -1;
    private ArrayList<RootItem> items;
    /**
     * Shared by both view methods. Each step applies its own pattern first, so the pattern left by
     * one call never affects the next.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public Object getItem(int position) {
        // Goes straight to the backing list, so a position outside 0 to getCount()-1 throws
        // IndexOutOfBoundsException.
        return getItemAt(position);
    }

    public LectureArrayAdapter(Context context, int textViewResourceId, ArrayList<RootItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        dateFormat = new SimpleDateFormat("yyyyMMdd");
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RootItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and a fresh TextView is built on every call.
        TextView textView = new TextView(context);
        if (items.get(position) instanceof LectureItem) {
            LectureItem listItem = (LectureItem) items.get(position);
            // Padding given in dp and turned into pixels: 6 left, 10 top, 0 right, 10 bottom. At a
            // density of 2.0 that is 12, 20, 0 and 20 px; the int casts drop any fraction.
            textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
            textView.setTextColor(Color.BLACK);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            String lectureDate = null;
            String lectureStartTime = null;
            String lectureEndTime = null;

            try {
                // A yyyyMMdd string is re-rendered as yyyy-MM-dd followed by the weekday name in
                // parentheses, in the default locale. HHmm times become HH:mm, so 0930 reads
                // 09:30.
                dateFormat.applyPattern("yyyyMMdd");
                Date lDate = dateFormat.parse(listItem.lectureDate);
                dateFormat.applyPattern("yyyy-MM-dd(E)");
                lectureDate = dateFormat.format(lDate);


                dateFormat.applyPattern("HHmm");
                Date lStartTime = dateFormat.parse(listItem.startTime);
                Date lEndTime = dateFormat.parse(listItem.endTime);
                dateFormat.applyPattern("HH:mm");
                lectureStartTime = dateFormat.format(lStartTime);
                lectureEndTime = dateFormat.format(lEndTime);
            } catch (Exception ex) {
                // On failure, the values not yet assigned stay null and are still passed to
                // concatStrings below. For example, a bad startTime leaves the date filled but
                // both times null.
                AppLog.logDebug("날짜 파싱 실패 : " + ex.getMessage());
            }

            // For lectureWeek 3 the text is "3", the tag_week string, " [ ", the date, a space,
            // the start time, " - ", the end time and " ]".
            textView.setText(AppUtils.concatStrings(String.valueOf(listItem.lectureWeek), context.getString(R.string.tag_week), " [ ", lectureDate, " ", lectureStartTime, " - ", lectureEndTime, " ]"));
        }

        return textView;
    }

    // This view shows  in only the dropdown.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        if (items.get(position) instanceof LectureItem) {
            LectureItem listItem = (LectureItem) items.get(position);
            textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
            textView.setTextColor(Color.BLACK);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            String lectureDate = null;
            String lectureStartTime = null;
            String lectureEndTime = null;

            try {
                dateFormat.applyPattern("yyyyMMdd");
                Date lDate = dateFormat.parse(listItem.lectureDate);
                dateFormat.applyPattern("yyyy-MM-dd(E)");
                lectureDate = dateFormat.format(lDate);

                dateFormat.applyPattern("HHmm");
                Date lStartTime = dateFormat.parse(listItem.startTime);
                Date lEndTime = dateFormat.parse(listItem.endTime);
                dateFormat.applyPattern("HH:mm");
                lectureStartTime = dateFormat.format(lStartTime);
                lectureEndTime = dateFormat.format(lEndTime);

            } catch (Exception ex) {
                AppLog.logDebug("날짜 파싱 실패 : " + ex.getMessage());
            }
            textView.setText(AppUtils.concatStrings(String.valueOf(listItem.lectureWeek), context.getString(R.string.tag_week), " [ ", lectureDate, " ", lectureStartTime, " - ", lectureEndTime, " ]"));

            // Both branches set a background, so a highlight never carries over to another row.
            // With selectedPosition 2, only row 2 is lightorange; at -1 the first test fails and
            // every row is white.
            if (selectedPosition >= 0 && position == selectedPosition) {
                textView.setBackgroundColor(context.getResources().getColor(R.color.lightorange));
            } else {
                textView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            }
        }

        return textView;
    }
}
