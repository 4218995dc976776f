/*
 * System notification list with swipe paging: a pull from the top resets to page 1 and empties the
 * list, while any other pull fetches the next page. page holds the next page number to request,
 * and dataList is the list handed to the adapter at construction. Each non-empty answer is
 * appended and advances page; an empty one leaves page alone, so the next pull asks for the same
 * page again. Tapping an item claims it through shareDraw and marks the matching entry with status
 * 2.
 */
package com.xy.caryzcatch.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.SysNotificationAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.SysNotification;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Describe:系统通知
 */
public class SysNotificationActivity extends BaseActivity implements SysNotificationAdapter.OnItemClickListener {

    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * True while a pull-refresh is waiting for an answer; the 10 second timer hides the spinner
     * only if this is still set.
     */
    private boolean reFreshing;
    private RecyclerView recyclerView;
    private List<SysNotification> dataList;
    private SysNotificationAdapter sysNotificationAdapter;
    /**
     * Next page number to request; it starts at 1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysnotificationactivity);
    }

    @Override
    protected void init() {
        super.init();
        page = 1;
        setTitle("通知消息");
        dataList = new ArrayList<>();
        swipyRefreshLayout = getView(R.id.swipyRefreshLayout);
        recyclerView = getView(R.id.recyclerView);
        // The first request is sent before the adapter is created; its onNext uses
        // sysNotificationAdapter, so it depends on the answer arriving after init has finished.
        loadInfo();
        swipyRefreshLayout.setColorSchemeResources(R.color.theme);
        sysNotificationAdapter = new SysNotificationAdapter(dataList, activity);
        sysNotificationAdapter.setOnItemClickListener(this);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Every row gets a top gap of 60 height units converted by TextUtil.getPx, and the
                // last row gets the same gap at its bottom.
                outRect.top = TextUtil.getPx(60, TextUtil.Orientation.Height);
                if (itemPosition == sysNotificationAdapter.getItemCount() - 1) {
                    outRect.bottom = TextUtil.getPx(60, TextUtil.Orientation.Height);
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(sysNotificationAdapter);
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            //刷新数据
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                page = 1;
                dataList.clear();
                sysNotificationAdapter.notifyDataSetChanged();
            }
            loadInfo();
            reFreshing = true;
            // Fallback: if no answer has cleared reFreshing within 10 seconds, the spinner is
            // stopped anyway.
            swipyRefreshLayout.postDelayed(() -> {
                if (reFreshing) swipyRefreshLayout.setRefreshing(false);
            }, 10 * 1000);
        });
    }

    @Override
    protected void loadInfo() {
        // The page number at the time of sending, compared with page when the answer comes back.
        final int requested = page;
        ApiStore.getInstance().sysNotification(page + "", new HttpSubscriber<List<SysNotification>>() {
            @Override
            public void onNext(List<SysNotification> sysNotificationList) {
                // Once page has moved on (a reload, or an earlier answer for the same page), this
                // answer is dropped, so no page is listed twice.
                if (requested != page) return;
                // An empty answer leaves page unchanged, so the next bottom pull repeats the same
                // request.
                if (sysNotificationList.size() != 0) {
                    dataList.addAll(sysNotificationList);
                    sysNotificationAdapter.notifyDataSetChanged();
                    page++;
                }
                swipyRefreshLayout.setRefreshing(false);
                reFreshing = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                swipyRefreshLayout.setRefreshing(false);
                reFreshing = false;

            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                // API-level errors are shown as a toast with the message the server returned.
                ToastUtil.showToast(e.getInfo());
            }
        });
    }


    @Override
    public void onItemClick(int position, final SysNotification sysNotification) {
        // The reward is claimed by notification id; on success, the list entry with the same id is
        // found by a linear search.
        ApiStore.getInstance().shareDraw(sysNotification.getId(), new HttpSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                ToastUtil.showToast("领取成功");
                for (int i = 0; i < dataList.size(); i++) {
                    SysNotification listed = dataList.get(i);
                    if (Objects.equals(sysNotification.getId(), listed.getId())) {
                        // The listed entry gets status 2, then its slot is set to the tapped
                        // object and the list is redrawn; the loop stops at the first id match.
                        listed.setStatus(2);
                        dataList.set(i, sysNotification);
                        sysNotificationAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                ToastUtil.showToast(e.getInfo());
            }
        });
    }
}
