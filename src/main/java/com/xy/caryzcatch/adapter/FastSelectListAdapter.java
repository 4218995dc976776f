/*
 * Binds machine DeviceListBean items to small tiles showing a state badge, thumbnail and optional
 * feature image. A full bind routes taps to the OnItemClickListener set by the host. A payload
 * bind replaces that listener with one that opens GameActivity itself, guarded by the lock flag.
 * lock starts true and only unlock() clears it, so the host decides when a tile tap may launch the
 * game; each launch sets it back to true.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.Machine;
import com.xy.caryzcatch.ui.GameActivity;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.util.List;

public class FastSelectListAdapter extends RecyclerView.Adapter<FastSelectListAdapter.MachineListViewHolder> {

    private Activity activity;
    private OnItemClickListener onItemClickListener;
    private List<Machine.DeviceListBean> device;
    /**
     * Badge drawables indexed by getState(). Index 0 is resource id 0, which clears the image, and
     * a state above 3 throws ArrayIndexOutOfBoundsException.
     */
    private int [] machineStatus;
    /**
     * Gates only the payload-bound listener. True blocks launching; false lets exactly one tap
     * through before the flag is set again.
     */
    private boolean lock=true;
    public FastSelectListAdapter(List<Machine.DeviceListBean> device, Activity activity) {
        this.device = device;
        this.activity = activity;
        machineStatus = new int[]{0, R.mipmap.machine_status_empty, R.mipmap.machine_status_using, R.mipmap.machine_status_fixing};
    }

    @Override
    public MachineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.fast_select_list_item, null);
        return new MachineListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MachineListViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else {
            // Only the badge, listener and feature image change here; the thumbnail stays as the
            // last full bind set it.
            final Machine.DeviceListBean machine = device.get(position);
            holder.machineStatus.setImageResource(machineStatus[machine.getState()]);
            // Example: after unlock(), the first tap on a tile with state 1 sets lock and starts
            // GameActivity with its deviceId. A second tap returns early until unlock() runs
            // again. A tile with state 3 shows a toast whatever the lock holds.
            holder.itemView.setOnClickListener(v -> {  //进入游戏房间
                if (machine.getState() == 3) {
                    ToastUtil.showToast("娃娃机正在维护，无法进入");
                    return;
                }else if(lock){
                 return;
                }
                lock = true;
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("deviceId", machine.getDevice_id());
                activity.startActivity(intent);
            });
            LogUtil.e("machine.getInfinite():"+machine.getInfinite());
            switch (machine.getInfinite()) {
                case 0:
                    holder.machineUnlimited.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
                    break;
                case 2:
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
                    break;
            }
        }

    }

    @Override
    public void onBindViewHolder(MachineListViewHolder holder, int position) {
        // The full-bind listener ignores lock and does nothing if no OnItemClickListener has been
        // set.
        final Machine.DeviceListBean machine = device.get(position);
        holder.machineStatus.setImageResource(machineStatus[machine.getState()]);
        ImageUtil.displayImage(activity,machine.getFront_cover(),holder.machineThumb);
        holder.itemView.setOnClickListener(v -> {  //进入游戏房间
            if (onItemClickListener != null) {
                onItemClickListener.onItenClick(machine);
            }
        });
        // Modes 1 and 2 both show the feature image; 0 hides it.
        switch (machine.getInfinite()) {
                case 0:
                    holder.machineUnlimited.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
                    break;
                case 2:
                    holder.machineUnlimited.setVisibility(View.VISIBLE);
                    ImageUtil.displayImage(activity, machine.getCharacteristic(), holder.machineUnlimited);
                    break;
            }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return device.size();
    }


    /**
     * onItenClick receives the bound item itself, not its position.
     */
    public interface OnItemClickListener {
        public void onItenClick(Machine.DeviceListBean machine);
    }

    public void unlock() {
        this.lock = false;
    }
    /**
     * Reports the current gate, which is true right after construction and after each launch from
     * a payload-bound tile.
     */
    public boolean isLock() {
        return lock;
    }

    class MachineListViewHolder extends RecyclerView.ViewHolder {
        ImageView machineStatus;
        ImageView machineThumb;
        ImageView machineUnlimited;

        public MachineListViewHolder(View itemView) {
            super(itemView);
            machineStatus = itemView.findViewById(R.id.state);
            machineThumb = itemView.findViewById(R.id.thumb);
            machineUnlimited = itemView.findViewById(R.id.infinite);
        }
    }
}
