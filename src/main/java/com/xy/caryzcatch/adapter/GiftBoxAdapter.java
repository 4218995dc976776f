/*
 * Shows the user's won gifts with name, exchange value, catch time, a remaining delivery-time
 * countdown, cover image and a selectable status icon. Taps are forwarded to the host's
 * OnItemClickListener. A change notified with a payload runs the short bind, which only refreshes
 * the status icon's selected state from gift.isSelect().
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.Gift;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.GiftViewHolder> {

    private List<Gift> giftList;
    private Activity activity;
    private OnItemClickListener onItemClickListener;

    public GiftBoxAdapter(List<Gift> giftList, Activity activity) {
        this.giftList = giftList;
        this.activity = activity;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.giftbox_item, null);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            final Gift gift = giftList.get(position);
            holder.doll_status.setSelected(gift.isSelect());
        }
    }
    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        // Characters other than ASCII letters in the pattern are copied as literal text, so only
        // yyyy.MM.dd HH:mm is substituted. The default time zone applies.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("抓取时间：yyyy.MM.dd HH:mm");
        final Gift gift = giftList.get(position);
        holder.dollName.setText(gift.getToy_name());
        holder.dollPrice.setText(gift.getExchange());
        // getCreate_time() is in seconds. Multiplying by 1000L gives the milliseconds that
        // DateFormat.format expects for a Number, and does so in long arithmetic, without int
        // overflow.
        holder.dollCreateTime.setText(simpleDataFormat.format(gift.getCreate_time() * 1000L));
       String timeout= null;
        // Picks the largest unit. 200000 s gives 200000/86400 = 2, shown as 02 days; 7300 s gives
        // 02 hours; 125 s gives 02 minutes 05 seconds. Exactly 86400 s falls to the hours branch
        // and shows 24.
        if (gift.getSurplus()> 24 * 60 * 60) {
             timeout = String.format("配送时效：还剩 %02d 天", gift.getSurplus() / (24 * 60 * 60));
        } else if (gift.getSurplus() > 60 * 60) {
             timeout = String.format("配送时效：还剩 %02d 小时", gift.getSurplus() / (60 * 60));
        } else {
             timeout = String.format("配送时效：还剩%02d分%02d秒", gift.getSurplus() / 60, gift.getSurplus() % 60);
        }
        holder.dollTimeout.setText(TextUtil.getColorSpan(timeout, ContextCompat.getColor(activity,R.color.green)));
        ImageUtil.displayImage(activity, gift.getFront_cover(), holder.doll_thumb);
        // Set in the full bind as well, so a recycled row never shows the previous gift's
        // selection.
        holder.doll_status.setSelected(gift.isSelect());
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Passes the position captured at this bind, together with the gift.
                onItemClickListener.onItemClick(position, gift);
            }
        });
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return giftList.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, Gift gift);
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        TextView dollName;
        TextView dollPrice;
        TextView dollTimeout;
        ImageView doll_status;
        ImageView doll_thumb;
        TextView dollCreateTime;
        View doll_status_layout;

        public GiftViewHolder(View itemView) {
            super(itemView);
            dollName = itemView.findViewById(R.id.doll_name);
            dollPrice = itemView.findViewById(R.id.doll_price);
            dollTimeout = itemView.findViewById(R.id.doll_timeout);
            doll_status = itemView.findViewById(R.id.doll_status);
            doll_thumb = itemView.findViewById(R.id.doll_thumb);
            dollCreateTime = itemView.findViewById(R.id.doll_createTime);
            doll_status_layout = itemView.findViewById(R.id.doll_status_layout);
        }
    }
}
