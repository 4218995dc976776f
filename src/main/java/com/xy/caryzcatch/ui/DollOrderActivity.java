/*
 * Shows the user's doll orders as a paged list with pull-to-refresh and load-more. sList backs a
 * CommonAdapter, which HeaderAndFooterWrapper wraps (adding empty header and footer views), which
 * LoadMoreWrapper wraps in turn; only that outer wrapper is set on the RecyclerView and notified.
 * doScene fetches the current page: page 1 replaces sList and later pages are appended. page and
 * is_next are shared between the refresh and load-more paths. Refresh and the no-internet retry
 * reset to page 1, and load-more moves forward only while the last reply had data. An empty-state
 * layout is shown whenever sList is empty after a reply.
 */
package com.xy.caryzcatch.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.DollOrderList;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.widget.RecycleRefreshLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

public class DollOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    CommonAdapter<DollOrderList> mAdapter = null;
    List<DollOrderList> sList = new ArrayList<DollOrderList>();
    RecycleRefreshLayout swipe_container;
    private LoadMoreWrapper mLoadMoreWrapper;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    /**
     * Page last requested. It is rolled back after an empty reply on any page and after a failure
     * on pages above 1.
     */
    int page = 1;
    /**
     * Starts false, so a load-more request before the first reply does nothing. A non-empty reply
     * or a refresh sets it to true, and an empty reply sets it to false.
     */
    boolean is_next = false;
    private View goToCatchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doll_order_activity);
    }


    @Override
    protected void onNoInternetRefresh() {
        // Retrying after a lost connection reloads from page 1, just like a pull-to-refresh.
        onRefresh();
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.setting_sys_doll_form));
        recyclerView = findViewById(R.id.recyclerView);
        swipe_container = findViewById(R.id.swipe_container);

        goToCatchLayout = getView(R.id.go_to_catch_layout);

        swipe_container.setColorSchemeResources(R.color.theme);
        swipe_container.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        mAdapter = new CommonAdapter<DollOrderList>(activity, R.layout.doll_order_activity_item, sList) {
            @Override
            protected void convert(ViewHolder viewHolder, DollOrderList s, int i) {
                viewHolder.setText(R.id.tv_order_number, "订单编号 " + s.getOrder_num());
                // A long press copies the raw order number, without the label text, to the
                // clipboard. Returning false reports the long click as not consumed.
                viewHolder.getView(R.id.tv_order_number).setOnLongClickListener(v -> {
                    ClipboardManager cm = (ClipboardManager) BaseApp.getBaseApp().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        ClipData clipData = ClipData.newPlainText("text", s.getOrder_num());
                        cm.setPrimaryClip(clipData);
                        ToastUtil.showToast("已复制到剪切板");
                    }
                    return false;
                });

                // Type 1 is a shipped order whose status is "1" when delivered, with placeholders
                // for a missing courier name or number. Type 2 is an exchange that shows its
                // diamond total. Type 3 is an exchange with no diamonds. Other types change none
                // of these views.
                switch (s.getOrder_type()) {
                    case 1: {
                        // For type 1, getExpress() must be non-null, because its fields are read
                        // directly.
                        viewHolder.setText(R.id.tv_order_status, s.getExpress().getStatus().equals("1") ? "已配送" : "未配送");
                        ((TextView) viewHolder.getView(R.id.tv_order_status)).setTextColor(ContextCompat.getColor(DollOrderActivity.this, R.color.text_black));
                        viewHolder.getView(R.id.tv_express_number).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.tv_express_number, (TextUtil.isEmpty(s.getExpress().getEx_name()) ? "暂无快递公司" : s.getExpress().getEx_name()) + " " + (TextUtil.isEmpty(s.getExpress().getEx_num()) ? "暂无单号" : s.getExpress().getEx_num()));
                        viewHolder.getView(R.id.linear_diamonds).setVisibility(View.GONE);
                        viewHolder.setText(R.id.tv_total_count, "0");
                    }
                    break;
                    case 2: {
                        viewHolder.setText(R.id.tv_order_status, "已兑换");
                        ((TextView) viewHolder.getView(R.id.tv_order_status)).setTextColor(ContextCompat.getColor(DollOrderActivity.this, R.color.green));
                        viewHolder.getView(R.id.tv_express_number).setVisibility(View.GONE);
                        viewHolder.getView(R.id.linear_diamonds).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.tv_total_count, "总计 " + s.getConvert_num());
                    }
                    break;
                    case 3: {
                        viewHolder.setText(R.id.tv_order_status, "已兑换");
                        ((TextView) viewHolder.getView(R.id.tv_order_status)).setTextColor(ContextCompat.getColor(DollOrderActivity.this, R.color.green));
                        viewHolder.getView(R.id.tv_express_number).setVisibility(View.GONE);
                        viewHolder.getView(R.id.linear_diamonds).setVisibility(View.GONE);
                        viewHolder.setText(R.id.tv_total_count, "0");
                    }
                    break;
                    default:
                        break;
                }

                // Each bind builds a new inner adapter over the order's toy list. A toy's diamond
                // row appears only when the parent order is type 2.
                RecyclerView recyclerView_item_item = viewHolder.getView(R.id.recyclerView_item_item);
                recyclerView_item_item.setLayoutManager(new LinearLayoutManager(activity));
                CommonAdapter<DollOrderList.ToyInfoBean> toyAdapter = new CommonAdapter<DollOrderList.ToyInfoBean>(activity, R.layout.doll_order_activity_item_item, s.getToy_info()) {
                    @Override
                    protected void convert(ViewHolder holder, DollOrderList.ToyInfoBean toyInfoBean, int position) {
                        // Uses the outer order's type, captured from convert, and not a field of
                        // the toy itself.
                        switch (s.getOrder_type()) {
                            case 2: {
                                holder.getView(R.id.linear_diamond).setVisibility(View.VISIBLE);
                                holder.setText(R.id.tv_diamond, toyInfoBean.getExchange());
                            }
                            break;
                            default:
                                holder.getView(R.id.linear_diamond).setVisibility(View.GONE);
                                break;
                        }
                        ImageUtil.displayImage(activity, toyInfoBean.getFront_cover(), (ImageView) holder.getView(R.id.doll_img));
                        holder.setText(R.id.doll_name, toyInfoBean.getToy_name());
                    }
                };
                recyclerView_item_item.setAdapter(toyAdapter);
            }
        };

        initHeader();
        initLoadMore();
        recyclerView.setAdapter(mLoadMoreWrapper);
        doScene();
    }

    private void initHeader() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
        // Both header and footer are the same empty placeholder layout, inflated without a parent.
        mHeaderAndFooterWrapper.addHeaderView(LayoutInflater.from(this).inflate(R.layout.null_layout, null));
        mHeaderAndFooterWrapper.addFootView(LayoutInflater.from(this).inflate(R.layout.null_layout, null));
    }

    SpinKitView progressKit;

    private void initLoadMore() {
        // LoadMoreWrapper is outermost, so its loading view comes after the placeholder footer.
        // Data changes are notified on this wrapper.
        mLoadMoreWrapper = new LoadMoreWrapper(mHeaderAndFooterWrapper);
        View footView = LayoutInflater.from(this).inflate(R.layout.default_loading, null);
        progressKit = footView.findViewById(R.id.progress_kit);
        ThreeBounce threeBounce = new ThreeBounce();
        progressKit.setIndeterminateDrawable(threeBounce);
        mLoadMoreWrapper.setLoadMoreView(footView);
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: page 1 returns items, which sets is_next to true; reaching the end
                // requests page 2. If page 2 comes back empty, page drops back to 1, is_next turns
                // false, the spinner hides, and later requests are ignored until a refresh.
                if (is_next) {
                    page += 1;
                    doScene();
                }
            }
        });
    }

    private void doScene() {
        LogUtil.e("当前页=" + page);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", String.valueOf(page));
        ApiStore.getInstance().getDollOrderList(params, new HttpSubscriber<List<DollOrderList>>() {
            @Override
            public void onNext(List<DollOrderList> dollOrderLists) {
                // A null or empty reply on page 1 shows the toast and leaves page at 0. Because
                // is_next is then false, nothing advances until onRefresh sets page back to 1.
                // sList is left as it was.
                if (dollOrderLists == null || dollOrderLists.size() == 0) {
                    if (page == 1) {
                        ToastUtil.showToast(-1, "您的订单为空!");
                    }
                    page -= 1;
                    is_next = false;
                    progressKit.setVisibility(View.INVISIBLE);
                } else {
                    // Only page 1 clears sList, so a refresh replaces stale orders instead of
                    // adding to them.
                    if (page == 1) {
                        sList.clear();
                        sList.addAll(dollOrderLists);
                        mLoadMoreWrapper.notifyDataSetChanged();
                        swipe_container.setRefreshing(false);
                    } else {
                        addData(dollOrderLists);
                    }
                    // The spinner becomes visible again after any reply with data, undoing the
                    // hiding done by an empty page.
                    is_next = true;
                    progressKit.setVisibility(View.VISIBLE);
                }
                if (swipe_container != null) {
                    swipe_container.setRefreshing(false);
                }
                // This checks the accumulated list, not the reply, so an empty later page keeps
                // the earlier orders on screen and the empty-state layout hidden.
                if (sList.size() == 0) {
                    goToCatchLayout.setVisibility(View.VISIBLE);
                } else {
                    goToCatchLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed load-more gives its page back, so the next one asks for it again.
                if (page > 1) {
                    page -= 1;
                }
                if (swipe_container != null) {
                    swipe_container.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Appends after the orders already shown and refreshes through the outermost wrapper, like the
     * page-1 path.
     */
    private void addData(List<DollOrderList> orders) {
        sList.addAll(orders);
        mLoadMoreWrapper.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Setting is_next back to true re-enables load-more after an earlier empty page had
        // stopped it.
        page = 1;
        is_next = true;
        doScene();
    }
}
