/*
 * An ArrayAdapter over (String, String) pairs that shows the first String of each pair and keeps
 * the second for the caller. getView and getDropDownView each build the same black, single-line,
 * 16sp TextView from the entry at the given position. getItem passes through getPair, so a
 * selection returns the full Pair rather than only its label.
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

public class StringPairAdapter extends ArrayAdapter {

    /**
     * The list given to the constructor, held by reference and also passed to super. getCount
     * reports its size.
     */
    private ArrayList<Pair<String, String>> items;
    private Context context;

    public StringPairAdapter(Context context, int resource, ArrayList<Pair<String, String>> items) {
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
     * Returns the stored Pair. The label is first, and second is never drawn by this adapter.
     */
    public Pair<String, String> getPair(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids are not tied to the entries themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds a new TextView. Padding is 6dp left,
        // 10dp top and bottom, 0 right, converted by display density and cut to an int. For
        // example, at density 2.625, 6dp becomes 15px and 10dp becomes 26px.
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
        // Same view as getView, so the closed spinner and the open list show the same label and
        // style.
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
