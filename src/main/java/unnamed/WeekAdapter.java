/*
 * Supplies lecture-week cells to an AdapterView from a list of RootItem. Each getView call runs
 * four steps in order: inflate a fresh view for the item's viewType, build a holder for it, store
 * the holder as the view's tag, and bind. convertView is never reused. Only viewType 0 items that
 * are LectureItem get text, colours, a state icon and a click handler. A null entry counts as
 * viewType 0 but is left unbound. Taps go to a WeekClickListener only if one was set before that
 * row was bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.util.ArrayList;

public class WeekAdapter extends BaseAdapter {

    private ArrayList<RootItem> items;
    private Context context;
    /**
     * Read at bind time, not at tap time. Rows bound before setListener get no click handler until
     * they are rebound.
     */
    private WeekClickListener listener;

    public void setListener(WeekClickListener listener) {
        this.listener = listener;
    }

    public WeekAdapter(Context context, ArrayList<RootItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so the holder stored in the tag is never read back
        // by this adapter.
        View rowView = inflateView(position);
        BaseWeekHolder holder = createHolder(rowView, position);
        rowView.setTag(holder);
        bindHolder(holder, position);
        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is reported as viewType 0, so it gets the week_cell layout like a real
        // lecture.
        return items.get(position) == null ? 0 : items.get(position).viewType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates with a null parent, using the layout id from getLayoutId for this position's
     * viewType.
     */
    private View inflateView(int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(getLayoutId(position), null);
    }

    /**
     * Returns early unless the item is viewType 0, is a LectureItem, and has a WeekViewHolder. A
     * null entry stops at the LectureItem check, so the empty holder made for it is never touched.
     */
    private void bindHolder(BaseWeekHolder holder, final int position) {

        if (getItemViewType(position) != 0) return;
        if (!(items.get(position) instanceof LectureItem)) return;
        if (!(holder instanceof WeekViewHolder)) return;

        LectureItem lecture = (LectureItem) items.get(position);
        WeekViewHolder viewHolder = (WeekViewHolder) holder;

        // Title is lectureWeek followed by the tag_week string.
        viewHolder.titleView.setText(lecture.lectureWeek + context.getString(R.string.tag_week));
        // lectureDate is shown exactly as stored, with no parsing or formatting.
        viewHolder.dateView.setText(lecture.lectureDate);

        // A weekState of 0 gives bold text on lightorange, -1 normal text on lightgray, and any other
        // value normal text on white.
        if (lecture.weekState == 0) {
            viewHolder.blockLayout.setBackgroundColor(context.getResources().getColor(R.color.lightorange));
            viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewHolder.dateView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (lecture.weekState == -1) {
            viewHolder.blockLayout.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
            viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewHolder.dateView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            viewHolder.blockLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewHolder.dateView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // The state icon shows only when makeupYn is "Y" in either case. Otherwise it is GONE, so it
        // takes no space.
        if (!TextUtils.isEmpty(lecture.makeupYn) && lecture.makeupYn.equalsIgnoreCase("Y")) {
            viewHolder.stateIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.stateIcon.setVisibility(View.GONE);
        }

        // When no listener is set, no handler is attached at all, and a handler from an earlier
        // bind cannot survive because each view is new.
        if (listener != null) {
            viewHolder.blockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the item and position from the bind that made this view.
                    listener.onItemClick(items.get(position), position);
                }
            });
        }
    }

    /**
     * Base holder type. It is used as is for any viewType other than 0 and holds no views.
     */
    class BaseWeekHolder {};

    class WeekViewHolder extends BaseWeekHolder {
        RelativeLayout blockLayout;
        TextView titleView, dateView;
        ImageView stateIcon;
    }

    /**
     * Only viewType 0 maps to a layout, week_cell. Every other type keeps the starting id of 0.
     */
    private int getLayoutId(int position) {
        int layoutId = 0;
        switch (getItemViewType(position)) {
            case 0 : layoutId = R.layout.week_cell; break;
        }
        return layoutId;
    }

    /**
     * For viewType 0, builds a WeekViewHolder and fills its four views by id. A null item is
     * logged and gets a holder with unset fields, which bindHolder then skips. Other viewTypes get
     * a bare BaseWeekHolder.
     */
    private BaseWeekHolder createHolder(View rowView, int position) {
        BaseWeekHolder holder = null;
        switch(getItemViewType(position)) {

            case 0:
                holder = new WeekViewHolder();
                if (items.get(position) == null) {
                    AppLog.logDebug("수신된 데이터가 없습니다!");
                    return holder;
                }

                ((WeekViewHolder)holder).blockLayout = (RelativeLayout) rowView.findViewById(R.id.week_block_rl);
                ((WeekViewHolder)holder).titleView = (TextView) rowView.findViewById(R.id.week_title_tv);
                ((WeekViewHolder)holder).dateView = (TextView) rowView.findViewById(R.id.week_date_tv);
                ((WeekViewHolder)holder).stateIcon = (ImageView) rowView.findViewById(R.id.week_bogang_iv);
                break;
            default: holder = new BaseWeekHolder(); break;
        }
        return holder;
    }

    /**
     * Receives the tapped lecture item and the position captured when its view was bound.
     */
    public interface WeekClickListener {
        public void onItemClick(RootItem itemObj, int position);
    }
}
