/*
 * An ArrayAdapter over (String, String) pairs that shows each pair's first String as the label.
 * getView and getDropDownView build identical single-line black 16sp TextViews, so the selected
 * entry and the list entries look the same. getItem and getPair return the whole Pair, so the
 * caller can read the second String of the chosen entry.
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

public class PairLabelAdapter extends ArrayAdapter {

    /**
     * Shared with the superclass without copying. getCount and the view builders read it directly,
     * so edits to the caller's list show up on the next redraw.
     */
    private ArrayList<Pair<String, String>> items;
    private Context context;

    public PairLabelAdapter(Context context, int resource, ArrayList<Pair<String, String>> items) {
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
     * Typed access to an entry. pair.first is the label shown and pair.second is not displayed.
     */
    public Pair<String, String> getPair(int position) {
        return items.get(position);
    }

    /**
     * Uses the position itself as the id, so ids move with the entries if the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is made on every call, and convertView is ignored. The left padding is
        // 6dp, top and bottom are 10dp, and right is 0. Each is converted to pixels by display
        // density and cut to an int, so at density 3, 6dp gives 18px and 10dp gives 30px.
        TextView view = new TextView(context);
        Pair<String, String> pair = items.get(position);
        view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()),
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        view.setTextColor(Color.BLACK);
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(pair.first);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Built the same way as getView, so a drop-down row matches the closed view.
        TextView view = new TextView(context);
        Pair<String, String> pair = items.get(position);
        view.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()),
                0,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        view.setTextColor(Color.BLACK);
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(pair.first);
        return view;
    }
}
