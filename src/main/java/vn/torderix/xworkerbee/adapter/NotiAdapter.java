/*
 * Turns a list of NotificationModel1 items into RecyclerView rows inflated from
 * list_item_notification. For each row, onBindViewHolder writes the content, the title after a
 * fixed "Ngày: " prefix and a badge whose visibility depends on the read flag. It then sends taps
 * on the whole row to the OnItemClickListener given at construction. The adapter keeps the list
 * reference it receives, so changes to that list appear only after a notify call.
 */
package vn.torderix.xworkerbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.model.NotificationModel1;

public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.NotificationViewHolder> {
    private List<NotificationModel1> items;
    private NotiAdapter.OnItemClickListener onItemClickListener;
    private Context ctx;

    public NotiAdapter(Context ctx, List<NotificationModel1> items, NotiAdapter.OnItemClickListener onItemClickListener) {
        this.items = items;
        this.onItemClickListener = onItemClickListener;
        this.ctx = ctx;
    }

    @Override
    public NotiAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new NotiAdapter.NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NotiAdapter.NotificationViewHolder holder, final int position) {
        final NotificationModel1 item = items.get(position);
        holder.tvContent.setText(item.getContents());
        holder.tvTitle.setText("Ngày: " + item.getTitle());
        // The badge shows only when getIsRead() equals MainActivity.NOT_READ. GONE rather than
        // INVISIBLE lets the row close up the badge's space.
        holder.tvNew.setVisibility(item.getIsRead() == MainActivity.NOT_READ ? View.VISIBLE : View.GONE);

        // The click listener is replaced on every bind, so a recycled holder reports the item it
        // was bound to last, not the one from its earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a crash.
        if (items == null)
            return 0;
        return items.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvNew;
        private ImageView imgDelete;
        private TextView tvDate;

        public NotificationViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.list_item_notification_tv_title);
            tvContent = view.findViewById(R.id.list_item_notification_tv_content);
            tvNew = view.findViewById(R.id.list_item_notification_tv_new);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(NotificationModel1 item);
    }
}
