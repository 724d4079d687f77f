/*
 * Shows ReportDetailModel entries as rows inflated from list_item_report_detail, each with five
 * text fields. onBindViewHolder writes each getter's value after a fixed label. clear() empties
 * the list object the caller passed in and then refreshes the view, so the caller and the adapter
 * both see it empty.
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
import vn.torderix.xworkerbee.model.ReportDetailModel;

public class ReportDtAdapter extends RecyclerView.Adapter<ReportDtAdapter.ViewHolder> {

    private Context context;
    private List<ReportDetailModel> reportDetailModels;

    public ReportDtAdapter(final Context context, List<ReportDetailModel> reportDetailModels) {
        this.context = context;
        this.reportDetailModels = reportDetailModels;
    }

    public void clear() {
        if (reportDetailModels != null) {
            reportDetailModels.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ReportDtAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_report_detail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ReportDtAdapter.ViewHolder holder, final int position) {
        final ReportDetailModel reportDetailModel = reportDetailModels.get(position);
        // Values are joined by string concatenation, so a null from a getter shows as the text
        // null rather than a blank field.
        holder.tvNgay.setText("Ngày: " + reportDetailModel.getNgay());
        holder.tvGioVao.setText("Giờ vào: " + reportDetailModel.getGioVao());
        holder.tvGioRa.setText("Giờ ra: " + reportDetailModel.getGioRa());
        holder.tvGioLam.setText("Giờ làm thực tế: " + reportDetailModel.getGioLam());
        holder.tvSoCong.setText("Số công: " + reportDetailModel.getSoCong());

    }

    @Override
    public int getItemCount() {

        // Needs a non-null list; only clear() checks for null.
        return reportDetailModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvNgay;
        protected TextView tvGioVao;
        protected TextView tvGioRa;
        protected TextView tvGioLam;
        protected TextView tvSoCong;

        public ViewHolder(View v) {
            super(v);
            tvNgay = v.findViewById(R.id.tvNgay);
            tvGioVao = v.findViewById(R.id.tvGioVao);
            tvGioRa = v.findViewById(R.id.tvGioRa);
            // The tvGioLam field is bound to the view with id tvSoGio, so a layout change must
            // keep that id.
            tvGioLam = v.findViewById(R.id.tvSoGio);
            tvSoCong = v.findViewById(R.id.tvSoCong);
        }
    }
}
