/*
 * Supplies spinner rows from a list of string pairs, showing the first string of each pair both in
 * the closed spinner and in its drop-down list. getItem returns the whole Pair, so code handling a
 * selection can read the second string, and each item's id is its position. Every view is a new
 * TextView with the same padding, colour and text size.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class PairSpinnerAdapter extends ArrayAdapter {
    private Context context;
    /**
     * The same list that is passed to the superclass; getCount, getPair and both view methods read
     * this reference.
     */
    private ArrayList<Pair<String, String>> pairs;

    @Override
    public Object getItem(int position) {
        return this.getPair(position);
    }

    public PairSpinnerAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Pair<String, String>> objects) {
        super(context, resource, objects);
        this.context = context;
        this.pairs = objects;
    }

    @Override
    public int getCount() {
        return this.pairs.size();
    }

    @Nullable
    public Pair<String, String> getPair(int position) {
        return this.pairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is ignored and a new label is built on each call. Padding is 6dp on the left
        // and 10dp on top and bottom, which is 12 and 20 pixels at density 2.0.
        TextView label = new TextView(this.context);
        Pair<String, String> item = this.pairs.get(position);
        int dp6padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.f, getContext().getResources().getDisplayMetrics());
        int dp10padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.f, getContext().getResources().getDisplayMetrics());
        label.setPadding(dp6padding, dp10padding, 0, dp10padding);
        label.setTextColor(Color.BLACK);
        label.setSingleLine();
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.f);
        label.setText(item.first);

        return label;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView label = new TextView(this.context);
        Pair<String, String> item = this.pairs.get(position);
        int dp6padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.f, getContext().getResources().getDisplayMetrics());
        int dp10padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.f, getContext().getResources().getDisplayMetrics());
        label.setPadding(dp6padding, dp10padding, 0, dp10padding);
        label.setTextColor(Color.BLACK);
        label.setSingleLine();
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.f);
        label.setText(item.first);

        return label;
    }
}
