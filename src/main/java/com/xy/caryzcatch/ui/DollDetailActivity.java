/*
 * Shows the image URLs from the "urlList" intent extra as a vertical RecyclerView list through
 * DollDetailAdapter. An item decoration puts a 60-unit, height-scaled gap above every item and a
 * gap of the same size below the last one.
 */
package com.xy.caryzcatch.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.DollDetailAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.TextUtil;

import java.util.List;

public class DollDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DollDetailAdapter dollDetailAdapter;
    private List<String> urlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doll_detail_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("娃娃详情");
        recyclerView = getView(R.id.recycleView);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        urlList = getIntent().getStringArrayListExtra("urlList");
        dollDetailAdapter = new DollDetailAdapter(urlList, activity);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // TextUtil.getPx scales 60 against the height orientation. The last item also gets
                // a bottom gap, so with three URLs position 2 gets both a top and a bottom gap.
                outRect.top = TextUtil.getPx(60f, TextUtil.Orientation.Height);
                if (itemPosition == urlList.size() - 1) {
                    outRect.bottom = TextUtil.getPx(60f, TextUtil.Orientation.Height);
                }
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dollDetailAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list comes from the intent extra, so this clears that same ArrayList before dropping
        // the references.
        urlList.clear();
        urlList = null;
        dollDetailAdapter = null;
    }
}
