/*
 * Shows one tile per entry of list and labels each with its zero-based position. The entries
 * themselves only decide the tile count.
 */
package com.xy.caryzcatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.BannerHolder> {
    private Context context;
    private List<String> list;
    private OnItemClickListener itemClickListener;

    public ImagesAdapter(Context context, List<String> list) {
        this.context = context;
        this.list=list;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.fast_select_inner_item, null);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, final int position) {
      // Only the label is set, as text such as "0" for the first tile; this bind does not touch
      // mIvFast.
      holder.mTvName.setText(""+position);
}

    @Override
    public int getItemCount() {
        // The count follows list.size(), so an empty list shows no tiles.
        return list.size();
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        ImageView mIvFast;
        TextView mTvName;

        public BannerHolder(View itemView) {
            super(itemView);
            mIvFast = itemView.findViewById(R.id.iv_fast);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        public void onItemClickListener(int position);
    }

    /**
     * Replaces any previously stored listener.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
