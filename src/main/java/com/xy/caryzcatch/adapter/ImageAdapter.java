/*
 * Shows fast-entry tiles, each with a title and image from a FastTrackBean, and reports taps to a
 * listener by position.
 */
package com.xy.caryzcatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.FastEntrance;
import com.xy.caryzcatch.util.ImageUtil;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.BannerHolder> {
    private Context context;
    private List<FastEntrance.FastTrackBean> list;
    private OnItemClickListener itemClickListener;
    /**
     * Overwritten on every bind, so it holds only the most recently bound entry.
     */
    private FastEntrance.FastTrackBean fastTrackBean;

    public ImageAdapter(Context context, List<FastEntrance.FastTrackBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.fast_select_inner_item, null);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, final int position) {
        fastTrackBean = list.get(position);
        // A null entry skips the text and image, so the reused tile keeps whatever the previous
        // bind set.
        if (fastTrackBean != null) {
            holder.mTvName.setText(fastTrackBean.getTitle());
            ImageUtil.displayImage(context, fastTrackBean.getImg(), holder.mIvFast);
        }
        // The listener is called without a null check, so setItemClickListener must run before any
        // tile can be tapped. It receives the bind-time position, not the entry.
        holder.itemView.setOnClickListener(view -> {
            itemClickListener.onItemClickListener(position);
        });
    }

    @Override
    public int getItemCount() {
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
     * Replaces any earlier listener. The click lambdas read the field at tap time, so a listener
     * set after binding still takes effect.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
