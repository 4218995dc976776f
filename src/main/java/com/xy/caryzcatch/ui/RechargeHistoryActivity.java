/*
 * Shows a paged list of records that the server returns in groups, flattened into
 * rechargeHistoryList in server order. page starts at 1 and advances only when a page brings
 * items. A top pull resets page and the list, and any other pull direction requests the next page.
 * The right title action asks for confirmation, clears the records on the server and reloads from
 * page 1. An item decoration draws white rounded backgrounds and spaces the rows so that same-day
 * records form one block.
 */
package com.xy.caryzcatch.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.RechargeHistoryListAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.RechargeHistory;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeHistoryActivity extends BaseActivity {
    private List<RechargeHistory.LogListBean.ArrayChildBean> rechargeHistoryList;
    private RechargeHistoryListAdapter rechargeHistoryAdapter;
    private SwipyRefreshLayout swipyRefreshLayout;
    private RecyclerView recycleView;
    /**
     * Next page number to request; loadInfo advances it only after adding a non-empty page.
     */
    private int page;
    private boolean refreshing;
    /**
     * Corner radius for the row backgrounds, the smaller of 35 width units and 45 height units,
     * computed once per instance.
     */
    private int radius = Math.min(TextUtil.getPx(35, TextUtil.Orientation.Width), TextUtil.getPx(45, TextUtil.Orientation.Height));
    /**
     * Empty-state view, shown only when the list is empty after a load.
     */
    private View goToCatchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("消费记录");
        setTitleRightText("清空");
        page = 1;
        swipyRefreshLayout = getView(R.id.swipyRefreshLayout);
        recycleView = getView(R.id.recycleView);
        goToCatchLayout = getView(R.id.go_to_catch_layout);

        rechargeHistoryList = new ArrayList<>();
        rechargeHistoryAdapter = new RechargeHistoryListAdapter(rechargeHistoryList);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);

                int left = 0;
                int right = parent.getWidth();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View childView = parent.getChildAt(i);
                    int top = childView.getTop() - TextUtil.getPx(30, TextUtil.Orientation.Height);
                    int bottom = top + childView.getHeight() + TextUtil.getPx(60, TextUtil.Orientation.Height);
                    c.drawRoundRect(left, top, right, bottom, radius, radius, paint);

                }
            }

            // items of the same day are grouped; a new day gets extra spacing
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Example: records at 09:00 and 21:00 on one day get bottom 0 and top 0 between
                // them. If the next record falls on another day, the 21:00 record gets a bottom of
                // 30 and that record gets a top of 90. The first item always gets a top of 90 and
                // the last a bottom of 90.
                outRect.left = TextUtil.getPx(30, TextUtil.Orientation.Width);
                outRect.right = TextUtil.getPx(30, TextUtil.Orientation.Width);
                SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                if (itemPosition == 0) {
                    outRect.top = TextUtil.getPx(90, TextUtil.Orientation.Height);
                } else {
                    // u_time is multiplied by 1000 to turn seconds into milliseconds. Splitting
                    // the formatted text on the space keeps only the date, formatted in the
                    // device's default time zone.
                    String currentTime = simpleDataFormat.format(rechargeHistoryList.get(itemPosition).getU_time() * 1000L).split(" ")[0];
                    String oldTime = simpleDataFormat.format(rechargeHistoryList.get(itemPosition - 1).getU_time() * 1000L).split(" ")[0];
                    if (!currentTime.equals(oldTime))
                        outRect.top = TextUtil.getPx(90, TextUtil.Orientation.Height);
                    else {
                        outRect.top = 0;
                    }
                }
                if (itemPosition == rechargeHistoryList.size() - 1) {
                    outRect.bottom = TextUtil.getPx(90, TextUtil.Orientation.Height);
                } else {
                    String currentTime = simpleDataFormat.format(rechargeHistoryList.get(itemPosition).getU_time() * 1000L).split(" ")[0];
                    String oldTime = simpleDataFormat.format(rechargeHistoryList.get(itemPosition + 1).getU_time() * 1000L).split(" ")[0];
                    if (!currentTime.equals(oldTime))
                        outRect.bottom = TextUtil.getPx(30, TextUtil.Orientation.Height);
                    else {
                        outRect.bottom = 0;
                    }
                }
            }
        };
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(itemDecoration);
        recycleView.setAdapter(rechargeHistoryAdapter);

        // Any message sent to this handler stops the spinner, whatever its content.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                swipyRefreshLayout.setRefreshing(false);
            }
        };

        // A top pull clears the list and restarts at page 1; other directions keep the list and
        // fetch page. If refreshing is still set after 10 s, the spinner is stopped.
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            refreshing = true;
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                page = 1;
                rechargeHistoryList.clear();
                rechargeHistoryAdapter.notifyDataSetChanged();
            }
            loadInfo();
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing)
                    swipyRefreshLayout.setRefreshing(false);
            }, 10000);
        });
        loadInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_text:
                // With an empty list only a toast appears; otherwise the dialog runs doScene_clear
                // only for the positive button.
                if (rechargeHistoryList.size() == 0) {
                    ToastUtil.showToast("无充值记录");
                } else {
                    ToastUtil.showSweetDialog(activity, "清空提示", "您确定要清空所有消费记录吗?", "清空", getString(R.string.setting_cancel), 3, (bt_type, bt_name) -> {
                        if (bt_type != ToastUtil.Button_Negative) {
                            if (bt_type == ToastUtil.Button_Positive) {
                                doScene_clear();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void doScene_clear() {
        // After the server confirms, page and list are reset and loadInfo runs, which also shows
        // the empty-state view. On an API error the server's info text is shown and the spinner
        // stops.
        ApiStore.getInstance().clearAllRechargeHistory(new HttpSubscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject rechargeHistory) {
                ToastUtil.showToast("清理成功");
                page = 1;
                rechargeHistoryList.clear();
                rechargeHistoryAdapter.notifyDataSetChanged();
                loadInfo();
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                ToastUtil.showToast(e.getInfo());
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        });
    }

    @Override
    protected void loadInfo() {
        // Example: two loads for page 2 are in flight. The first answer adds its items and moves
        // page to 3, so the second answer sees 2 != 3 and returns before stopping the spinner,
        // leaving that to the other callback or the 10-second timer.
        final int requested = page;
        ApiStore.getInstance().getRechargeHistory(page + "", new HttpSubscriber<RechargeHistory>() {
            @Override
            public void onNext(RechargeHistory rechargeHistory) {
                // Once page has moved on (a reload, or an earlier answer for the same page), this
                // answer is dropped, so no page is listed twice.
                if (requested != page) return;
                if (rechargeHistory.getLog_list().size() > 0) {
                    // A non-empty page adds its groups' children, flattened in server order.
                    for (RechargeHistory.LogListBean logListBean : rechargeHistory.getLog_list()) {
                        rechargeHistoryList.addAll(logListBean.getArray_child());
                    }
                    rechargeHistoryAdapter.notifyDataSetChanged();
                    // An empty page leaves page unchanged, so the next bottom pull asks for the
                    // same page again.
                    page++;
                }
                // The empty-state check uses the whole accumulated list, not just this page.
                if (rechargeHistoryList.size() == 0)
                    goToCatchLayout.setVisibility(View.VISIBLE);
                else
                    goToCatchLayout.setVisibility(View.GONE);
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
}
