/*
 * Lists Gift items for exchange, showing each gift's toy name, the value from getExchange() and
 * its cover image. The image is loaded through ImageUtil.displayImage with the hosting activity.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.Gift;
import com.xy.caryzcatch.util.ImageUtil;

import java.util.List;

public class ExchangeAdapter extends RecyclerView.Adapter<ExchangeAdapter.ExchangeViewHolder> {

    private List<Gift>giftList;
    private Activity activity;

    public ExchangeAdapter(List<Gift> giftList, Activity activity) {
        this.giftList = giftList;
        this.activity = activity;
    }

    @Override
    public ExchangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.exchange_list_item, null);
        return new ExchangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExchangeViewHolder holder, int position) {
        // Every field is rewritten on each bind, so no text from a previously bound gift survives
        // when a row is recycled.
        Gift gift = giftList.get(position);
        holder.dollName.setText(gift.getToy_name());
        holder.dollPrice.setText(gift.getExchange());
        ImageUtil.displayImage(activity,gift.getFront_cover(),holder.dollThumb);
    }

    @Override
    public int getItemCount() {
        // The row count follows giftList's size at the moment RecyclerView asks for it.
        return giftList.size();
    }

    /**
     * Holds the three row views, found once when the row is created.
     */
    class ExchangeViewHolder extends RecyclerView.ViewHolder {
        ImageView dollThumb;
        TextView dollName;
        TextView dollPrice;

        public ExchangeViewHolder(View itemView) {
            super(itemView);
            dollThumb = itemView.findViewById(R.id.doll_thumb);
            dollName = itemView.findViewById(R.id.doll_name);
            dollPrice = itemView.findViewById(R.id.doll_price);
        }
    }
}
