/*
 * Shows UnivListItem rows in a RecyclerView as a single-choice list that can be searched. A tap
 * runs toggleSelection, which clears every other viewType-0 row and flips the tapped one, so after
 * any tap at most one row is selected. It then rebinds the whole list and tells the optional
 * UnivClickListener. replaceItems swaps the list contents in place and stores a query. While the
 * query is non-empty, both names are drawn through AppUtils.highlightKeyword in deepblue instead
 * of as plain text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.UnivListItem;

import java.util.ArrayList;

public class UniversityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list, held without copying. replaceItems later refills this same object, so it
     * stays the list the constructor was given.
     */
    private ArrayList<RootItem> items;
    private UnivClickListener listener;
    /**
     * Null until replaceItems sets it. While it is null or empty, names are shown as plain text.
     */
    private String query;

    public void setListener(UnivClickListener listener) {
        this.listener = listener;
    }

    public UniversityListAdapter(ArrayList<RootItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override public int getItemCount() { return items.size(); }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        switch (viewType) {
            case 0:
                // The cell is inflated with a null parent, so its XML layout params are lost. They
                // are replaced with full-width, wrap-height params.
                View cellLayout = inflater.inflate(R.layout.select_univ_cell, null);
                cellLayout.setLayoutParams(params);
                return new UnivViewHolder(cellLayout);
            default:
                return new EmptyViewHolder(new View(context));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each item's viewType chooses the holder. When the list is null, the superclass default
        // is used.
        if (items != null) {
            return items.get(position).viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {

        if (items == null) return;

        switch (items.get(position).viewType) {
            case 0:
                if (itemHolder instanceof UnivViewHolder) {
                    // Only a UnivListItem in a UnivViewHolder is bound. Any other mix leaves the
                    // holder untouched.
                    if (items.get(position) instanceof UnivListItem) {

                        final UnivViewHolder holder = (UnivViewHolder) itemHolder;
                        UnivListItem univ = (UnivListItem) items.get(position);

                        // A selectState of 0 shows an unchecked box; any other value shows it checked.
                        holder.checkBox.setImageResource(univ.selectState == 0 ? android.R.drawable.checkbox_off_background : android.R.drawable.checkbox_on_background);
                        // A missing name clears the text, so a reused holder does not keep the
                        // name from an earlier row.
                        if (TextUtils.isEmpty(univ.universityName)) {
                            holder.nameView.setText("");
                        } else {
                            if (TextUtils.isEmpty(query)) {
                                holder.nameView.setText(univ.universityName);
                            } else {
                                AppUtils.highlightKeyword(holder.nameView, univ.universityName, query, context.getResources().getColor(R.color.deepblue));
                            }
                        }
                        // The English name follows the same rules as the name above: cleared when
                        // empty, plain when there is no query, highlighted otherwise.
                        if (TextUtils.isEmpty(univ.universityEName)) {
                            holder.engNameView.setText("");
                        } else {
                            if (TextUtils.isEmpty(query)) {
                                holder.engNameView.setText(univ.universityEName);
                            } else {
                                AppUtils.highlightKeyword(holder.engNameView, univ.universityEName, query, context.getResources().getColor(R.color.deepblue));
                            }
                        }

                        // The listener is rebuilt on each bind and captures this bind's position.
                        // toggleSelection always rebinds every row, which refreshes the captured
                        // positions.
                        holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The toggle runs before the callback, so the listener already
                                // sees the new selectState values.
                                toggleSelection(position);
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

    /**
     * Walks the whole list and casts every viewType-0 item to UnivListItem. The tapped row flips
     * between 0 and 1, and every other row is set to 0. For example, states 1,0,0 with a tap on
     * index 2 become 0,0,1, and a second tap there gives 0,0,0.
     */
    private void toggleSelection(int position) {

        for (int i=0; i < items.size(); i++) {
            if (items.get(i).viewType == 0) {
                UnivListItem univ = (UnivListItem) items.get(i);
                if (i == position) {
                    if (univ.selectState == 0) {
                        univ.selectState = 1;
                    } else {
                        univ.selectState = 0;
                    }
                } else {
                    univ.selectState = 0;
                }
            }
        }
        // Rebinds every row, because any row's check box may have changed.
        notifyDataSetChanged();
    }

    /**
     * Replaces the shown items and the highlight query in one step, then rebinds everything. The
     * argument must be a different list from the adapter's own, because this.items is cleared
     * before addAll copies from it.
     */
    public void replaceItems(ArrayList<RootItem> items, String query) {

        // With no list, the call is ignored entirely, and the query is not stored either.
        if (this.items == null) return;

        this.items.clear();
        this.items.addAll(items);
        this.query = query;
        notifyDataSetChanged();
    }

    /**
     * Extends EmptyViewHolder, so it is still a RecyclerView.ViewHolder. It finds its four views
     * once when created.
     */
    class UnivViewHolder extends EmptyViewHolder {

        LinearLayout cellLayout;
        ImageView checkBox;
        TextView nameView, engNameView;

        public UnivViewHolder(View itemLayout) {
            super(itemLayout);
            cellLayout = (LinearLayout) itemLayout.findViewById(R.id.select_univ_cell_ll);
            checkBox = (ImageView) itemLayout.findViewById(R.id.select_univ_iv);
            nameView = (TextView) itemLayout.findViewById(R.id.select_univ_name_tv);
            engNameView = (TextView) itemLayout.findViewById(R.id.select_univ_eng_name_tv);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemLayout) {
            super(itemLayout);
        }
    }

    /**
     * Receives taps on a university row after toggleSelection has run, with the tapped position,
     * its viewType and the item.
     */
    public interface UnivClickListener {
        /**
         * viewType receives the clicked item's viewType.
         */
        public void onItemClick(int position, int viewType, RootItem itemObj);
    }
}
