/*
 * Shows toy series in a RecyclerView, each card with name, prices, cover, a badge for infinite or
 * lightning play and a status block built from the use and free counts. Full binds and payload
 * binds run the same badge and status logic; the full bind also sets the texts, the cover and the
 * click handler. Both write current_picture back into the shared data item, and the payload bind
 * compares against it before loading a badge. A tap opens CommonDetailsActivity with the series id
 * and name read from the list at the bound position.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.SeriesList;
import com.xy.caryzcatch.ui.CommonDetailsActivity;
import com.xy.caryzcatch.util.ImageUtil;

import java.util.List;
import java.util.Objects;

/**
 * Grid of toy series. Each item stores its own current_picture, so payload refreshes skip
 * reloading an unchanged badge image.
 */
public class MainSeriesAdapter extends RecyclerView.Adapter<MainSeriesAdapter.MainSeriesViewHolder> {

    private List<SeriesList.DataListBean> list;
    private Activity activity;

    public MainSeriesAdapter(Activity activity, List<SeriesList.DataListBean> list) {
        this.activity = activity;
        this.list = list;
    }


    @Override
    public MainSeriesAdapter.MainSeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.series_main_item, null);
        return new MainSeriesAdapter.MainSeriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MainSeriesViewHolder holder, final int position, List<Object> payloads) {
        // No payload means a full bind; with payloads only badge and status views are refreshed,
        // and the texts, cover and click handler from the last full bind stay.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            SeriesList.DataListBean dataListBean = list.get(position);
            // A positive sum enters the badge block, then each count is checked on its own; with
            // both counts positive the lightning branch runs last, so the badge ends on l_picture
            // and the strike line and new price are visible.
            if (dataListBean.getS_infinite() + dataListBean.getS_lightning() > 0) {
                if (dataListBean.getS_infinite() > 0){
                    holder.viewNerPrice.setVisibility(View.GONE);
                    holder.mIvLine.setVisibility(View.GONE);
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    // Loads only when the recorded picture differs, e.g. a current_picture already
                    // equal to i_picture from an earlier refresh means no request.
                    if(!Objects.equals(dataListBean.getCurrent_picture(), dataListBean.getI_picture())) {
                        ImageUtil.displayImage(activity, dataListBean.getI_picture(), holder.machineUnlimited);
                    }
                    // Recorded whether or not a load ran, so later payload binds compare against
                    // the badge last set.
                    dataListBean.setCurrent_picture(dataListBean.getI_picture());

                }
                if (dataListBean.getS_lightning() > 0){
                    holder.viewNerPrice.setVisibility(View.VISIBLE);
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    if(!Objects.equals(dataListBean.getCurrent_picture(), dataListBean.getL_picture())) {
                        ImageUtil.displayImage(activity, dataListBean.getL_picture(), holder.machineUnlimited);
                    }
                    holder.mIvLine.setVisibility(View.VISIBLE);
                    dataListBean.setCurrent_picture(dataListBean.getL_picture());
                }
            } else {
                // 隐藏闪电和无限
                holder.mIvLine.setVisibility(View.GONE);
                holder.machineUnlimited.setVisibility(View.GONE);
                holder.viewNerPrice.setVisibility(View.GONE);
                // Clearing the record means a badge shown later is compared against an empty value
                // rather than an image no longer displayed.
                dataListBean.setCurrent_picture("");
            }


            // Status rules: free 0 and use 0 hide the count card and show the status and
            // maintenance images; free 0 with use above 0 show the card in the drawbrilliant
            // color; any other free value shows it in green. Both counts appear as text, e.g. use
            // 4 and free 0 show "4" and "0".
            if (dataListBean.getFree() == 0) {
                if (dataListBean.getUse() == 0){
                    holder.viewStatus.setVisibility(View.GONE);
                    holder.machineStatus.setVisibility(View.VISIBLE);
                    holder.machineFixing.setVisibility(View.VISIBLE);
                }else {
                    holder.machineFixing.setVisibility(View.GONE);
                    holder.machineStatus.setVisibility(View.GONE);
                    holder.viewStatus.setVisibility(View.VISIBLE);
                    holder.viewStatusColor.setBackgroundColor(activity.getResources().getColor(R.color.drawbrilliant));
                    holder.mTvGame.setText(String.valueOf(dataListBean.getUse()));
                    holder.mTvFree.setText(String.valueOf(dataListBean.getFree()));
                }
            } else {
                holder.machineFixing.setVisibility(View.GONE);
                holder.machineStatus.setVisibility(View.GONE);
                holder.viewStatus.setVisibility(View.VISIBLE);
                holder.viewStatusColor.setBackgroundColor(activity.getResources().getColor(R.color.green));
                holder.mTvGame.setText(String.valueOf(dataListBean.getUse()));
                holder.mTvFree.setText(String.valueOf(dataListBean.getFree()));
            }
        }
    }

    @Override
    public void onBindViewHolder(MainSeriesAdapter.MainSeriesViewHolder holder, final int position) {
        SeriesList.DataListBean dataListBean = list.get(position);
        holder.machinePrice.setText(dataListBean.getBrilliant());
        holder.machineName.setText(dataListBean.getSeries_name());
        // Set on every bind, even when viewNerPrice stays hidden for a series without lightning
        // play.
        holder.machineNewPrice.setText(dataListBean.getL_brilliant());

        ImageUtil.displayImage(activity, dataListBean.getFront_cover(), holder.machineThumb);
        // A recycled holder may show another item's badge, so a full bind loads it again.
        dataListBean.setCurrent_picture("");

        if (dataListBean.getS_infinite() + dataListBean.getS_lightning() > 0) {
            if (dataListBean.getS_infinite() > 0){
                holder.viewNerPrice.setVisibility(View.GONE);
                holder.mIvLine.setVisibility(View.GONE);
                holder.machineUnlimited.setVisibility(View.VISIBLE);

                // 图片未变化时不重新加载
                if(!Objects.equals(dataListBean.getCurrent_picture(), dataListBean.getI_picture())) {
                    ImageUtil.displayImage(activity, dataListBean.getI_picture(), holder.machineUnlimited);
                }
                // Record what is now shown, so the next payload refresh with the same picture does
                // no load.
                dataListBean.setCurrent_picture(dataListBean.getI_picture());

            }
            // Runs after the infinite branch, so its visibility and picture win when both counts
            // are positive, as in the payload bind.
            if (dataListBean.getS_lightning() > 0){
                holder.viewNerPrice.setVisibility(View.VISIBLE);
                holder.machineUnlimited.setVisibility(View.VISIBLE);
                if(!Objects.equals(dataListBean.getCurrent_picture(), dataListBean.getL_picture())) {
                    ImageUtil.displayImage(activity, dataListBean.getL_picture(), holder.machineUnlimited);
                }
                holder.mIvLine.setVisibility(View.VISIBLE);
                dataListBean.setCurrent_picture(dataListBean.getL_picture());
            }
        } else {
            // 隐藏闪电和无限
            holder.mIvLine.setVisibility(View.GONE);
            holder.machineUnlimited.setVisibility(View.GONE);
            holder.viewNerPrice.setVisibility(View.GONE);
            dataListBean.setCurrent_picture("");
        }


        // Same status rules as the payload bind, so both paths leave the card in matching states.
        if (dataListBean.getFree() == 0) {
            if (dataListBean.getUse() == 0){
                holder.viewStatus.setVisibility(View.GONE);
                holder.machineStatus.setVisibility(View.VISIBLE);
                holder.machineFixing.setVisibility(View.VISIBLE);
            }else {
                holder.machineFixing.setVisibility(View.GONE);
                holder.machineStatus.setVisibility(View.GONE);
                holder.viewStatus.setVisibility(View.VISIBLE);
                holder.viewStatusColor.setBackgroundColor(activity.getResources().getColor(R.color.drawbrilliant));
                holder.mTvGame.setText(String.valueOf(dataListBean.getUse()));
                holder.mTvFree.setText(String.valueOf(dataListBean.getFree()));
            }
        } else {
            holder.machineFixing.setVisibility(View.GONE);
            holder.machineStatus.setVisibility(View.GONE);
            holder.viewStatus.setVisibility(View.VISIBLE);
            holder.viewStatusColor.setBackgroundColor(activity.getResources().getColor(R.color.green));
            holder.mTvGame.setText(String.valueOf(dataListBean.getUse()));
            holder.mTvFree.setText(String.valueOf(dataListBean.getFree()));
        }

        // Looks the item up at tap time by the position captured when binding, and passes its
        // series id and name as the "series" and "title" extras.
        holder.itemView.setOnClickListener(v -> {
            Intent i =new Intent(activity, CommonDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("series", list.get(position).getSeries_id());
            bundle.putString("title", list.get(position).getSeries_name());
            i.putExtras(bundle);
            activity.startActivity(i);
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the card's views, looked up once per inflated card and reused across binds.
     */
    class MainSeriesViewHolder extends RecyclerView.ViewHolder {

        ImageView machineThumb;
        ImageView machineFixing;
        TextView machineName;
        TextView machinePrice;
        TextView machineNewPrice;
        ImageView machineStatus;
        ImageView machineUnlimited;
        CardView viewStatus; // 是否显示状态view
        TextView mTvGame;
        TextView mTvFree;
        View viewStatusColor;
        View mIvLine;
        View viewNerPrice; // 闪电价

        MainSeriesViewHolder(View itemView) {
            super(itemView);

            machineThumb = itemView.findViewById(R.id.machine_thumb);
            machineFixing = itemView.findViewById(R.id.machine_fixing);
            machineStatus = itemView.findViewById(R.id.machine_status);
            viewStatus = itemView.findViewById(R.id.view_status);
            machineUnlimited = itemView.findViewById(R.id.machine_unlimited);
            mTvFree = itemView.findViewById(R.id.tv_free);
            mTvGame = itemView.findViewById(R.id.tv_game);
            machineName = itemView.findViewById(R.id.machine_name);
            machinePrice = itemView.findViewById(R.id.machine_price);
            machineNewPrice = itemView.findViewById(R.id.machine_new_price);
            viewNerPrice = itemView.findViewById(R.id.view_new_price);
            viewStatusColor = itemView.findViewById(R.id.view_status_color);
            mIvLine = itemView.findViewById(R.id.iv_line);
        }
    }
}
