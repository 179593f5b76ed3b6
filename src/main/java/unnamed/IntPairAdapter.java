/*
 * An ArrayAdapter over (Integer, String) pairs that shows each pair's String as the label. getView
 * and getDropDownView build the same plain single-line black TextView, so the closed spinner and
 * its drop-down list look alike. getItem and getPair return the whole Pair, so the caller reads
 * the integer from the chosen entry.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class IntPairAdapter extends ArrayAdapter {

    /**
     * The same list that is passed to super, stored without copying. getCount and both view
     * builders read it directly.
     */
    private ArrayList<Pair<Integer, String>> items;
    private Context context;

    public IntPairAdapter(Context context, int resource, ArrayList<Pair<Integer, String>> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPair(position);
    }

    /**
     * Typed access to an entry. pair.first is the integer and pair.second is the label shown.
     */
    public Pair<Integer, String> getPair(int position) {
        return items.get(position);
    }

    /**
     * The id is the position itself, so it is not stable if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Makes a fresh TextView on every call and ignores convertView. Padding is 6dp on the
        // left, 10dp on top and bottom, and none on the right. Each value is converted with the
        // display density and cut to an int, so at density 1.5, 6dp becomes 9px and 10dp becomes
        // 15px.
        TextView view = new TextView(context);
        Pair<Integer, String> pair = items.get(position);
        view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()),
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        view.setTextColor(Color.BLACK);
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(pair.second);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same construction as getView, with the same padding, colour, size and label.
        TextView view = new TextView(context);
        Pair<Integer, String> pair = items.get(position);
        view.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()),
                0,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        view.setTextColor(Color.BLACK);
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(pair.second);
        return view;
    }
}
