/*
 * Shows a horizontal strip of shortcut images built from the list handed to getInstance. A tap
 * routes by the item's type: 1 and 2 open two kinds of detail screen, 3 opens the game with a
 * device id, and 5 opens recharge. Type 6 calls EmptyActivity.sign, 7 opens the URL in the in-app
 * web screen, and 8 hands the URL to another app. Any other type does nothing. The list travels
 * through the fragment arguments, so the fragment must be created with getInstance.
 */
package com.xy.caryzcatch.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.ImageAdapter;
import com.xy.caryzcatch.base.BaseFragment;
import com.xy.caryzcatch.model.FastEntrance;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FastFragment extends BaseFragment {
    private RecyclerView mRv;
    private List<FastEntrance.FastTrackBean> list;
    private ImageAdapter adapter;

    /**
     * Copies the items into an ArrayList, since putParcelableArrayList takes only that type. A
     * null list throws in addAll.
     */
    public static FastFragment getInstance(List<FastEntrance.FastTrackBean> list) {
        Bundle bundle = new Bundle();
        ArrayList<FastEntrance.FastTrackBean> arrayList = new ArrayList<>();
        arrayList.addAll(list);
        bundle.putParcelableArrayList("list", arrayList);
        FastFragment fragment = new FastFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fast);
    }

    @Override
    protected void init() {
        super.init();
        mRv = getView(R.id.rv);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRv.setLayoutManager(manager);
        mRv.setNestedScrollingEnabled(false);
        mRv.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // The top gap and side gaps are scaled 30 units, taken along the height and width
                // axes respectively.
                outRect.top = TextUtil.getPx(30, TextUtil.Orientation.Height);
                // Every item gets a top gap and a right gap. Only the first also gets a left gap,
                // so the outer edges and the gaps between items are all 30.
                outRect.right = TextUtil.getPx(30, TextUtil.Orientation.Width);
                if (itemPosition == 0) outRect.left = TextUtil.getPx(30, TextUtil.Orientation.Width);
            }
        };

        mRv.addItemDecoration(itemDecoration);

        // Read back from the arguments, which Android keeps when it recreates the fragment, so the
        // list survives a restore.
        list = getArguments().getParcelableArrayList("list");
        LogUtil.e("33fastsize = "+list.size());

        adapter = new ImageAdapter(getActivity(), list);
        mRv.setAdapter(adapter);
        // position indexes the same list the adapter displays, so each case reads the tapped
        // item's fields.
        adapter.setItemClickListener(position -> {
            LogUtil.e("type = "+list.get(position).getType());
            switch (list.get(position).getType()) {
                case 1:
                    // Type 1 passes the item's operate_id under the "series" key, while type 2
                    // passes it as "operate_id".
                    startActivity(new Intent(activity, CommonDetailsActivity.class)
                            .putExtra("series", list.get(position).getOperate_id())
                            .putExtra("title",list.get(position).getTitle()));
                    break;
                case 2:
                    startActivity(new Intent(activity, CommonOperateDetailsActivity.class)
                            .putExtra("operate_id", list.get(position).getOperate_id())
                            .putExtra("title",list.get(position).getTitle()));

                    break;
                case 3:
                    startActivity(new Intent(activity, GameActivity.class)
                            .putExtra("deviceId", list.get(position).getOperate_id()));
                    break;
                case 5:
                    startActivity(new Intent(activity, RechargeActivity.class));
                    break;
                case 6:
                    EmptyActivity.sign();
                    break;
                case 7:
                    // The web screen is titled with the app name, not the item's title.
                    Intent intent=new Intent(activity,WebActivity.class);
                    intent.putExtra("url",list.get(position).getUrl());
                    intent.putExtra("title", getString(R.string.app_name));
                    startActivity(intent);
                    break;
                case 8:
                    Intent viewIntent = new Intent() ;
                    viewIntent.setAction( "android.intent.action.VIEW" ) ;
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // this URL; the user is told so instead.
                    Uri content_url = Uri.parse(list.get(position).getUrl());
                    viewIntent.setData( content_url ) ;
                    try {
                        startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast("没有可以打开此链接的应用");
                    }
                    break;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
