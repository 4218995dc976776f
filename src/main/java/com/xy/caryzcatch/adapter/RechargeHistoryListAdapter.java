/*
 * Shows recharge-log entries as rows of title, amount and update time, with a divider between rows
 * that fall on the same day. A long press on the amount copies its text to the clipboard. The list
 * passed in is kept by reference and read directly for the row count and for comparing each row
 * with the next.
 */
package com.xy.caryzcatch.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.RechargeHistory;
import com.xy.caryzcatch.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class RechargeHistoryListAdapter extends RecyclerView.Adapter<RechargeHistoryListAdapter.RechargeHistoryViewHolder> {

    private List<RechargeHistory.LogListBean.ArrayChildBean> rechargeList;

    public RechargeHistoryListAdapter(List<RechargeHistory.LogListBean.ArrayChildBean> rechargeList) {
        this.rechargeList = rechargeList;
    }

    @Override
    public RechargeHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the parent's context without attaching to the parent.
        View view = View.inflate(parent.getContext(), R.layout.recharge_history_list_item, null);
        return new RechargeHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RechargeHistoryViewHolder holder, int position) {
        // The pattern separates date and time with a space, which the divider logic below splits
        // on.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        RechargeHistory.LogListBean.ArrayChildBean arrayChildBean = rechargeList.get(position);
        holder.recharge_name.setText(arrayChildBean.getTitle());
        holder.recharge_num.setText(arrayChildBean.getBrilliant());
        // Copies what the amount view shows at press time, not a stored value. Returning false
        // leaves the long press unconsumed, so other long-click handling can still run.
        holder.recharge_num.setOnLongClickListener(v -> {

            // The clipboard service is looked up through the application context; if it comes back
            // null, nothing is copied and no toast shows.
            ClipboardManager cm = (ClipboardManager) BaseApp.getBaseApp().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("text", holder.recharge_num.getText().toString());
                cm.setPrimaryClip(clipData);
                ToastUtil.showToast("已复制到剪切板");
            }
            return false;
        });
        // getU_time() is taken as seconds; the long multiply by 1000l gives epoch milliseconds
        // without int overflow.
        holder.recharge_time.setText(simpleDateFormat.format(arrayChildBean.getU_time() * 1000l));
        // The divider is hidden on the last row and where the next row has a different date part,
        // compared as the text before the space; it shows elsewhere.
        holder.item_line.setVisibility(View.VISIBLE);
        if (position == getItemCount() - 1) {
            holder.item_line.setVisibility(View.INVISIBLE);
        } else {
            String currentTime = simpleDateFormat.format(arrayChildBean.getU_time() * 1000l).split(" ")[0];
            // Compares with the following row, so the list must be in display order for the
            // divider to mean same day.
            String oldTime = simpleDateFormat.format(rechargeList.get(position + 1).getU_time() * 1000l).split(" ")[0];
            if (!currentTime.equals(oldTime)) {
                holder.item_line.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rechargeList.size();
    }


    /**
     * Holds the four child views, which are looked up once per inflated row.
     */
    class RechargeHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView recharge_name, recharge_num, recharge_time;
        View item_line;

        public RechargeHistoryViewHolder(View itemView) {
            super(itemView);
            this.recharge_name = itemView.findViewById(R.id.recharge_name);
            this.recharge_num = itemView.findViewById(R.id.recharge_num);
            this.recharge_time = itemView.findViewById(R.id.recharge_time);
            this.item_line = itemView.findViewById(R.id.item_line);
        }
    }
}
