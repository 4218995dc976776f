/*
 * Lists the user's gifts page by page in a RecyclerView, with a swipe layout that reloads from
 * page 1 when pulled at the top and fetches the next page when pulled at the bottom. Tapping a
 * gift toggles its selection and records its sh_id in selectList. The bottom bar mirrors the count
 * and enables the send and exchange buttons, which hand the ids to SendGiftActivity or
 * ExchangeActivity and then clear the selection. page, giftList and refreshing are shared between
 * the refresh listener, loadInfo's callback and the GIFTREFREASH event, which all follow the same
 * reset-then-load pattern.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.GiftBoxAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.Gift;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftBoxActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private GiftBoxAdapter giftBoxAdapter;
    private ImageView giftBoxSelect;
    private TextView giftBoxSelectNum, giftBoxSend, giftBoxExchange, go_to_catch;
    private View giftBoxSelectLayout, goToCatchLayout;

    /**
     * The same list instance is handed to GiftBoxAdapter, so it is changed in place and then the
     * adapter is notified. Reassigning it would detach the adapter.
     */
    private List<Gift> giftList;
    /**
     * Holds the sh_id of every selected gift and is passed as the "ids" extra.
     */
    private ArrayList<String> selectList;
    /**
     * Next page number to request. It starts at 1 and advances only when a non-empty page arrives.
     */
    private int page;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * True from the start of a refresh until loadInfo's answer or error arrives, so the 10-second
     * timer stops the spinner only if it is still waiting.
     */
    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftbox_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("娃娃盒");

        setTitleRightText("我的订单");

        page = 1;
        giftList = new ArrayList<>();
        selectList = new ArrayList<>();

        giftBoxAdapter = new GiftBoxAdapter(giftList, activity);

        recyclerView = getView(R.id.recycleView);
        giftBoxSelectLayout = getView(R.id.gift_box_select_layout);
        goToCatchLayout = getView(R.id.go_to_catch_layout);
        giftBoxSelect = getView(R.id.gift_box_select);
        giftBoxSelectNum = getView(R.id.gift_box_select_num);
        giftBoxSend = getView(R.id.gift_box_send);
        giftBoxExchange = getView(R.id.gift_box_exchange);
        swipyRefreshLayout = getView(R.id.swipyRefreshLayout);
        go_to_catch = getView(R.id.go_to_catch);

        swipyRefreshLayout.setColorSchemeResources(R.color.theme);
        // A pull from the top resets page and the list before loading. A pull from the bottom
        // keeps page, so loadInfo appends the next page.
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            refreshing = true;
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                page = 1;
                giftList.clear();
            }
            loadInfo();
            clearAllSelect();
            // Fallback: if no answer or error has cleared refreshing within 10 seconds, the
            // spinner is stopped here.
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing) swipyRefreshLayout.setRefreshing(false);
            }, 10000);
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Every row gets a top gap of 60 units scaled by TextUtil.getPx. The last row also
                // gets the same gap at the bottom, so the list does not end flush with the edge.
                outRect.top = TextUtil.getPx(60, TextUtil.Orientation.Height);
                if (itemPosition == giftBoxAdapter.getItemCount() - 1) {
                    outRect.bottom = TextUtil.getPx(60, TextUtil.Orientation.Height);
                }
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(giftBoxAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Toggles the tapped gift. remove(Object) drops the first matching id string, and the item
        // is redrawn with the payload "GiftBoxActivity".
        giftBoxAdapter.setOnItemClickListener((position, object) -> {
            Gift gift = giftList.get(position);
            if (gift.isSelect()) {
                gift.setSelect(false);
                selectList.remove(gift.getSh_id());
            } else {
                gift.setSelect(true);
                selectList.add(gift.getSh_id());
            }
            giftList.set(position, gift);
            giftBoxAdapter.notifyItemChanged(position, "GiftBoxActivity");

            // With no selection the bar reads "全选" and both actions are disabled. With, for
            // example, 3 selected it reads "已选(3)", the icon is marked selected and both actions
            // are enabled.
            if (selectList.size() == 0) {
                giftBoxSelectNum.setText("全选");
                giftBoxSelect.setSelected(false);
                giftBoxSend.setEnabled(false);
                giftBoxExchange.setEnabled(false);
            } else {
                giftBoxSelectNum.setText("已选(" + selectList.size() + ")");
                giftBoxSelect.setSelected(true);
                giftBoxSend.setEnabled(true);
                giftBoxExchange.setEnabled(true);
            }
        });

        go_to_catch.setText("赶紧去抓个娃娃 试试 手气");

        List<Link> links = new ArrayList<>();
        // Only the "试试" part of the text is a link; tapping it opens EmptyActivity and closes this
        // screen.
        Link catchLink = new Link("试试");
        catchLink.setTextColor(ContextCompat.getColor(this, R.color.white_255))
                .setTextColorOfHighlightedLink(ContextCompat.getColor(this, R.color.hint_theme))
                .setHighlightAlpha(0.4f)
                .setBold(true)
                .setUnderlined(false)
                .setOnClickListener(clickedText -> {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    startActivity(intent);
                    finish();
                });
        links.add(catchLink);
        LinkBuilder.on(go_to_catch).addLinks(links).build();

        setClick(new View[]{giftBoxSelectLayout, giftBoxSend, giftBoxExchange});

        loadInfo();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_box_select_layout:
                // The icon's selected state means "at least one gift selected", so tapping with
                // any selection clears everything instead of selecting the rest. selectAll
                // therefore starts from an empty selectList, and no id is added twice.
                if (giftBoxSelect.isSelected()) {
                    clearAllSelect();
                } else {
                    selectAll();
                }
                break;
            case R.id.gift_box_send:
                Intent intent = new Intent(this, SendGiftActivity.class);
                intent.putStringArrayListExtra("ids", selectList);
                startActivity(intent);
                clearAllSelect();
                break;
            case R.id.gift_box_exchange:
                Intent exchangeIntent = new Intent(this, ExchangeActivity.class);
                exchangeIntent.putStringArrayListExtra("ids", selectList);
                startActivity(exchangeIntent);
                clearAllSelect();
                break;
            case R.id.title_right_text:
                Intent intentOrder = new Intent(activity, DollOrderActivity.class);
                startActivity(intentOrder);
                break;
        }
    }

    @Override
    protected void loadInfo() {
        // Captures the page this request was made for, so the callback can compare it with the
        // current page.
        final int requested = page;
        ApiStore.getInstance().getGiftList(page + "", new HttpSubscriber<List<Gift>>() {
            @Override
            public void onNext(List<Gift> giftData) {
                // Once page has moved on (a reload, or an earlier answer for the same page), this
                // answer is dropped, so no page is listed twice.
                if (requested != page) return;
                // An empty page leaves page unchanged, so the next bottom pull asks for the same
                // page again.
                if (giftData.size() > 0) {
                    page++;
                    giftList.addAll(giftData);

                    LogUtil.e("GiftBoxActivity   size:" + giftList.size());

                    giftBoxAdapter.notifyDataSetChanged();
                }

                // The "go catch a doll" prompt is shown only when nothing at all has been loaded.
                if (giftList.size() == 0) {
                    goToCatchLayout.setVisibility(View.VISIBLE);
                } else {
                    goToCatchLayout.setVisibility(View.GONE);
                }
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
        // 11: the gift box content changed, reload from the first page
        if (eb.getType() == EventBusMode.GIFTREFREASH) {
            page = 1;
            giftList.clear();
            loadInfo();
            clearAllSelect();
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing) swipyRefreshLayout.setRefreshing(false);
            }, 10000);
        }
    }

    /**
     * Puts every gift and the bottom bar back to the no-selection state. Refreshes and both send
     * actions rely on this to keep selectList and the icon consistent.
     */
    public void clearAllSelect() {
        selectList.clear();
        for (int i = 0; i < giftList.size(); i++) {
            Gift gift = giftList.get(i);
            gift.setSelect(false);
            giftList.set(i, gift);
        }
        giftBoxAdapter.notifyDataSetChanged();
        giftBoxSelectNum.setText("全选");
        giftBoxSelect.setSelected(false);
        giftBoxSend.setEnabled(false);
        giftBoxExchange.setEnabled(false);
    }

    /**
     * Marks every loaded gift as selected and appends its sh_id. Gifts from later pages are not
     * included until the user selects them.
     */
    public void selectAll() {
        for (int i = 0; i < giftList.size(); i++) {
            Gift gift = giftList.get(i);
            gift.setSelect(true);
            selectList.add(gift.getSh_id());
            giftList.set(i, gift);
        }
        giftBoxAdapter.notifyDataSetChanged();
        giftBoxSelectNum.setText("已选(" + selectList.size() + ")");
        giftBoxSelect.setSelected(true);
        giftBoxSend.setEnabled(true);
        giftBoxExchange.setEnabled(true);
    }


}
