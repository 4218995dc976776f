/*
 * Lists report reasons as tappable rows and forwards the tapped position to an optional listener.
 * The row count comes from the list given to the constructor, while each row's label comes from
 * the fixed reasons array at the same index. The divider is dropped on the last row, so it only
 * separates rows.
 */
package com.xy.caryzcatch.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.caryzcatch.R;

import java.util.List;

public class ReportTypeAdapter extends RecyclerView.Adapter<ReportTypeAdapter.TypeViewHolder> {
    private List<String> list;
    /**
     * Six fixed labels, indexed by row position.
     */
    private String[] reasons={"色情","垃圾广告","血腥暴力","政治","侮辱","其他"};
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ReportTypeAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public ReportTypeAdapter.TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(View.inflate(parent.getContext(), R.layout.item_report_type, null));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder,int position) {
        holder.tvType.setText(reasons[position]);
        // GONE removes the divider on the last row, counted against the list's size.
        holder.divider.setVisibility(position == list.size()-1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null){
                // The position is read at click time through getAdapterPosition(), so it follows
                // later list moves; when no listener is set, the tap is ignored.
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the label and divider views, which are looked up once per inflated row.
     */
    public class TypeViewHolder extends RecyclerView.ViewHolder{
        TextView tvType;
        View divider;
        public TypeViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            divider = itemView.findViewById(R.id.view);
        }
    }
}
