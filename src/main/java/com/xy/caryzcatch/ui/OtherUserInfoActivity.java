/*
 * Shows another user's avatar, nickname and a two-column, paged grid of their play records, and
 * offers a report panel when the intent says the viewer is not that user. init wires the views,
 * the grid, the report list and a swipe layout, then calls loadInfo for page 1. A swipe from the
 * top reloads from the start, and a swipe from the bottom appends the next page. loadInfo appends
 * each accepted page to dataList, which both the grid adapter and the item decoration read, and
 * then advances page. A report row either goes straight to submitReport or, for the last row,
 * opens OtherReportReasonActivity with the same report fields.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.OtherUserPlayHistoryAdapter;
import com.xy.caryzcatch.adapter.ReportTypeAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.OtherUserInfo;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import is.hello.go99.AnimationTZTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OtherUserInfoActivity extends BaseActivity {
    private CircleImageView user_head;
    private ImageView userSex;
    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipyRefreshLayout;
    private View no_history;
    private String userHead;
    private String userName;
    private String userId;
    /**
     * Next page to request: reset to 1 on a top pull and incremented after each accepted answer.
     */
    private int page;
    private List<OtherUserInfo.LogListBean.DatalistBean> dataList;
    private OtherUserPlayHistoryAdapter otherUserPlayHistoryAdapter;
    /**
     * True while a swipe refresh is waiting for an answer; the 10-second fallback in the refresh
     * listener reads it.
     */
    private boolean refreshing;
    private View layout_report;
    private View item_empty;
    private RecyclerView mRv;
    private ReportTypeAdapter reportAdapter;
    private List<String> reportList;
    /**
     * submitReport indexes this by report row position, so its order and length must match the six
     * rows built in init.
     */
    private String[] reasons = {"色情", "垃圾广告", "血腥暴力", "政治", "侮辱", "其他"};
    private boolean isCurrentPerson;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_userinfo_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("详细资料");
        page = 1;
        userId = getIntent().getStringExtra("userId");
        // content is sent with every report; when the extra is absent it falls back to a fixed
        // default text.
        content = getIntent().getStringExtra("content");
        if (content == null) {
            content = "举报当前用户";
        }
        // The default is true, so without the extra the report entry in the title bar is hidden.
        isCurrentPerson = getIntent().getBooleanExtra("isCurrentPerson", true);
        if (!isCurrentPerson) {
            setTitleRightText("举报");
        } else {
            setTitleRightText(null);
        }
        dataList = new ArrayList<>();
        user_head = getView(R.id.user_head);
        userSex = getView(R.id.user_sex);
        recyclerView = getView(R.id.recyclerView);
        swipyRefreshLayout = getView(R.id.swipyRefreshLayout);
        swipyRefreshLayout.setColorSchemeResources(R.color.theme);
        no_history = getView(R.id.no_history);
        otherUserPlayHistoryAdapter = new OtherUserPlayHistoryAdapter(activity, dataList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        // An even position (left column) gets 15 on the left and 10 on the right, and an odd
        // position gets 0 on the left and 15 on the right. For example, position 3 gets left 0 and
        // right 15. Every item gets 15 on top, and only the last item in dataList gets 15 at the
        // bottom.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                if (itemPosition % 2 == 1) {
                    outRect.left = 0;
                    outRect.right = TextUtil.getPx(15, TextUtil.Orientation.Width);
                } else {
                    outRect.left = TextUtil.getPx(15, TextUtil.Orientation.Width);
                    outRect.right = TextUtil.getPx(10, TextUtil.Orientation.Width);
                }
                outRect.top = TextUtil.getPx(15, TextUtil.Orientation.Width);
                if (itemPosition == dataList.size() - 1) {
                    outRect.bottom = TextUtil.getPx(15, TextUtil.Orientation.Width);
                }
            }
        };
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(otherUserPlayHistoryAdapter);
        otherUserPlayHistoryAdapter.setOnItemClickListener((position, data) -> {
            // An empty video or the literal value "default" means there is nothing to play, so a
            // toast is shown instead of opening VideoPlayerActivity.
            if (TextUtil.isEmpty(data.getVideo()) || Objects.equals(data.getVideo(), "default")) {
                ToastUtil.showToast("暂时无法播放视频");
            } else {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("video_path", data.getVideo());
                activity.startActivity(intent);
            }
        });
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            refreshing = true;
            // A top pull restarts at page 1 and empties the grid first; a bottom pull keeps the
            // list and page, so loadInfo appends the next page.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                page = 1;
                dataList.clear();
                otherUserPlayHistoryAdapter.notifyDataSetChanged();
            }
            loadInfo();
            // If no answer has cleared refreshing within 10 seconds, the spinner is stopped here;
            // an earlier answer will already have stopped it.
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing) {
                    swipyRefreshLayout.setRefreshing(false);
                }
            }, 10000);
        });
        loadInfo();
        layout_report = getView(R.id.layout_report);
        item_empty = getView(R.id.item_empty);
        setClick(new int[]{R.id.item_empty, R.id.cancel_report});
        mRv = getView(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        reportList = new ArrayList<>();
        // Six placeholder rows, one for each entry in reasons; the click handler only uses the row
        // position.
        for (int i = 0; i < 6; i++) {
            reportList.add("");
        }
        reportAdapter = new ReportTypeAdapter(reportList);
        mRv.setAdapter(reportAdapter);
        getView(R.id.title_right_text).setOnClickListener(view -> openReportWindow());
        reportAdapter.setOnItemClickListener(position -> {
            // The last row (position 5 of 6) hides the panel and opens OtherReportReasonActivity
            // with type_id 6. Every other row submits immediately with type_id position + 1.
            if (position == reportList.size() - 1) {
                hideReportWindow();
                if (reportList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("report_id", userId);
                    bundle.putString("type_id", String.valueOf(position + 1));
                    bundle.putString("content", content);
                    startActivity(new Intent(activity, OtherReportReasonActivity.class).putExtras(bundle));
                }
            } else {
                if (reportList.size() > 0) {
                    submitReport(position);
                }
            }
        });
    }

    @Override
    protected void loadInfo() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", page + "");
        // The viewed user's id is sent under the key number.
        params.put("number", userId);
        final int requested = page;
        ApiStore.getInstance().getOtherUserInfo(params, new HttpSubscriber<OtherUserInfo>() {
            @Override
            public void onNext(OtherUserInfo otherUserInfo) {
                // Once page has moved on (a reload, or an earlier answer for the same page), this
                // answer is dropped, so no page is listed twice.
                if (requested != page) return;
                // userHead and userName start null, so the first answer always loads the image and
                // name. Later answers redraw them only when the value has changed.
                if (!otherUserInfo.getUser_info().getImg().equals(userHead)) {
                    userHead = otherUserInfo.getUser_info().getImg();
                    ImageUtil.displayImage(activity, userHead, user_head);
                }
                if (!otherUserInfo.getUser_info().getNickname().equals(userName)) {
                    userName = otherUserInfo.getUser_info().getNickname();
                    setText(R.id.user_name, userName);
                }
                if (otherUserInfo.getLog_list().getDatalist().size() > 0) {
                    dataList.addAll(otherUserInfo.getLog_list().getDatalist());
                    otherUserPlayHistoryAdapter.notifyDataSetChanged();
                }
                // page advances even when the answer held no records, so a bottom pull after the
                // last page asks for the following page.
                page++;
                // The empty view appears only when nothing has been collected across all loaded
                // pages.
                if (dataList.size() > 0) {
                    no_history.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    no_history.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                ToastUtil.showToast(e.getInfo());
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_empty:
            case R.id.cancel_report:
                hideReportWindow();
                break;
        }
    }

    /**
     * Sends type_id one above the row position together with the matching reason, so position 2
     * gives type_id 3 and reasons[2]. The panel is hidden on both success and error.
     */
    private void submitReport(int position) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("report_id", userId);
        params.put("type_id", String.valueOf(position + 1));
        params.put("type_name", reasons[position]);
        params.put("content", content);
        LogUtil.e("report_id = " + userId + ",type_id = " + (position + 1) + ",type_name = " + reasons[position] + ",content = " + content);
        ApiStore.getInstance().submitReport(params, new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                hideReportWindow();
                ToastUtil.showToast(s);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideReportWindow();
                LogUtil.e(e.getMessage());
            }
        });
    }

    /**
     * Fades in item_empty, whose tap also closes the panel through onClick, and slides in
     * layout_report; hideReportWindow reverses both.
     */
    private void openReportWindow() {
        AnimationTZTools.getInstance().showAlphaAnimation(item_empty);
        AnimationTZTools.getInstance().showTransAnimation(layout_report);
    }

    private void hideReportWindow() {
        AnimationTZTools.getInstance().hideAlphaAnimation(item_empty);
        AnimationTZTools.getInstance().hideTransAnimation(layout_report);
    }
}
