/*
 * Shows a preview of exchanging the selected dolls for diamonds and places the exchange order. The
 * doll ids arrive as the "ids" intent extra. initData sends them to the conversion endpoint with
 * type "2" and fills in the list, the total diamonds, the current balance and the balance after
 * exchange. Tapping exchange creates an order with order_type "2" for the same ids. It then posts
 * a GIFTREFREASH event on the global bus and closes. The preview callback uses recycleView and
 * allDollDiamondLayout, so init must have assigned them before the response arrives.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.ExchangeAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.GiftConvert;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.util.List;

/**
 * 娃娃兑换页面
 */

public class ExchangeActivity extends BaseActivity {
    private RecyclerView recycleView;
    private ExchangeAdapter exchangeAdapter;
    private View allDollDiamondLayout;
    /**
     * ids is the list from the intent. idArray is the same ids as an array, reused by the order
     * request so the preview and the order cover identical dolls.
     */
    private List<String> ids;
    private String[] idArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_activity);
        initData();
    }

    @Override
    protected void init() {
        super.init();
        setTitle("兑换娃娃");
        recycleView = getView(R.id.recycleView);
        allDollDiamondLayout = getView(R.id.all_exchange_diamond_layout);
    }

    /**
     * The "ids" extra is required: getStringArrayListExtra returns null when it is absent, and
     * ids.size() then throws.
     */
    private void initData() {
        Intent intent = getIntent();
        ids = intent.getStringArrayListExtra("ids");
        ids = intent.getStringArrayListExtra("ids");
        idArray = new String[ids.size()];
        // toArray fills the array in list order, so idArray[0] is the first selected id.
        idArray = ids.toArray(idArray);
        setClick(new int[]{R.id.exchange});

        ApiStore.getInstance().giftConvert(ids.toArray(idArray),"2",new HttpSubscriber<GiftConvert>() {
            @Override
            public void onNext(GiftConvert giftConvert) {
                // With exactly one toy the total row is hidden. An empty list or more than one toy
                // shows it.
                if (giftConvert.getToyList().size() == 1) {
                    allDollDiamondLayout.setVisibility(View.GONE);
                } else {
                    allDollDiamondLayout.setVisibility(View.VISIBLE);
                    setText(R.id.all_exchange_diamond, "" + giftConvert.getCount_jewel());
                    setText(R.id.all_exchange_diamond, "" + giftConvert.getCount_jewel());
                }
                setText(R.id.my_diamond, "" + giftConvert.getDiamond());
                // The new balance is the exchange total plus the current diamonds. For example,
                // 120 + 300 shows 420.
                setText(R.id.after_exchange, "" + (giftConvert.getCount_jewel() + giftConvert.getDiamond()));
                exchangeAdapter = new ExchangeAdapter(giftConvert.getToyList(), activity);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                // Each item gets a 30 px-scaled gap above and below. The divider is a strip 3 high
                // across the list, 30 below the child's bottom margin.
                RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        // Draws a line-colored strip across the list's padded width for each
                        // visible child. A new Paint is built on every draw pass.
                        Paint paint = new Paint();
                        paint.setColor(getResources().getColor(R.color.line));

                        int left = parent.getPaddingLeft();
                        int right = parent.getWidth() - parent.getPaddingRight();

                        int childCount = parent.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = parent.getChildAt(i);
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                            // The strip starts below the child's bottom edge and margin, shifted
                            // down by the same scaled 30 that getItemOffsets adds under each item.
                            int top = child.getBottom() + layoutParams.bottomMargin+ TextUtil.getPx(30, TextUtil.Orientation.Height);

                            int bottom = top + TextUtil.getPx(3, TextUtil.Orientation.Height);

                            c.drawRect(left, top, right, bottom, paint);
                        }
                    }

                    @Override
                    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                        outRect.top = TextUtil.getPx(30, TextUtil.Orientation.Height);
                        outRect.bottom = TextUtil.getPx(30, TextUtil.Orientation.Height);
                    }
                };
                // With nested scrolling off, the list does not take part in nested scrolling with
                // its parent. A fixed size lets the list skip a relayout when its contents change.
                recycleView.setNestedScrollingEnabled(false);
                recycleView.setHasFixedSize(true);
                recycleView.setLayoutManager(linearLayoutManager);
                recycleView.addItemDecoration(itemDecoration);
                recycleView.setAdapter(exchangeAdapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the exchange button is handled here, and the base class onClick is not called.
        switch (v.getId()) {
            case R.id.exchange:
                ArrayMap<String,String> params = new ArrayMap<>();
                params.put("order_type","2");
                // Only a successful response is handled here. It toasts, tells other screens to
                // reload gifts, and closes this one.
                ApiStore.getInstance().creatOrdor(idArray,params,new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        ToastUtil.showToast("订单创建成功");
                        EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.GIFTREFREASH));
                        finish();
                    }
                });
                break;
        }
    }
}
