/*
 * Shows a run of detail images, one RecyclerView item per URL in urlList. Each URL is loaded into
 * the item's single ImageView through ImageUtil.displayImageInDetail, using the stored activity.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.util.ImageUtil;

import java.util.List;

public class DollDetailAdapter extends RecyclerView.Adapter<DollDetailAdapter.DollDetailViewHolder> {

    private List<String> urlList;
    private Activity activity;

    public DollDetailAdapter(List<String> urlList, Activity activity) {
        this.urlList = urlList;
        this.activity = activity;
    }

    @Override
    public DollDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.doll_detail_list_item, null);
        return new DollDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DollDetailViewHolder holder, int position) {
        // The position indexes urlList directly. The list is held by reference, so changes to it
        // show only after the adapter is notified.
        String url = urlList.get(position);
        ImageUtil.displayImageInDetail(activity,url,holder.image_view);
    }

    @Override
    public int getItemCount() {
        // The item count is the URL count, so an empty list shows nothing.
        return urlList.size();
    }

    class DollDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView image_view;

        public DollDetailViewHolder(View itemView) {
            super(itemView);
            image_view = itemView.findViewById(R.id.image_view);
        }
    }
}
