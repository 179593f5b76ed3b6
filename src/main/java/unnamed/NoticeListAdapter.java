/*
 * Binds a RecyclerView list of RootItem entries in which view type 0 is a notice row and any other
 * type is a blank placeholder. Each NoticeItem fills the number, title, author, creation date and
 * contents. The row shows an attachment icon when attachYn is "Y", and a checkbox only on notices
 * whose author role and user number pass the professor test against UserPrefs. When a listener is
 * set, taps on the checkbox or number area go to onNoticeClick, and taps elsewhere on the row
 * layout go to onRowClick.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.NoticeItem;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.RootItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used in place and indexed by adapter position; getItemCount reads it without a null check.
     */
    private ArrayList<RootItem> items;
    private Context context;
    /**
     * Optional and checked at each tap, so a listener set after binding still gets events.
     */
    private OnNoticeClickListener listener;

    public NoticeListAdapter(ArrayList<RootItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // The row is inflated with a null root, so these params give it full width and content
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.notice_row_cell, null);
                view.setLayoutParams(params);
                return new NoticeHolder(view);
            default:
                // Any other type gets a bare View that onBindViewHolder never fills.
                return new EmptyHolder(new View(context));

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // The type comes from the item's viewType field; with no list, the default 0 is
            // returned.
            return items.get(position).viewType;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (items != null) {
            // Only type 0 with a NoticeHolder and a NoticeItem is bound; any other case leaves the
            // holder untouched.
            switch (items.get(position).viewType) {
                case 0:
                    if (holder instanceof NoticeHolder) {
                        if (items.get(position) instanceof NoticeItem) {
                            NoticeHolder viewHolder = (NoticeHolder) holder;
                            NoticeItem listItem = (NoticeItem) items.get(position);

                            // attachYn must be non-null. "Y", in any case, shows the attachment icon.
                            // Both outcomes set the visibility, so a recycled row does not keep
                            // the previous icon.
                            if (listItem.attachYn.equalsIgnoreCase("Y")) {
                                viewHolder.attachImage.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.attachImage.setVisibility(View.GONE);
                            }

                            // The checkbox shows only when authorRole matches "ROLE_PROFESSOR" in any case
                            // and authorUserNo equals UserPrefs' user number, ignoring case. The constant
                            // comes first, so a null authorRole just fails the test.
                            if ("ROLE_PROFESSOR".equalsIgnoreCase(listItem.authorRole) && UserPrefs.getInstance(context).getUserNo().equalsIgnoreCase(listItem.authorUserNo)) {
                                viewHolder.checkboxLayout.setVisibility(View.VISIBLE);
                                // A checkState of 0 draws the unchecked box. Any other value, including
                                // negatives, draws the checked one.
                                if (listItem.checkState == 0) {
                                    viewHolder.checkboxImage.setImageResource(android.R.drawable.checkbox_off_background);
                                } else {
                                    viewHolder.checkboxImage.setImageResource(android.R.drawable.checkbox_on_background);
                                }
                            } else {
                                // INVISIBLE rather than GONE, so the checkbox area keeps its space
                                // in the row layout.
                                viewHolder.checkboxLayout.setVisibility(View.INVISIBLE);
                            }

                            viewHolder.numText.setText(String.valueOf(listItem.noticeNo));
                            viewHolder.titleText.setText(listItem.title);
                            viewHolder.authorText.setText(listItem.authorName);

                            // createDate is read as yyyyMMddHHmmss and only the date part is shown. If
                            // parsing fails, dateText is cleared.
                            try {
                                // A new formatter is made on each bind, so no formatter state is
                                // shared between rows.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date createDate = dateFormat.parse(listItem.createDate);
                                dateFormat.applyPattern("yyyy-MM-dd");
                                viewHolder.dateText.setText(dateFormat.format(createDate));

                            } catch (Exception ex) {
                                AppLog.logDebug("날짜 파싱 실패 : " + ex.getMessage());
                                viewHolder.dateText.setText("");
                            }

                            viewHolder.contentsText.setText(listItem.contents);
                            // The checkbox and the number area send the same onNoticeClick call,
                            // so the listener gets identical arguments from both. position is the
                            // index captured at bind time.
                            viewHolder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onNoticeClick(position, items.get(position));
                                    }
                                }
                            });

                            viewHolder.noticeNoLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onNoticeClick(position, items.get(position));
                                    }
                                }
                            });

                            // Taps on the row layout outside those two clickable areas go to
                            // onRowClick, which also passes the item's viewType.
                            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onRowClick(position, items.get(position).viewType, items.get(position));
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
     * Holder for the blank view used by every non-zero type.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each row view by id once, when the holder is created, so onBindViewHolder only
     * writes to these fields.
     */
    class NoticeHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public TextView numText;
        public TextView titleText;
        public TextView authorText;
        public TextView dateText;
        public LinearLayout noticeNoLayout;
        public ImageView checkboxImage;
        public RelativeLayout checkboxLayout;
        public ImageView attachImage;
        public TextView contentsText;

        public NoticeHolder(View itemView) {
            super(itemView);

            rowLayout = (LinearLayout) itemView.findViewById(R.id.notice_row_ll);
            checkboxLayout = (RelativeLayout) itemView.findViewById(R.id.notice_row_checkbox_rl);
            noticeNoLayout = (LinearLayout) itemView.findViewById(R.id.notice_row_notice_no_ll);
            checkboxImage = (ImageView) itemView.findViewById(R.id.notice_row_checkbox_iv);
            attachImage = (ImageView) itemView.findViewById(R.id.notice_attach_iv);
            numText = (TextView) itemView.findViewById(R.id.notice_row_num_tv);
            titleText = (TextView) itemView.findViewById(R.id.notice_row_title_tv);
            authorText = (TextView) itemView.findViewById(R.id.notice_row_author_tv);
            dateText = (TextView) itemView.findViewById(R.id.notice_row_date_tv);
            contentsText = (TextView) itemView.findViewById(R.id.notice_row_contents_tv);
        }
    }

    /**
     * onNoticeClick serves the checkbox and number taps. onRowClick serves the row tap and also
     * receives the item's viewType.
     */
    public interface OnNoticeClickListener {
        void onNoticeClick(int position, RootItem listItem);

        void onRowClick(int position, int viewType, RootItem listItem);
    }
}
