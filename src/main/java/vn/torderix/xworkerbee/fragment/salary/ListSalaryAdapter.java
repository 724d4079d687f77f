/*
 * Shows a list of salary records as RecyclerView rows. Each row shows a 1-based row number,
 * getNgayApDung, getTenBangLuong and getThucNhan, plus a detail link. The owner hands over the
 * list through setData and must then call a notify method itself, because setData does not notify.
 * A tap on a row's detail text goes to the optional SalaryRVDelegate with that row's position.
 */
package vn.torderix.xworkerbee.fragment.salary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.model.SalaryModel;

public class ListSalaryAdapter extends RecyclerView.Adapter<ListSalaryAdapter.SalaryViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setData is called; setData keeps the caller's list
     * reference as it is.
     */
    private List<SalaryModel> data = new ArrayList<>();
    public List<SalaryModel> getData() {
        return data;
    }

    public void setData(List<SalaryModel> data) {
        this.data = data;
    }
    /**
     * May stay null, in which case detail taps do nothing.
     */
    public SalaryRVDelegate mDelegate;
    public void setDelegate(SalaryRVDelegate aDelegate){
        this.mDelegate = aDelegate;
    }
    @NonNull
    @Override
    public SalaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_salary,parent, false );
        return new SalaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SalaryViewHolder holder, final int position) {
        // Holders are recycled, so the listener is set again on each bind and captures the
        // position as of this bind.
        holder.mSalaryDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDelegate !=null){
                    mDelegate.onSeeDetailOnclickListener(ListSalaryAdapter.this, position);
                }
            }
        });
        // The row views are reset to visible on every bind, and the row background is cleared on
        // every bind.
        holder.mSalaryDetailTv.setVisibility(View.VISIBLE);
        holder.mLineTop.setVisibility(View.VISIBLE);
        // Position 0 shows "1", position 1 shows "2", and so on.
        holder.mSttTv.setText("" + (position +1));
        holder.itemView.setBackground(null);
        holder.mDateTv.setText(data.get(position).getNgayApDung());
        holder.mSalaryNameTv.setText(data.get(position).getTenBangLuong());
        holder.mSalaryNumberTv.setText(data.get(position).getThucNhan());
        // With 3 items only position 2 shows the bottom line; INVISIBLE rather than GONE keeps the
        // line's space, so every row keeps the same height.
        if(position == data.size() - 1){
            holder.mLineBottom.setVisibility(View.VISIBLE);
        }else {
            holder.mLineBottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class SalaryViewHolder extends RecyclerView.ViewHolder {
        public TextView mSttTv, mSalaryNameTv,mSalaryDetailTv,mSalaryNumberTv,mDateTv;
        public View mLineBottom,mLineTop;
        public SalaryViewHolder(@NonNull View itemView) {
            super(itemView);
            mSttTv = itemView.findViewById(R.id.item_salary_stt_tv);
            mSalaryNameTv = itemView.findViewById(R.id.item_salary_name_tv);
            mSalaryDetailTv = itemView.findViewById(R.id.item_salary_see_detail_tv);
            mSalaryNumberTv = itemView.findViewById(R.id.item_salary_receiver_tv);
            mDateTv = itemView.findViewById(R.id.item_salary_date_tv);
            mLineBottom = itemView.findViewById(R.id.line_bottom);
            mLineTop = itemView.findViewById(R.id.line_top);
        }
    }
    /**
     * Passes the adapter and position so the receiver can look up the tapped item in getData.
     */
    public interface  SalaryRVDelegate{
        public void onSeeDetailOnclickListener(RecyclerView.Adapter aAdapter, int aPosition);
    }
}
