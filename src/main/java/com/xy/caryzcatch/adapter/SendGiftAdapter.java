/*
 * Shows gifts as rows with a toy name and a cover image, loaded through ImageUtil using the
 * Activity given to the constructor. Rows have no click handling here. The list is kept by
 * reference, and its size is the row count.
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

public class SendGiftAdapter extends RecyclerView.Adapter<SendGiftAdapter.SendGiftVIewHolder> {

    private List<Gift> giftList;
    private Activity activity;

    public SendGiftAdapter(List<Gift> giftList, Activity activity) {
        this.giftList = giftList;
        this.activity = activity;
    }

    @Override
    public SendGiftVIewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and not attached to the parent.
        View view = View.inflate(parent.getContext(), R.layout.send_gift_list_item, null);
        return new SendGiftVIewHolder(view);
    }

    @Override
    public void onBindViewHolder(SendGiftVIewHolder holder, int position) {
        Gift gift = giftList.get(position);
        holder.dollName.setText(gift.getToy_name());
        // The image is requested again on every bind, since holders are recycled across positions.
        ImageUtil.displayImage(activity, gift.getFront_cover(), holder.dollThumb);
    }

    @Override
    public int getItemCount() {
        return giftList.size();
    }

    /**
     * Holds the thumbnail and name views, which are looked up once per inflated row.
     */
    class SendGiftVIewHolder extends RecyclerView.ViewHolder {
        ImageView dollThumb;
        TextView dollName;

        public SendGiftVIewHolder(View itemView) {
            super(itemView);
            this.dollThumb = itemView.findViewById(R.id.doll_thumb);
            this.dollName = itemView.findViewById(R.id.doll_name);
        }
    }
}
