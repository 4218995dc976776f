/*
 * Lists the user's own play records, grouped by day, in a swipe-refreshable list loaded one page
 * at a time. loadInfo flattens each answer's groups into playHistoryList, which both the adapter
 * and the item decoration read. page advances only when an answer brought groups. The decoration
 * draws a white rounded card behind each row and spaces rows by comparing the calendar dates of
 * neighbouring rows. An empty list shows a prompt with a tappable link, and a FEEDBACKSUCCESS or
 * REFREASHLIST event reloads from page 1.
 */
package com.xy.caryzcatch.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.PlayHistoryAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.PlayHistory;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayHistoryActivity extends BaseActivity {
    private SwipyRefreshLayout swipyRefreshLayout;
    private RecyclerView recycleView;
    private PlayHistoryAdapter playHistoryAdapter;
    private List<PlayHistory.LogListBean.ArrayChildBean> playHistoryList;
    /**
     * Corner radius of the row cards: the smaller of 40 scaled by width and 40 scaled by height.
     */
    private int radius = Math.min(TextUtil.getPx(40, TextUtil.Orientation.Width), TextUtil.getPx(40, TextUtil.Orientation.Height));
    private View goToCatchLayout;
    private TextView go_to_catch;
    private int page;
    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_history_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("抓取记录");
        page = 1;
        swipyRefreshLayout = getView(R.id.swipyRefreshLayout);
        recycleView = getView(R.id.recycleView);
        goToCatchLayout = getView(R.id.go_to_catch_layout);
        go_to_catch = getView(R.id.go_to_catch);
        playHistoryList = new ArrayList<>();
        playHistoryAdapter = new PlayHistoryAdapter(playHistoryList, activity);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Draws a white rounded background behind each child, extended above and below it
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                int left = 0;
                int right = parent.getWidth();
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = parent.getChildAt(i);
                    // The card starts 40 height units above the child and ends 10 below it,
                    // because 50 is added to the height. It therefore extends into the spacing
                    // that getItemOffsets leaves around day groups.
                    int top = childView.getTop() - TextUtil.getPx(40, TextUtil.Orientation.Height);
                    int bottom = top + childView.getHeight() + TextUtil.getPx(50, TextUtil.Orientation.Height);
                    c.drawRoundRect(left, top, right, bottom, radius, radius, paint);
                }
            }

            // Items starting or ending a new day get extra spacing
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                outRect.left = TextUtil.getPx(30, TextUtil.Orientation.Width);
                outRect.right = TextUtil.getPx(30, TextUtil.Orientation.Width);
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // A top gap of 90 marks the first row of a day. Two rows from the same date, such
                // as 10:00 and 18:00, get 0 between them, while a row whose date differs from the
                // row above gets 90.
                if (itemPosition == 0) {
                    outRect.top = TextUtil.getPx(90, TextUtil.Orientation.Height);
                } else {
                    // Only the date part before the space is compared. The 1000L keeps the
                    // seconds-to-milliseconds product in long arithmetic.
                    String currentTime = simpleDataFormat.format(new Date(playHistoryList.get(itemPosition).getCreate_time() * 1000L)).split(" ")[0];
                    String oldTime = simpleDataFormat.format(new Date(playHistoryList.get(itemPosition - 1).getCreate_time() * 1000L)).split(" ")[0];
                    if (!currentTime.equals(oldTime)) {
                        outRect.top = TextUtil.getPx(90, TextUtil.Orientation.Height);
                    } else {
                        outRect.top = 0;
                    }
                }
                // The very last row gets 90 below it, the last row of each day gets 30, and all
                // other rows get 0.
                if (itemPosition == playHistoryList.size() - 1) {
                    outRect.bottom = TextUtil.getPx(90, TextUtil.Orientation.Height);
                } else {
                    String currentTime = simpleDataFormat.format(new Date(playHistoryList.get(itemPosition).getCreate_time() * 1000L)).split(" ")[0];
                    String oldTime = simpleDataFormat.format(new Date(playHistoryList.get(itemPosition + 1).getCreate_time() * 1000L)).split(" ")[0];
                    if (!currentTime.equals(oldTime)) {
                        outRect.bottom = TextUtil.getPx(30, TextUtil.Orientation.Height);
                    } else {
                        outRect.bottom = 0;
                    }
                }
            }
        };
        go_to_catch.setText("赶紧去抓个娃娃 试试 手气");
        List<Link> links = new ArrayList<>();
        // Only the text passed to Link is clickable; tapping it opens EmptyActivity and closes
        // this screen.
        Link catchLink = new Link("试试");
        catchLink.setTextColor(ContextCompat.getColor(this, R.color.white_255))
                .setTextColorOfHighlightedLink(ContextCompat.getColor(this, R.color.hint_theme))
                .setHighlightAlpha(.4f).setBold(true).setUnderlined(false)
                .setOnClickListener(clickedText -> {
                    Intent intent = new Intent(this, EmptyActivity.class);
                    startActivity(intent);
                    finish();
                });
        links.add(catchLink);
        LinkBuilder.on(go_to_catch).addLinks(links).build();
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(itemDecoration);
        recycleView.setAdapter(playHistoryAdapter);
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            refreshing = true;
            // A top pull empties the list and restarts at page 1; a bottom pull keeps both so the
            // next page is appended. The delayed check then stops a spinner that is still showing
            // after 10 seconds.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                page = 1;
                playHistoryList.clear();
                playHistoryAdapter.notifyDataSetChanged();
            }
            loadInfo();
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing) {
                    swipyRefreshLayout.setRefreshing(false);
                }
            }, 10000);
        });
        loadInfo();
    }

    @Override
    protected void loadInfo() {
        final int requested = page;
        ApiStore.getInstance().getPlayHistory(page + "", new HttpSubscriber<PlayHistory>() {
            @Override
            public void onNext(PlayHistory playHistory) {
                // Once page has moved on (a reload, or an earlier answer for the same page), this
                // answer is dropped, so no page is listed twice.
                if (requested != page) return;
                // Each LogListBean is one group, and its children are appended in order, so
                // several groups end up in one flat list. Because page advances only when groups
                // came back, an empty answer makes the next bottom pull ask for the same page
                // again.
                if (playHistory.getLog_list().size() > 0) {
                    for (PlayHistory.LogListBean logListBean : playHistory.getLog_list()) {
                        playHistoryList.addAll(logListBean.getArray_child());
                    }
                    page++;
                    playHistoryAdapter.notifyDataSetChanged();
                }
                // The prompt to go catch appears only when no rows have been loaded at all.
                if (playHistoryList.size() == 0) {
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
        switch (eb.getType()) {
            // FEEDBACKSUCCESS, or the REFREASHLIST posted after a successful payment, empties the
            // list and reloads from page 1. Unlike a top pull, this path does not set refreshing
            // or show the spinner.
            case EventBusMode.FEEDBACKSUCCESS:
            case EventBusMode.REFREASHLIST:
                playHistoryList.clear();
                playHistoryAdapter.notifyDataSetChanged();
                page=1;
                loadInfo();
                break;
        }
    }
}
