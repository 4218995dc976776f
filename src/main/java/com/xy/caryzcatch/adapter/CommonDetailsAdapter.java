/*
 * Binds a list of claw-machine DeviceListBean items to cards showing name, price, status badge,
 * maintenance overlay, thumbnail and an optional feature badge, and opens GameActivity for the
 * tapped machine. RecyclerView calls the three-argument onBindViewHolder. An empty payload list
 * runs the full bind. A non-empty one, as sent by notifyItemChanged with a payload, refreshes only
 * the state and price-mode parts of a card that is already bound. Both paths index machineStatus
 * by getState(), so the state must lie in 0..3.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.Machine;
import com.xy.caryzcatch.ui.GameActivity;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.util.List;

public class CommonDetailsAdapter extends RecyclerView.Adapter<CommonDetailsAdapter.CommonDetailsViewHolder> {

    private Activity activity;
    private List<Machine.DeviceListBean> list;
    /**
     * Status badge drawables indexed by getState(). Slot 0 holds 0, so state 0 passes resource id
     * 0 to setImageResource, which clears the badge image. A state outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int [] machineStatus;
    public CommonDetailsAdapter(Activity activity, List<Machine.DeviceListBean> list) {
        this.activity=activity;
        this.list=list;
         machineStatus = new int[]{0, R.mipmap.machine_status_empty, R.mipmap.machine_status_using, R.mipmap.machine_status_fixing};
    }

    @Override
    public CommonDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the item layout's own layout_* attributes have no parent
        // to be applied against.
        View view = View.inflate(activity, R.layout.series_main_item, null);
        return new CommonDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonDetailsViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else {
          // In a partial update, the name, base price text, thumbnail and click listener stay as
          // the last full bind set them. The listener keeps the item object it captured at that
          // bind.
          final   Machine.DeviceListBean machine = list.get(position);
            if (machine.getState()==3){
                holder.machineFixing.setVisibility(View.VISIBLE);
            }else {
                holder.machineFixing.setVisibility(View.GONE);
            }

            holder.machineStatus.setVisibility(View.VISIBLE);
            holder.machineStatus.setImageResource(machineStatus[machine.getState()]);
            // Holders are reused, so the strike-through flag and new-price row left by a
            // discounted item must be cleared before any other mode is applied.
            if (machine.getInfinite() != 2) {
                holder.machinePrice.getPaint().setFlags(holder.machinePrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.viewNerPrice.setVisibility(View.GONE);
            }
            switch (machine.getInfinite()) {
                case 0:
                    holder.machineUnlimited.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
                    break;
                case 2:
                    holder.machinePrice.getPaint().setFlags(holder.machinePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中间划一线
                    holder.viewNerPrice.setVisibility(View.VISIBLE);
                    holder.machineNewPrice.setText(machine.getL_brilliant() + "钻/次");
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
                    break;
            }
        }
    }
    @Override
    public void onBindViewHolder(CommonDetailsViewHolder holder, int position) {
       final Machine.DeviceListBean machine = list.get(position);
        holder.machineName.setText(machine.getToy_name());
        holder.machinePrice.setText(machine.getBrilliant() + "钻/次");
        if (machine.getState()==3){
            holder.machineFixing.setVisibility(View.VISIBLE);
        }else {
            holder.machineFixing.setVisibility(View.GONE);
        }

            holder.machineStatus.setVisibility(View.VISIBLE);
            holder.machineStatus.setImageResource(machineStatus[machine.getState()]);
            ImageUtil.displayImage(activity,machine.getFront_cover(),holder.machineThumb);
            // The maintenance check runs at tap time on the captured item, so a machine with state
            // 3 shows a toast instead of opening the game.
            holder.itemView.setOnClickListener(v -> {  //进入游戏房间
                if (machine.getState()==3){
                    ToastUtil.showToast("娃娃机正在维护，无法进入");
                    return;
                }
                Intent intent =new Intent(activity,GameActivity.class);
                // GameActivity receives the machine only through the deviceId extra.
                intent.putExtra("deviceId",machine.getDevice_id());
                activity.startActivity(intent);
            });
        // The feature image is requested here for every mode, including 0, where the badge is then
        // hidden.
        ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
        // getInfinite() of 0 hides the badge and 1 shows it. 2 also strikes through the base price
        // and shows getL_brilliant() as the new price; any other mode clears both.
        if (machine.getInfinite() != 2) {
            holder.machinePrice.getPaint().setFlags(holder.machinePrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.viewNerPrice.setVisibility(View.GONE);
        }
        // Example: getInfinite() 2 with getBrilliant() 10 and getL_brilliant() 8 shows 10 struck
        // through, 8 in the new-price row, and the badge.
        switch (machine.getInfinite()) {
            case 0:
                holder.machineUnlimited.setVisibility(View.GONE);
                break;
            case 2:
                holder.machinePrice.getPaint().setFlags(holder.machinePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中间划一线
                holder.viewNerPrice.setVisibility(View.VISIBLE);
                holder.machineNewPrice.setText(machine.getL_brilliant() + "钻/次");
                // falls through: discounted machines also show the badge
            case 1:
                holder.machineUnlimited.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the list passed to the constructor directly, so callers that change that
        // list must notify the adapter.
        return list.size();
    }

    /**
     * Caches the card's child views once per inflation, so each bind only sets properties and
     * never repeats findViewById.
     */
    class CommonDetailsViewHolder extends RecyclerView.ViewHolder {
        ImageView machineThumb;
        ImageView machineFixing;
        ImageView machineStatus;
        CardView viewStatus;

        ImageView machineUnlimited;
        TextView mTvFree;
        TextView mTvGame;
        TextView machineName;
        TextView machinePrice;
        TextView machineNewPrice;
         View viewNerPrice;

        public CommonDetailsViewHolder(View itemView) {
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

        }
    }
}
