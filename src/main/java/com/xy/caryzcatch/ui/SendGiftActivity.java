/*
 * Lets the user ship chosen prizes. It loads the freight cost, diamond balance, addresses and item
 * list for the ids passed in the intent, then places an order. The freight response sets
 * `giftConverts`, `addressList` and `canSend`, and the send button depends on all three. Picking
 * another address asks for a new freight cost. If that request fails, `addressHasChange` stays
 * set, so the next send tap asks for the freight again instead of ordering. A successful order
 * posts a refresh event and closes the screen.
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
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.SendGiftAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.AddressList;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.GiftConvert;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.util.List;

public class SendGiftActivity extends BaseActivity {

    /**
     * Response of the first freight request. Its diamond balance is reused later to decide whether
     * a new freight cost can be paid.
     */
    private GiftConvert giftConverts;

    private RecyclerView recycleView;
    private SendGiftAdapter sendGiftAdapter;
    private TextView remark;
    /**
     * Item ids from the "ids" intent extra. This must be present, since its size is read right
     * away.
     */
    private List<String> ids;
    /**
     * True only when the diamond balance covers the current freight. It stays false until the
     * first response arrives.
     */
    private boolean canSend;
    private String[] idArray;
    /**
     * Set when a freight request for a newly chosen address fails. While set, send asks for the
     * freight again instead of ordering.
     */
    private boolean addressHasChange;
    /**
     * Address used for the order. It is null until the server returns at least one address or the
     * user picks one, and send refuses to proceed while it is null.
     */
    private AddressList addressList;
    /**
     * Placeholder shown in place of the address text while no address is known.
     */
    private View empty_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_gift_activity);
        initData();
    }

    @Override
    protected void init() {
        super.init();
        setTitle("配送娃娃");
        setTitleRightText("规则");
        recycleView = getView(R.id.recycleView);
        remark = getView(R.id.remark);
        empty_address = getView(R.id.empty_address);
        setClick(R.id.owner_address_layout, R.id.send, R.id.remark_layout);

    }

    /**
     * Sends the ids with type "1" to get the freight preview. Everything that depends on it is
     * filled in only in the callback.
     */
    private void initData() {
        ids = getIntent().getStringArrayListExtra("ids");
        idArray = new String[ids.size()];
        // The array is presized, so toArray fills and returns that same array; idArray is reused
        // for every later freight and order request.
        idArray = ids.toArray(idArray);
        ApiStore.getInstance().giftConvert(idArray, "1", new HttpSubscriber<GiftConvert>() {
            @Override
            public void onNext(GiftConvert giftConvert) {
                giftConverts = giftConvert;
                sendGiftAdapter = new SendGiftAdapter(giftConvert.getToyList(), activity);
                setText(R.id.diamond_cost, giftConvert.getFreight() + "");
                setText(R.id.my_diamond, giftConvert.getDiamond() + "");
                // For example, a balance of 50 and freight of 60 gives false, so send shows the
                // "not enough diamonds" toast.
                canSend = giftConvert.getDiamond() >= giftConvert.getFreight();
                // The first address returned is the default. With no address the placeholder is
                // shown and `addressList` stays null.
                if (giftConvert.getAddressList().size() > 0) {
                    addressList = giftConvert.getAddressList().get(0);
                    setText(R.id.owner_address, addressList.getProvince() + addressList.getCity() + addressList.getCounty() + addressList.getDetailed());
                    setText(R.id.owner_info, "姓名：" + addressList.getName() + "  联系电话：" + addressList.getPhone());
                    empty_address.setVisibility(View.GONE);
                } else {
                    empty_address.setVisibility(View.VISIBLE);
                }
                setText(R.id.tips, giftConverts.getMailing_cue());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                // Leaves a gap of 30 scaled pixels above and below each row. It draws a separator
                // 3 scaled pixels tall inside each row's lower gap.
                RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        Paint paint = new Paint();
                        paint.setColor(getResources().getColor(R.color.line));
                        int left = parent.getPaddingLeft();
                        int right = parent.getWidth() - parent.getPaddingRight();
                        int childCount = parent.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = parent.getChildAt(i);
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                            // The line starts 30 scaled pixels below the row's bottom edge plus
                            // its margin, so it sits at the far edge of that row's bottom offset.
                            int top = child.getBottom() + layoutParams.bottomMargin + TextUtil.getPx(30.0F, TextUtil.Orientation.Height);
                            int bottom = top + TextUtil.getPx(3.0F, TextUtil.Orientation.Height);
                            c.drawRect(left, top, right, bottom, paint);
                        }
                    }

                    @Override
                    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                        outRect.top = TextUtil.getPx(30.0F, TextUtil.Orientation.Height);
                        outRect.bottom = TextUtil.getPx(30.0F, TextUtil.Orientation.Height);
                    }
                };
                // Nested scrolling is off, so the list scrolls with its parent layout.
                recycleView.setNestedScrollingEnabled(false);
                recycleView.setHasFixedSize(true);
                recycleView.setLayoutManager(linearLayoutManager);
                recycleView.addItemDecoration(itemDecoration);
                recycleView.setAdapter(sendGiftAdapter);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_text:
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("url", "https://www.shop.example/web/volcano/deliver_rule/5")
                        .putExtra("title", "规则"));
                break;
            case R.id.owner_address_layout:
                // Opens the address list in choose mode. The picked address comes back to
                // onActivityResult under request 100.
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("mType", "choose");
                startActivityForResult(intent, 100);
                break;
            case R.id.send:
                if (addressList == null) {
                    ToastUtil.showToast("请先选择收货地址");
                    return;
                }
                if (!canSend) {
                    ToastUtil.showToast("钻石不足，无法寄送");
                    return;
                }
                // A failed freight update blocks ordering. This tap only retries the freight, and
                // the user has to tap again to order.
                if (addressHasChange) {
                    //更新邮费
                    ApiStore.getInstance().changePostCost(idArray, addressList.getAddress_id(), new HttpSubscriber<Integer>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideProgressDialog();
                            addressHasChange = true;
                        }

                        @Override
                        public void onNext(Integer freight) {
                            addressHasChange = false;
                            setText(R.id.diamond_cost, freight + "");
                            canSend = giftConverts.getDiamond() >= freight;
                            hideProgressDialog();
                        }
                    });
                } else {
                    // Order fields: type "1", the chosen address and the remark text, with the
                    // item ids passed separately.
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("order_type", "1");
                    params.put("address_id", addressList.getAddress_id());
                    params.put("remark", TextUtil.getText(remark));
                    // The ids are logged with no separator, so ids "3" and "7" log as "[37]".
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    for (String str:idArray) {
                        sb.append(str);
                    }
                    sb.append("]");
                    LogUtil.e("toyId:"+sb.toString());
                    ApiStore.getInstance().creatOrdor(idArray, params, new HttpSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            ToastUtil.showToast("订单创建成功");
                            // Tells other screens that listen for `GIFTREFREASH` that the prizes
                            // changed, then closes this one.
                            EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.GIFTREFREASH));
                            finish();
                        }

                        @Override
                        public void onErrorInfo(ApiStore.ApiError e) {
                            super.onErrorInfo(e);
                            ToastUtil.showToast(e.getInfo());
                        }
                    });
                }
                break;
            case R.id.remark_layout:
                // Opens the free-text editor. Its result comes back under request 101 in the
                // "extras" extra.
                Intent remarkIntent = new Intent(this, OtherReasonActivity.class);
                remarkIntent.setType("extras");
                startActivityForResult(remarkIntent, 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the previous address and remark stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    showProgressDialog("地址已改变，正在获取最新运费...");
                    // The picked address replaces the current one at once, before the server
                    // confirms a freight cost for it.
                    addressList = data.getParcelableExtra("data");
                    setText(R.id.owner_address, addressList.getProvince() + addressList.getCity() + addressList.getCounty() + addressList.getDetailed());
                    setText(R.id.owner_info, "姓名：" + addressList.getName() + "  联系电话：" + addressList.getPhone());
                    empty_address.setVisibility(View.GONE);
                    // Same freight refresh as on send. On failure the flag forces a retry before
                    // any order can be placed.
                    ApiStore.getInstance().changePostCost(idArray, addressList.getAddress_id(), new HttpSubscriber<Integer>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideProgressDialog();
                            addressHasChange = true;
                        }

                        @Override
                        public void onNext(Integer freight) {
                            addressHasChange = false;
                            setText(R.id.diamond_cost, freight + "");
                            // The cost is compared against the balance from the first load; the
                            // balance is not fetched again.
                            canSend = giftConverts.getDiamond() >= freight;
                            hideProgressDialog();
                        }
                    });
                    break;
                case 101:
                    String extras = data.getStringExtra("extras");
                    if (!TextUtil.isEmpty(extras)) {
                        remark.setText(extras);
                    } else {
                        // An empty remark shows the placeholder hint again.
                        remark.setText("");
                    }
                    break;
            }
        }
    }
}
