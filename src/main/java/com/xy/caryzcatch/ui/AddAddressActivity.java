/*
 * Lets the user add a delivery address, or edit or delete one passed in through the intent. init
 * finds the views, applies the intent mode, then parses area data on a background thread into
 * three nested option lists. A handler message marks that data loaded, which gates the
 * province-city-county picker. Saving validates the form and sends an add or modify request, and
 * the screen closes once the server accepts it; in edit mode the title bar's right text deletes
 * the address after a confirmation dialog.
 */
package com.xy.caryzcatch.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.AddressList;
import com.xy.caryzcatch.model.JsonAreaBean;
import com.xy.caryzcatch.util.AddressJsonTools;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.InputTools;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {

    EditText edit_receiver;//收件人 姓名 手机
    EditText edit_phone;

    RelativeLayout click_rela_area;//点击选择地区
    TextView tv_area;//显示选择的地区

    EditText edit_address_detail;

    TextView tv_save;//提交

    //地区选择器
    private ArrayList<JsonAreaBean> options1Items = new ArrayList<>();
    /**
     * options2Items.get(i) holds the city names of province i, and options3Items.get(i).get(j) the
     * county names of city j in province i, matching how the picker indexes them.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private Thread thread;
    /**
     * Set only on the UI thread by the handler's success message; until then the area row does
     * nothing when tapped.
     */
    private boolean isLoaded = false;

    /**
     * Chosen province, city and county. They are filled by the picker or by the edit prefill, and
     * all three must be non-empty to save.
     */
    String area1;
    String area2;
    String area3;
    /**
     * Sent with modify and delete requests; it is only set in edit mode.
     */
    String Address_id;
    String mType = "normal";//默认是添加地址 edit 代表修改和删除地址

    AddressList addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_activity);
    }

    private void getIntentData() {
        // A missing or empty extra falls back to normal. Any value other than edit then leaves the
        // form blank, and saving it sends an add request.
        mType = getIntent().getStringExtra("mType");
        if (TextUtil.isEmpty(mType)) {
            mType = "normal";
        }

        if (mType.equals("edit")) {
            setTitle(getString(R.string.setting_sys_modify_address));
            setTitleRightText(getString(R.string.setting_delete));
            // In edit mode, a missing AddressList makes the prefill below throw. The exception is
            // swallowed by init's catch, leaving the delete action wired but the fields empty.
            addressList = getIntent().getParcelableExtra("AddressList");
            //点击删除地址
            findViewById(R.id.title_right_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showSweetDialog(AddAddressActivity.this, AddAddressActivity.this.getString(R.string.setting_delete),
                            AddAddressActivity.this.getString(R.string.toast_are_you_sure_delete_address), AddAddressActivity.this.getString(R.string.setting_delete),
                            AddAddressActivity.this.getString(R.string.setting_cancel), 3, new ToastUtil.ToastUtilsListener() {
                                @Override
                                public void call(int bt_type, String bt_name) {
                                    // Only the positive button deletes; cancel or dismissal does
                                    // nothing.
                                    if (bt_type != ToastUtil.Button_Negative && bt_type == ToastUtil.Button_Positive) {
                                        doScene_delete_area();
                                    }
                                }
                            });
                }
            });

            edit_receiver.setText(addressList.getName());
            edit_phone.setText(addressList.getPhone());
            edit_address_detail.setText(addressList.getDetailed());

            area1 = addressList.getProvince();
            area2 = addressList.getCity();
            area3 = addressList.getCounty();
            Address_id = addressList.getAddress_id();
            // Shown as province-city-county, the same format the picker produces.
            tv_area.setText(area1 + "-" + area2 + "-" + area3);
        } else if (mType.equals("normal")) {

        }
    }

    @Override
    protected void init() {
        super.init();

        // Set before getIntentData so the edit title set there wins.
        setTitle(getString(R.string.setting_sys_add_address));

        edit_receiver = findViewById(R.id.edit_receiver);
        edit_phone = findViewById(R.id.edit_phone);

        click_rela_area = findViewById(R.id.click_rela_area);
        tv_area = findViewById(R.id.tv_area);

        edit_address_detail = findViewById(R.id.edit_address_detail);

        tv_save = findViewById(R.id.tv_save);


        setClick(new View[]{click_rela_area, tv_save});

        try {
            // Must run after the findViewById calls, since edit mode writes into those views.
            getIntentData();
        } catch (Exception e) {

        }


        //异步处理的handle
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        ToastUtil.showDebugToast("Parse Succeed");
                        isLoaded = true;
                        break;

                    case 3:
                        ToastUtil.showDebugToast("Parse Failed");
                        break;
                }
            }
        };

        // The null check keeps the parse to one run per activity instance.
        if (thread == null) {
            ToastUtil.showDebugToast("Begin Parse Data");
            thread = new Thread(() -> AddressJsonTools.getInstance().initJsonData(activity, mHandler, options1Items, options2Items, options3Items));
            thread.start();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_rela_area:
                InputTools.HideKeyboard(v);
                if (isLoaded) {
                    ShowPickerView_area();
                }
                break;
            case R.id.tv_save:
                if (TextUtil.isEmpty(edit_receiver)) {
                    edit_receiver.setError(getString(R.string.toast_received_error));
                } else if (TextUtil.isEmpty(edit_phone)) {
                    edit_phone.setError(getString(R.string.toast_phone_error));
                } else if (TextUtil.isEmpty(edit_address_detail) || TextUtil.getText(edit_address_detail).length() < 5) {
                    edit_address_detail.setError(getString(R.string.toast_detail_address_error));
                } else if (TextUtil.isEmpty(area1) || TextUtil.isEmpty(area2) || TextUtil.isEmpty(area3)) {
                    ToastUtil.showToast(-1, getString(R.string.toast_area_error));
                } else {
                    showProgressDialog();
                    // Any mode other than normal, in practice edit, sends a modify request with
                    // Address_id.
                    if (mType.equals("normal")) {
                        doScene_add_area(TextUtil.getText(edit_receiver), TextUtil.getText(edit_phone), TextUtil.getText(edit_address_detail));
                    } else {
                        doScene_modify_area(TextUtil.getText(edit_receiver), TextUtil.getText(edit_phone), TextUtil.getText(edit_address_detail));
                    }
                }
                break;
        }
    }

    private void ShowPickerView_area() {// 弹出选择器
        // The callback receives the three selected indices. For example, 0, 1, 2 sets area1 to
        // province 0's text, area2 to options2Items[0][1] and area3 to options3Items[0][1][2],
        // shown joined with dashes.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String tx = options1Items.get(options1).getPickerViewText()
                    + "-" + options2Items.get(options1).get(options2)
                    + "-" + options3Items.get(options1).get(options2).get(options3);

            area1 = options1Items.get(options1).getPickerViewText();
            area2 = options2Items.get(options1).get(options2);
            area3 = options3Items.get(options1).get(options2).get(options3);

            tv_area.setText(tx);
            ToastUtil.showDebugToast(tx);
        }).setCancelText(getString(R.string.setting_cancel))
                .setSubmitText(getString(R.string.setting_sure))
                .setTitleText(getString(R.string.setting_area_choose))
                .setDividerColor(ContextCompat.getColor(this, R.color.line_grey))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.text_black))
                .setContentTextSize(18)
                .setCancelColor(ContextCompat.getColor(this, R.color.theme))
                .setSubmitColor(ContextCompat.getColor(this, R.color.theme))
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 新增地址
     */
    private void doScene_add_area(String name, String phone, String detailed) {
        showProgressDialog();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("province", area1);
        params.put("city", area2);
        params.put("county", area3);
        params.put("detailed", detailed);

        // On success the screen closes with a toast. On an error the dialog is hidden, the
        // server's message is shown, and the form stays open for another try.
        ApiStore.getInstance().addAddressReceived(params, new HttpSubscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                hideProgressDialog();
                finish();
                ToastUtil.showToast(0, getString(R.string.toast_success));
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                hideProgressDialog();
                ToastUtil.showToast(-1, e.getInfo());
            }
        });
    }

    /**
     * 修改地址
     */
    private void doScene_modify_area(String name, String phone, String detailed) {
        showProgressDialog();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("province", area1);
        params.put("city", area2);
        params.put("county", area3);
        params.put("detailed", detailed);
        // The only difference from the add request is this id, which tells the server which
        // address to change.
        params.put("address_id", Address_id);

        ApiStore.getInstance().modifyAddressReceived(params, new HttpSubscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                hideProgressDialog();
                finish();
                ToastUtil.showToast(0, getString(R.string.toast_success));
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                hideProgressDialog();
                ToastUtil.showToast(-1, e.getInfo());
            }
        });
    }

    private void doScene_delete_area() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("address_id", Address_id);

        // No progress dialog here. On success the screen closes; on an error only the server's
        // message is shown.
        ApiStore.getInstance().deleteAddressReceived(params, new HttpSubscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                ToastUtil.showToast("删除地址成功");
                finish();
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                ToastUtil.showToast(e.getInfo());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so the shared AddressJsonTools instance's destory runs
        // while the activity is still being torn down.
        AddressJsonTools.getInstance().destory();
        super.onDestroy();
    }
}
