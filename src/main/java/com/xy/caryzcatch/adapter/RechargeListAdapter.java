/*
 * Renders recharge packages as colored cards with a name, an info line, a price or claim button,
 * an optional bonus badge and an extra text line below. Both bind methods run the same display
 * steps. A bind with payloads redraws without touching the click listener, while a full bind also
 * sets a row click that hands the position and item to the registered OnReChargeItemClickListener.
 * getType() decides the extra line's content and spacing, and for type 1, getDraw() picks between
 * the price, claim and already-claimed states.
 */
package com.xy.caryzcatch.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.Recharge;
import com.xy.caryzcatch.util.TextUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.RechargeViewHolder> {

    /**
     * Backing list kept by reference; a change notified with a non-empty payload reaches the
     * partial bind path instead of the full one.
     */
    private List<Recharge.GoodsListBean.ItemBean> rechargeList;

    public RechargeListAdapter(List<Recharge.GoodsListBean.ItemBean> rechargeList) {
        this.rechargeList = rechargeList;
    }

    @Override
    public RechargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and no parent.
        View view = View.inflate(parent.getContext(), R.layout.recharge_list_item, null);
        return new RechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RechargeViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, so it delegates to the two-argument overload,
        // which also sets the click listener. A non-empty list repeats the display steps but
        // leaves the existing listener in place.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            AutoLinearLayout.LayoutParams layoutParams;
            Recharge.GoodsListBean.ItemBean recharge = rechargeList.get(position);
            // getVisible() is passed straight to setVisibility, so it must be a View visibility
            // constant; only 0, View.VISIBLE, draws the card contents.
            holder.itemView.setVisibility(recharge.getVisible());
            if (recharge.getVisible() == 0) {
                holder.recharge_everyday.setVisibility(View.VISIBLE);
                holder.recharge_name.setText(recharge.getName());
                // A single item color drives the card background and the price and bonus text.
                holder.recharge_card.setCardBackgroundColor(recharge.getColor());
                holder.recharge_cost.setTextColor(recharge.getColor());
                holder.recharge_extra.setTextColor(recharge.getColor());
                if (recharge.getGive() == 0) {
                    holder.recharge_extra.setVisibility(View.GONE);
                } else {
                    holder.recharge_extra.setVisibility(View.VISIBLE);
                    // The badge text is a two-character label, a newline, then the bonus number.
                    // The span from index 3 to the end covers only the number and sizes it 12sp
                    // converted to px; e.g. give 50 gives length 5 and a span over 3..5, the text
                    // "50".
                    SpannableStringBuilder ssb = new SpannableStringBuilder("多送\n" + recharge.getGive());
                    ssb.setSpan(new AbsoluteSizeSpan(TextUtil.sp2px(12)), 3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.recharge_extra.setText(ssb);
                }
                // Type 1 shows getGoods_detailed() in the extra line and hides the bonus badge
                // even when give is nonzero.
                switch (recharge.getType()) {
                    case 1:
                        holder.recharge_everyday.setText(recharge.getGoods_detailed());
                        holder.recharge_extra.setVisibility(View.GONE);
                        // draw 0 shows the price, 1 a claim label and 2 a claimed label in a fixed
                        // color with the button disabled. Cases 0 and 1 enable the button again,
                        // because a recycled holder may have been disabled by case 2. Other draw
                        // values change neither text nor enabled state.
                        switch (recharge.getDraw()) {
                            case 0:
                                holder.recharge_info.setText(recharge.getGive_info());
                                holder.recharge_cost.setText("￥ " + recharge.getCash());
                                holder.recharge_cost.setEnabled(true);
                                break;
                            case 1:
                                holder.recharge_cost.setText("领取");
                                holder.recharge_cost.setEnabled(true);
                                holder.recharge_info.setText(recharge.getGive_info());
                                break;
                            case 2:
                                holder.recharge_info.setText(recharge.getGive_info());
                                holder.recharge_cost.setText("已领取");
                                holder.recharge_cost.setTextColor(Color.parseColor("#75FFCC49"));
                                holder.recharge_cost.setEnabled(false);
                                break;
                        }
                        // The cast requires the extra line's layout params to be AutoLinearLayout
                        // ones. Height wraps content, the top margin is 30 units converted by
                        // TextUtil.getPx, and a 30-unit bottom margin is added only on the item
                        // marked last.
                        layoutParams = (AutoLinearLayout.LayoutParams) holder.recharge_everyday.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.topMargin = TextUtil.getPx(30, TextUtil.Orientation.Height);
                        if (recharge.isLast()) {
                            layoutParams.bottomMargin = TextUtil.getPx(30, TextUtil.Orientation.Height);
                        } else {
                            layoutParams.bottomMargin = 0;
                        }
                        holder.recharge_everyday.setLayoutParams(layoutParams);
                        break;
                    case 2:
                    case 3:
                        holder.recharge_cost.setText("￥ " + recharge.getCash());
                        holder.recharge_cost.setEnabled(true);
                        holder.recharge_info.setText(recharge.getGive_info());
                        // For types 2 and 3, the last item keeps the extra line as an empty spacer
                        // 30 units high with no margins; other items hide it entirely.
                        if (recharge.isLast()) {
                            holder.recharge_everyday.setText("");
                            layoutParams = (AutoLinearLayout.LayoutParams) holder.recharge_everyday.getLayoutParams();
                            layoutParams.height = TextUtil.getPx(30, TextUtil.Orientation.Height);
                            layoutParams.topMargin = 0;
                            layoutParams.bottomMargin = 0;
                            holder.recharge_everyday.setLayoutParams(layoutParams);
                        } else {
                            holder.recharge_everyday.setVisibility(View.GONE);
                        }
                    // Cases 2 and 3 fall through into default, which only breaks, so nothing
                    // further runs.
                    default:
                        break;
                }
            } else {
                // Hidden items also hide the extra line, in addition to the row's own visibility.
                holder.recharge_everyday.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RechargeViewHolder holder, int position) {
        AutoLinearLayout.LayoutParams layoutParams;
        Recharge.GoodsListBean.ItemBean recharge = rechargeList.get(position);
        holder.itemView.setVisibility(recharge.getVisible());
        if (recharge.getVisible() == 0) {
            holder.recharge_everyday.setVisibility(View.VISIBLE);
            holder.recharge_name.setText(recharge.getName());
            holder.recharge_card.setCardBackgroundColor(recharge.getColor());
            holder.recharge_cost.setTextColor(recharge.getColor());
            holder.recharge_extra.setTextColor(recharge.getColor());
            if (recharge.getGive() == 0) {
                holder.recharge_extra.setVisibility(View.GONE);
            } else {
                holder.recharge_extra.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder("多送\n" + recharge.getGive());
                ssb.setSpan(new AbsoluteSizeSpan(TextUtil.sp2px(12)), 3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.recharge_extra.setText(ssb);
            }
            switch (recharge.getType()) {
                case 1:
                    holder.recharge_everyday.setText(recharge.getGoods_detailed());
                    holder.recharge_extra.setVisibility(View.GONE);
                    switch (recharge.getDraw()) {
                        case 0:
                            holder.recharge_info.setText(recharge.getGive_info());
                            holder.recharge_cost.setText("￥ " + recharge.getCash());
                            holder.recharge_cost.setEnabled(true);
                            break;
                        case 1:
                            holder.recharge_cost.setText("领取");
                            holder.recharge_cost.setEnabled(true);
                            holder.recharge_info.setText(recharge.getGive_info());
                            break;
                        case 2:
                            holder.recharge_info.setText(recharge.getGive_info());
                            holder.recharge_cost.setText("已领取");
                            holder.recharge_cost.setTextColor(Color.parseColor("#75FFCC49"));
                            holder.recharge_cost.setEnabled(false);
                            break;
                    }
                    layoutParams = (AutoLinearLayout.LayoutParams) holder.recharge_everyday.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.topMargin = TextUtil.getPx(30, TextUtil.Orientation.Height);
                    if (recharge.isLast()) {
                        layoutParams.bottomMargin = TextUtil.getPx(30, TextUtil.Orientation.Height);
                    } else {
                        layoutParams.bottomMargin = 0;
                    }
                    holder.recharge_everyday.setLayoutParams(layoutParams);
                    break;
                case 2:
                case 3:
                    holder.recharge_cost.setText("￥ " + recharge.getCash());
                    holder.recharge_cost.setEnabled(true);
                    holder.recharge_info.setText(recharge.getGive_info());
                    if (recharge.isLast()) {
                        holder.recharge_everyday.setText("");
                        layoutParams = (AutoLinearLayout.LayoutParams) holder.recharge_everyday.getLayoutParams();
                        layoutParams.height = TextUtil.getPx(30, TextUtil.Orientation.Height);
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                        holder.recharge_everyday.setLayoutParams(layoutParams);
                    } else {
                        holder.recharge_everyday.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
            // Set only for visible items; it passes the position and item captured at bind time
            // and does nothing while no listener is registered.
            holder.itemView.setOnClickListener(view -> {
                if (onRechargeItemClickListener != null) onRechargeItemClickListener.onChargeItemClick(position, recharge);
            });
        } else {
            // Hidden items get no new click listener in this branch.
            holder.recharge_everyday.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return rechargeList.size();
    }

    /**
     * Holds the five text views and the card, which are looked up once per inflated row.
     */
    class RechargeViewHolder extends RecyclerView.ViewHolder {
        TextView recharge_name, recharge_info, recharge_cost, recharge_extra, recharge_everyday;
        CardView recharge_card;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            this.recharge_name = itemView.findViewById(R.id.recharge_name);
            this.recharge_info = itemView.findViewById(R.id.recharge_info);
            this.recharge_cost = itemView.findViewById(R.id.recharge_cost);
            this.recharge_extra = itemView.findViewById(R.id.recharge_extra);
            this.recharge_everyday = itemView.findViewById(R.id.recharge_everyday);
            this.recharge_card = itemView.findViewById(R.id.recharge_card);
        }
    }

    /**
     * Optional; while null, row taps do nothing.
     */
    private OnReChargeItemClickListener onRechargeItemClickListener;

    public void setOnRechargeItemClickListener(OnReChargeItemClickListener onRechargeItemClickListener) {
        this.onRechargeItemClickListener = onRechargeItemClickListener;
    }

    /**
     * Receives the position the row was bound at and the item bound there.
     */
    public interface OnReChargeItemClickListener {
        void onChargeItemClick(int position, Recharge.GoodsListBean.ItemBean recharge);
    }

}
