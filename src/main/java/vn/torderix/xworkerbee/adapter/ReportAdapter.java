/*
 * Shows ReportItemModel entries as title and value rows inflated from list_item_report. The first
 * two positions show the value as a whole number, and every later position shows it with two
 * decimals and a dot separator, so the list order decides the format. clear() empties the same
 * list object the caller passed in, then refreshes the view.
 */
package vn.torderix.xworkerbee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.model.ReportItemModel;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    private Context context;
    private List<ReportItemModel> reportItemModels;

    public ReportAdapter(final Context context, List<ReportItemModel> reportItemModels) {
        this.context = context;
        this.reportItemModels = reportItemModels;
    }

    public void clear() {
        if (reportItemModels != null) {
            reportItemModels.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_report, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ReportAdapter.ViewHolder holder, final int position) {
        final ReportItemModel reportItemModel = reportItemModels.get(position);
        holder.title.setText(reportItemModel.getTitle());
        // A null value shows nothing, so a recycled row drops its previous text.
        holder.value.setText("");
        if (reportItemModel.getValue() != null) {
            if (position == 0 || position == 1) {
                // Formatting to two decimals rounds before the cut: 7.996 becomes "8.00" and shows
                // 8, while 12.345 gives "12.35" and shows 12. The default locale may use a comma,
                // so both separators are checked, and the integer part must fit in an int for
                // parseInt.
                String value = String.format("%.2f", reportItemModel.getValue());
                if (value.contains(",")) {
                    value = value.substring(0, value.indexOf(","));
                    holder.value.setText(String.valueOf(Integer.parseInt(value)));
                } else if (value.contains(".")) {
                    value = value.substring(0, value.indexOf("."));
                    holder.value.setText(String.valueOf(Integer.parseInt(value)));
                }
            } else {
                // A comma-locale result such as "3,50" becomes "3.50", so every locale shows a dot
                // here.
                holder.value.setText(String.format("%.2f", reportItemModel.getValue()).replace(",", "."));
            }
        }


    }

    @Override
    public int getItemCount() {

        // Needs a non-null list; only clear() checks for null.
        return reportItemModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView value;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.list_item_report_title);
            value = v.findViewById(R.id.list_item_report_value);
        }
    }
}
