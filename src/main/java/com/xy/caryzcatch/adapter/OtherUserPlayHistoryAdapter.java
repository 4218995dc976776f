/*
 * Lists another user's play records, each with a toy cover, toy name and play time. Taps are
 * forwarded to an optional OnItemClickListener with the bound position and record; with no
 * listener set, taps do nothing.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.OtherUserInfo;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.widget.ShadowTextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class OtherUserPlayHistoryAdapter
    extends RecyclerView.Adapter<OtherUserPlayHistoryAdapter.OtherUserPlayHistoryViewHolder> {

  private List<OtherUserInfo.LogListBean.DatalistBean> dataList;
  private Activity activity;
  private OnItemClickListener onItemClickListener;

  public OtherUserPlayHistoryAdapter(Activity activity,
      List<OtherUserInfo.LogListBean.DatalistBean> dataList) {
    this.dataList = dataList;
    this.activity = activity;
  }

  @Override
  public OtherUserPlayHistoryAdapter.OtherUserPlayHistoryViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    View view = View.inflate(parent.getContext(), R.layout.other_user_playhistory_item, null);
    return new OtherUserPlayHistoryViewHolder(view);
  }

  @Override public void onBindViewHolder(OtherUserPlayHistoryViewHolder holder, int position) {
    // Created on each bind; it formats in the device's default time zone and locale.
    SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    OtherUserInfo.LogListBean.DatalistBean data = dataList.get(position);
    ImageUtil.displayImage(activity, data.getFront_cover(), holder.machine_thumb);
    holder.machine_name.setRealText(data.getToy_name());
    // create_time is taken as seconds and scaled to milliseconds; the long literal makes the
    // product a long, e.g. 90 becomes 90000.
    holder.machine_time.setRealText(simpleDataFormat.format(data.getCreate_time() * 1000L));
    holder.itemView.setOnClickListener(v -> {
      // Checked at tap time, so a listener set after binding still receives taps.
      if (onItemClickListener != null) {
        onItemClickListener.onItemClick(position, data);
      }
    });
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @Override public int getItemCount() {
    return dataList.size();
  }

  /**
   * Receives the adapter position captured at bind time together with that record.
   */
  public interface OnItemClickListener {
    public void onItemClick(int position, OtherUserInfo.LogListBean.DatalistBean data);
  }

  class OtherUserPlayHistoryViewHolder extends RecyclerView.ViewHolder {
    ImageView machine_thumb;
    ShadowTextView machine_name;
    ShadowTextView machine_time;

    public OtherUserPlayHistoryViewHolder(View itemView) {
      super(itemView);

      machine_thumb = itemView.findViewById(R.id.machine_thumb);
      machine_name = itemView.findViewById(R.id.machine_name);
      machine_time = itemView.findViewById(R.id.machine_time);
    }
  }

}
