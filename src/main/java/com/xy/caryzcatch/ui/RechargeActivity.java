/*
 * Loads the goods list for argument "1" and shows its items in a two-column grid and its banners
 * in a horizontal list that snaps one card at a time. loadInfo empties and refills rechargeList
 * and viewList, the same list objects the two adapters were built on, and then notifies the
 * adapters. A pull to refresh or a REFREASHLIST event runs loadInfo again. Tapping an item either
 * opens ConfirmOrderActivity or claims it through drawBrilliant and updates that row in place. The
 * refreshing flag is shared by the refresh listener and the loadInfo callbacks, so a 10-second
 * timer stops the spinner only when no answer has cleared the flag.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.RechargeListAdapter;
import com.xy.caryzcatch.adapter.SimpleRecycleViewAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.DrawBrilliantCheck;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.Recharge;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity {
    /**
     * Flattened grid entries from every group, including invisible padding entries; the adapter
     * holds this list object, so it is cleared and refilled rather than replaced.
     */
    private List<Recharge.GoodsListBean.ItemBean> rechargeList;

    /**
     * Banner card views built on each load and shown by simpleViewpagerAdapter.
     */
    private List<View> viewList;

    private RechargeListAdapter rechargeListAdapter;
    private SimpleRecycleViewAdapter simpleViewpagerAdapter;
    private RecyclerView listRecycleView;
    private RecyclerView bannerRecycleView;
    private SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Set when a pull starts and cleared by either loadInfo callback; the delayed check reads it.
     */
    private boolean refreshing;

    /**
     * Indexed by a group's type in loadInfo, so group types must lie in 0 to 3; type 0 maps to 0,
     * which is a fully transparent colour.
     */
    private int colors[] = {0, Color.parseColor("#FFFFCC49"), Color.parseColor("#FF3DDD62"), Color.parseColor("#FFFFADB9")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("充值");
        setTitleRightText("记录");
        // The lists are created before the adapters because each adapter is constructed on its
        // list.
        rechargeList = new ArrayList<>();
        viewList = new ArrayList<>();
        listRecycleView = getView(R.id.listRecycleView);
        bannerRecycleView = getView(R.id.bannerRecycleView);
        swipyRefreshLayout = getView(R.id.swipyRefreshLayout);
        swipyRefreshLayout.setColorSchemeResources(R.color.theme);
        rechargeListAdapter = new RechargeListAdapter(rechargeList);
        simpleViewpagerAdapter = new SimpleRecycleViewAdapter(viewList);

        // Goods types 20 and 30 branch on draw: 0 opens order confirmation, 1 claims the item
        // through drawBrilliant, and any other value does nothing. Every other type opens
        // ConfirmOrderActivity with the item and its type as extras.
        rechargeListAdapter.setOnRechargeItemClickListener((position, recharge) -> {
            switch (recharge.getGoods_type()) {
                case 20:
                case 30:
                    switch (recharge.getDraw()) {
                        case 0:
                            startActivity(new Intent(activity, ConfirmOrderActivity.class).putExtra("recharge", recharge).putExtra("recharge_type", recharge.getGoods_type()));
                            break;
                        case 1:
                            ApiStore.getInstance().drawBrilliant(recharge.getG_id(), new HttpSubscriber<DrawBrilliantCheck>() {
                                @Override
                                public void onNext(DrawBrilliantCheck drawBrilliantCheck) {
                                    // Setting draw to 2 sends a later tap on this item to the
                                    // branch that does nothing. give_info is taken from the first
                                    // cue entry, and the row is redrawn with a payload rather than
                                    // a full rebind.
                                    recharge.setDraw(2);
                                    recharge.setGive_info(drawBrilliantCheck.getCue().get(0).getGive_info());
                                    rechargeList.set(position, recharge);
                                    rechargeListAdapter.notifyItemChanged(position, "RechargeActivity");
                                    EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.CHECKDRAWBRILLIANT));
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    startActivity(new Intent(activity, ConfirmOrderActivity.class).putExtra("recharge", recharge).putExtra("recharge_type", recharge.getGoods_type()));
                    break;
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // The first two positions form the top grid row and get a 30-unit top margin, and odd
        // positions form the right column and get a 15-unit left gap. For example, position 1 gets
        // both, position 2 gets neither, and position 3 gets only the left gap.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                if (itemPosition < 2)
                    outRect.top = TextUtil.getPx(30, TextUtil.Orientation.Height);
                if (itemPosition % 2 == 1)
                    outRect.left = TextUtil.getPx(15, TextUtil.Orientation.Width);
            }
        };
        listRecycleView.setLayoutManager(gridLayoutManager);
        listRecycleView.addItemDecoration(itemDecoration);
        listRecycleView.setNestedScrollingEnabled(false);
        listRecycleView.setAdapter(rechargeListAdapter);
        listRecycleView.setHasFixedSize(true);
        listRecycleView.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bannerRecycleView.setLayoutManager(linearLayoutManager);
        bannerRecycleView.setAdapter(simpleViewpagerAdapter);
        bannerRecycleView.setNestedScrollingEnabled(false);

        // Snapping makes the horizontal banner list settle on one card per swipe, like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(bannerRecycleView);
        // A pull in either direction reloads everything. If neither callback has cleared
        // refreshing after 10 s, the timer stops the spinner.
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            loadInfo();
            refreshing = true;
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing)
                    swipyRefreshLayout.setRefreshing(false);
            }, 10000);
        });
        // First load when the screen opens.
        loadInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The right title action opens the history screen.
            case R.id.title_right_text:
                Intent intent = new Intent(this, RechargeHistoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadInfo() {
        // Both lists are rebuilt only in onNext; on error the old contents stay on screen.
        ApiStore.getInstance().getGoodsList("1", new HttpSubscriber<Recharge>() {
            @Override
            public void onNext(Recharge recharge) {
                // Clearing first keeps repeated loads from appending duplicates.
                rechargeList.clear();
                viewList.clear();
                // Each item takes its group's type and colour, becomes visible, and is marked last
                // when it ends its group. Example: a group of 3 adds items 0 to 2, marks the third
                // as last, and then adds one GONE entry, so the next group starts in the left
                // column.
                for (Recharge.GoodsListBean goodsListBean : recharge.getGoods_list()) {
                    for (int i = 0; i < goodsListBean.getItem().size(); i++) {
                        Recharge.GoodsListBean.ItemBean itemBean = goodsListBean.getItem().get(i);
                        itemBean.setType(goodsListBean.getType());
                        itemBean.setColor(colors[goodsListBean.getType()]);
                        itemBean.setVisible(View.VISIBLE);
                        itemBean.setLast(i == goodsListBean.getItem().size() - 1);
                        rechargeList.add(itemBean);
                    }
                    // pad odd-sized groups with an invisible item to fill the grid row
                    if (goodsListBean.getItem().size() % 2 == 1) {
                        Recharge.GoodsListBean.ItemBean itemBean = new Recharge.GoodsListBean.ItemBean();
                        itemBean.setVisible(View.GONE);
                        rechargeList.add(itemBean);
                    }
                }
                rechargeListAdapter.notifyDataSetChanged();
                for (Recharge.BannerBean bannerBean : recharge.getBanner()) {
                    CardView cardView = new CardView(activity);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    cardView.setLayoutParams(layoutParams);
                    ImageView imageView = new ImageView(activity);
                    FrameLayout.LayoutParams imageParams;
                    // One banner gets an image 1125 units wide and several get 1062 units; the
                    // height is 600 units either way, and FIT_XY stretches the picture to that
                    // box.
                    if (recharge.getBanner().size() == 1) {
                        imageParams = new FrameLayout.LayoutParams(TextUtil.getPx(1125, TextUtil.Orientation.Width),
                                TextUtil.getPx(600, TextUtil.Orientation.Height));
                    } else {
                        imageParams = new FrameLayout.LayoutParams(TextUtil.getPx(1062, TextUtil.Orientation.Width),
                                TextUtil.getPx(600, TextUtil.Orientation.Height));
                    }
                    imageView.setLayoutParams(imageParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageUtil.displayImage(activity, bannerBean.getPicture(), imageView);
                    cardView.addView(imageView);
                    // Corner radius comes from the dimension resource, and elevation 0 removes the
                    // card shadow.
                    cardView.setRadius(getResources().getDimension(R.dimen.radius_50));
                    cardView.setCardElevation(0);
                    viewList.add(cardView);
                }
                simpleViewpagerAdapter.notifyDataSetChanged();
                // Both callbacks stop the spinner and clear the flag, so the 10-second check then
                // does nothing.
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        });
    }

    @Override
    public void onEventMainThread(EventBusMode eb) {
        super.onEventMainThread(eb);
        switch (eb.getType()) {
            case EventBusMode.REFREASHLIST:
                loadInfo();
                break;
            default:
                break;
        }
    }
}
