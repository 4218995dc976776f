/*
 * Feeds a RecyclerView with claw-machine cards, optionally preceded by one header view at adapter
 * position 0. With a header set, item count, view type, data index and grid span all shift
 * together: getItemViewType marks position 0 as the header, getRealPosition subtracts one, and the
 * span lookup widens the header to the full row. A full bind fills every card view and the click
 * handler, while a payload bind only refreshes the state icon, the maintenance mark and the badge.
 * The lock flag blocks a second game launch until unlock() is called.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.Machine;
import com.xy.caryzcatch.ui.GameActivity;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.widget.ShadowTextView;

import java.util.List;

public class MachineListAdapter extends RecyclerView.Adapter<MachineListAdapter.MachineListViewHolder> {

  public final static int TYPE_HEADER = 0;
  public final static int TYPE_NORMAL = 1;
  private List<Machine.DeviceListBean> device;
  private Activity activity;
  /**
   * State icons indexed by a device's state, so states 0 to 3 are the only valid indexes; index 0
   * holds resource id 0, which leaves the status image empty.
   */
  private int[] machineStatus;
  /**
   * Set by a tap that opens GameActivity; while true, taps on machines not in state 3 start
   * nothing.
   */
  private boolean lock;
  /**
   * When non-null, occupies position 0 and shifts every data index by one.
   */
  private View headerView;

  public MachineListAdapter(List<Machine.DeviceListBean> device, Activity activity) {
    this.device = device;
    this.activity = activity;
    machineStatus = new int[] {
        0,R.mipmap.machine_status_empty,R.mipmap.machine_status_using,R.mipmap.machine_status_fixing
    };
  }

  @Override public MachineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    MachineListViewHolder viewHolder;
    // The header view is used as is; its holder still runs the normal id lookups, but both binds
    // return early for the header, so those fields are never touched.
    if (headerView != null && viewType == TYPE_HEADER){
      viewHolder = new MachineListAdViewHolder(headerView);
    }else {
      // Inflated without a parent, so the item root's own layout params from the XML are not
      // applied.
      View view = View.inflate(parent.getContext(), R.layout.machine_list_item, null);
      viewHolder = new MachineListViewHolder(view);
    }
    return viewHolder;
  }

  @Override public void onBindViewHolder(MachineListViewHolder holder, int position,
      List payloads) {
    // An empty payload list means a full rebind; with payloads only the state-dependent views
    // below change, and name, price, thumbnail and click handler stay from the earlier full bind.
    if (payloads.isEmpty()){
      onBindViewHolder(holder,position);
    }else {
      final int type = getItemViewType(position);
      if (type == TYPE_HEADER){
        return;
      }
      // Uses the holder's layout position minus the header, e.g. with a header, layout position 3
      // reads device index 2.
      final Machine.DeviceListBean machine = device.get(getRealPosition(holder));
      if (machine.getState() == 3) {
        holder.machine_fixing.setVisibility(View.VISIBLE);
      } else {
        holder.machine_fixing.setVisibility(View.GONE);
      }
      holder.machineStatus.setImageResource(machineStatus[machine.getState()]);
      // Infinite 0 hides the badge and the strike line and clears the new price, 1 shows the badge
      // image, 2 also shows the line and the lightning price; any other value leaves these views
      // as the recycled holder had them.
      switch (machine.getInfinite()) {

        case 0:// 普通 隐藏无限
          holder.machineUnlimited.setVisibility(View.GONE);
          holder.iv_line.setVisibility(View.GONE);
          holder.gameNewPrice.setRealText("");
          break;
        case 1:// 无限
          holder.iv_line.setVisibility(View.GONE);
          holder.gameNewPrice.setRealText("");
          holder.machineUnlimited.setVisibility(View.VISIBLE);
          ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
          break;
        case 2:// 闪电
          holder.iv_line.setVisibility(View.VISIBLE);
          holder.gameNewPrice.setRealText(machine.getL_brilliant());
          holder.machineUnlimited.setVisibility(View.VISIBLE);
          ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
          break;
      }
    }

  }

  @Override public void onBindViewHolder(MachineListViewHolder holder, int position) {
    int type = getItemViewType(position);
    if (type == TYPE_HEADER){
      return;
    }
    final Machine.DeviceListBean machine = device.get(getRealPosition(holder));
    holder.machineName.setRealText(machine.getToy_name());
    holder.machinePrice.setRealText(machine.getBrilliant());
    if (machine.getState() == 3) {
      holder.machine_fixing.setVisibility(View.VISIBLE);
    } else {
      holder.machine_fixing.setVisibility(View.GONE);
    }
    holder.machineStatus.setImageResource(machineStatus[machine.getState()]);
    ImageUtil.displayImage(activity, machine.getFront_cover(), holder.machineThumb);

    // The listener captures this bind's machine and reads its state at tap time; state 3 shows the
    // maintenance toast instead of opening the game.
    holder.itemView.setOnClickListener(v -> {
      if (machine.getState() == 3) {
        ToastUtil.showToast("娃娃机正在维护，无法进入");
      } else if (!lock) {
        lock();
        Intent i = new Intent(activity, GameActivity.class);
        i.putExtra("deviceId", machine.getDevice_id());
        activity.startActivity(i);
      }
    });

    ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);

    switch (machine.getInfinite()) {

      case 0:// 普通 隐藏无限
        holder.machineUnlimited.setVisibility(View.GONE);
        holder.iv_line.setVisibility(View.GONE);
        holder.gameNewPrice.setRealText("");
        break;
      case 1:// 无限
        holder.iv_line.setVisibility(View.GONE);
        holder.gameNewPrice.setRealText("");
        holder.machineUnlimited.setVisibility(View.VISIBLE);
        ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
        break;
      case 2:// 闪电
        holder.iv_line.setVisibility(View.VISIBLE);
        holder.gameNewPrice.setRealText(machine.getL_brilliant());
        holder.machineUnlimited.setVisibility(View.VISIBLE);
        ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
        break;
    }

  }

    @Override public int getItemViewType(int position) {
        // Without a header every position is TYPE_NORMAL, so TYPE_HEADER only reaches
        // onCreateViewHolder when a header view exists.
        return headerView != null && position == 0 ? TYPE_HEADER:TYPE_NORMAL;
    }

    @Override public int getItemCount() {
    // Adds one slot for the header, e.g. 10 devices plus a header give 11 items.
    return headerView == null ? device.size() : device.size() + 1;
  }


  public void setHeaderView(View view) {
    this.headerView = view;
  }

  public int getRealPosition(RecyclerView.ViewHolder holder) {
        // For the header holder itself this returns -1, which is why both binds return before
        // calling it.
        int position = holder.getLayoutPosition();
    return headerView == null ? position: position - 1;
  }

  public void unlock() {
    lock = false;
  }

  public void lock() {
    lock = true;
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);

    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

    // Only a grid gets the span lookup; other layout managers are left unchanged.
    if (layoutManager instanceof GridLayoutManager) {

      final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);

      gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

        @Override public int getSpanSize(int position) {

          // The header takes all spans, e.g. a full 3-column row, while each machine takes one
          // column.
          return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
        }
      });
    }
  }

  public void notifyListSetChanged(List<Machine.DeviceListBean> list) {
    // A null list is ignored and the old list stays; otherwise the reference is replaced and every
    // item rebinds.
    if (list != null){
      this.device = list;
      notifyDataSetChanged();
    }
  }

  class MachineListViewHolder extends RecyclerView.ViewHolder {


    ImageView machineThumb;
    ShadowTextView machineName;
    ShadowTextView machinePrice;
    ShadowTextView gameNewPrice;
    ImageView machineStatus;
    View machine_info;
    ImageView machineUnlimited;
    View iv_line;
    ImageView machine_fixing;

    public MachineListViewHolder(View itemView) {
      super(itemView);

      machineName = itemView.findViewById(R.id.machine_name);
      machinePrice = itemView.findViewById(R.id.machine_price);
      machineStatus = itemView.findViewById(R.id.machine_status);
      machineThumb = itemView.findViewById(R.id.machine_thumb);
      machine_fixing = itemView.findViewById(R.id.machine_fixing);
      machineUnlimited = itemView.findViewById(R.id.machine_unlimited);
      machine_info = itemView.findViewById(R.id.machine_info);
      gameNewPrice = itemView.findViewById(R.id.game_newprice);
      iv_line = itemView.findViewById(R.id.iv_line);
    }
  }

  /**
   * Marks the header holder and adds no views of its own.
   */
  class MachineListAdViewHolder extends MachineListViewHolder {

    public MachineListAdViewHolder(View itemView) {
      super(itemView);

    }

  }


}
