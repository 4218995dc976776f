/*
 * Hosts a list of prebuilt Views in a RecyclerView: each row is an empty AutoFrameLayout
 * container, and binding moves the View for that position into it. The list is held by reference,
 * so its size and order set the item count and the order of the rows.
 */
package com.xy.caryzcatch.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.AutoFrameLayout;

import java.util.List;

/**
 * 简单的RecycleView 适配器
 */

public class SimpleRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<View> viewList;


    public SimpleRecycleViewAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            AutoFrameLayout frameLayout = new AutoFrameLayout(parent.getContext());

            return new RecyclerView.ViewHolder(frameLayout) {

            };

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = viewList.get(position);
            // A View can have only one parent, and addView throws if it still has one, so the view
            // is first detached from whatever container held it. That container could be a
            // recycled row showing another position. Clearing this container then leaves exactly
            // one child.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            ((AutoFrameLayout)holder.itemView).removeAllViews();
            ((AutoFrameLayout)holder.itemView).addView(view);


    }

    @Override
    public int getItemCount() {
        return viewList.size();
    }


}
