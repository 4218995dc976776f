/*
 * Shows SysNotification records in a RecyclerView, with rows inflated from sysnotification_item
 * and their views looked up once in SysNotificationViewHolder. onBindViewHolder picks a layout by
 * type. Type 1 is plain text with an optional detail link, opened in WebActivity or an external
 * browser according to style. Type 10 is a cash reward whose claim button is handed to the
 * OnItemClickListener. Every other type shows an appeal record with order number, status and time.
 * The listener is shared adapter state and may be set or replaced at any time, because it is read
 * only when a click happens.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.SysNotification;
import com.xy.caryzcatch.ui.WebActivity;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/****
 * 系统通知适配器
 */

public class SysNotificationAdapter extends RecyclerView.Adapter<SysNotificationAdapter.SysNotificationViewHolder> {
    private List<SysNotification> dataList;

    private Activity activity;
    private OnItemClickListener onItemClickListener;

    public SysNotificationAdapter(List<SysNotification> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;

    }

    @Override
    public SysNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout_ attributes in the XML are not turned
        // into layout params.
        View view = View.inflate(parent.getContext(), R.layout.sysnotification_item, null);
        return new SysNotificationViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SysNotificationViewHolder holder, int position) {


        // create_time and operate_time hold seconds, and the formatter needs milliseconds, so they
        // are multiplied by 1000L. The long literal keeps the product in long range: 2,000,000,000
        // s becomes 2,000,000,000,000 ms.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm");
        final SysNotification data = dataList.get(position);

        holder.notification_time.setText(simpleDataFormat.format(data.getCreate_time() * 1000L));
        // Holders are recycled, so each branch sets the visibility of both content areas. The text
        // branches also reset the text, enabled state and click listener of
        // text_notification_info, so nothing is left over from a previously bound item.
        switch (data.getType()) {
            case 1:

                //纯文本
                holder.notification_info.setVisibility(View.GONE);
                holder.text_content_layout.setVisibility(View.VISIBLE);
                holder.notification_content.setText(data.getContent());

                // The detail button appears only when a URL is present, and the click handler
                // checks the URL again before using it.
                holder.text_notification_info.setVisibility(TextUtil.isEmpty(data.getUrl()) ? View.GONE : View.VISIBLE);
                holder.text_notification_info.setText("查看详情");
                holder.text_notification_info.setEnabled(true);
                holder.text_notification_info.setOnClickListener(v -> {
                    if (!TextUtil.isEmpty(data.getUrl())) {
                        // Style "1" opens the in-app WebActivity with url and title extras, and
                        // style "2" fires an ACTION_VIEW intent. Any other style makes the click
                        // do nothing.
                        switch (data.getStyle()) {
                            case "1":
                                /***
                                 * 应用内浏览器
                                 */
                                Intent intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("url", data.getUrl());
                                intent.putExtra("title", "浏览器");
                                activity.startActivity(intent);
                                break;
                            case "2":
                                /**
                                 * 系统浏览器
                                 */
                                Intent browserIntent = new Intent();
                                browserIntent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(data.getUrl());
                                browserIntent.setData(content_url);
                                // If no installed app handles the URI, startActivity throws
                                // ActivityNotFoundException, which is turned into a toast instead
                                // of a crash.
                                try {
                                    activity.startActivity(browserIntent);
                                } catch (ActivityNotFoundException e) {
                                    ToastUtil.showToast("没有可以打开此链接的应用");
                                }
                                break;
                        }

                    }
                });
                break;


            case 10:
                //现金红包
                holder.notification_info.setVisibility(View.GONE);
                holder.text_content_layout.setVisibility(View.VISIBLE);
                holder.notification_content.setText(data.getContent());
                holder.text_notification_info.setVisibility(View.VISIBLE);
                //"status": 1  1表示未领取 2表示已领取

                switch (data.getStatus()){
                    case 1:
                        holder.text_notification_info.setText("领取奖励");
                        break;
                    case 2:
                        holder.text_notification_info.setText("已领取");
                        break;

                }
                // The button is clickable only while the reward is unclaimed (status 1), so a
                // claimed item cannot fire the listener.
                holder.text_notification_info.setEnabled(data.getStatus()==1);

                // The callback receives the position captured at bind time along with the record.
                // With no listener set, the click is ignored.
                holder.text_notification_info.setOnClickListener(v -> {
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(position,data);
                    }
                });


                break;
            default:
                //申诉交易
                holder.text_content_layout.setVisibility(View.GONE);
                holder.notification_info.setVisibility(View.VISIBLE);
                holder.notification_order_num.setText(data.getNumber());
                holder.notification_order_status.setText(data.getContent());
                holder.notification_order_time.setText("申诉时间  " + simpleDataFormat.format(data.getOperate_time() * 1000L));


                break;
        }


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the eight child views once per inflated row, so binding does no findViewById lookups.
     */
    class SysNotificationViewHolder extends RecyclerView.ViewHolder {
        TextView notification_time;
        TextView notification_order_num;
        TextView notification_order_status;
        TextView notification_order_time;

        TextView text_notification_info;
        TextView notification_content;
        View notification_info;
        View text_content_layout;

        SysNotificationViewHolder(View itemView) {
            super(itemView);
            notification_time = itemView.findViewById(R.id.notification_time);
            notification_order_num = itemView.findViewById(R.id.notification_order_num);
            notification_order_status = itemView.findViewById(R.id.notification_order_status);
            notification_order_time = itemView.findViewById(R.id.notification_order_time);
            text_notification_info = itemView.findViewById(R.id.text_notification_info);
            notification_content = itemView.findViewById(R.id.notification_content);
            notification_info = itemView.findViewById(R.id.notification_info);
            text_content_layout = itemView.findViewById(R.id.text_content_layout);
        }
    }

    /**
     * Callback for claiming a type-10 reward. The receiver gets the adapter position and the bound
     * SysNotification.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, SysNotification model);
    }
}
