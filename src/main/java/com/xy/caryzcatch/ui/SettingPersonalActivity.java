/*
 * Personal settings screen for avatar, nickname, gender and region. A background thread fills
 * three nested region lists, and a handler message marks them loaded before the region picker may
 * open. Gender and region changes update the label first and store the new value only after the
 * server accepts it. A refusal puts the stored value back. A new avatar goes through photo pick, a
 * square crop, a file upload and then a server update with the uploaded key, across chained
 * activity results.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.JsonAreaBean;
import com.xy.caryzcatch.util.AddressJsonTools;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.util.UploadUtil;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.album.Album;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人设置
 */
public class SettingPersonalActivity extends BaseActivity {

    /**
     * Tappable rows. All four are routed to onClick through setClick in init.
     */
    RelativeLayout click_rela_avatar;
    RelativeLayout click_rela_nickname;
    RelativeLayout click_rela_gender;
    RelativeLayout click_rela_place;
    CircleImageView img_avatar;
    TextView tv_nickname;
    TextView tv_gender;
    TextView tv_place;

    /**
     * Request code for the album pick. Its result starts the crop step.
     */
    private final int ACTIVITY_REQUEST_SELECT_PHOTO_AVATAR = 20;
    /**
     * Request code for the nickname screen. On success the label is re-read from the stored
     * values.
     */
    private final int ACTIVITY_REQUEST_CHANGE_NICKNAME = 21;

    /**
     * Picker entries, with the male label at index 0 and the female label at index 1.
     */
    private ArrayList<String> optionsGenderItems = new ArrayList<>();
    /**
     * Province, city and area levels. The parse thread fills them, and the region picker reads
     * them by matching indices.
     */
    private ArrayList<JsonAreaBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Set only when the handler gets message 2. Until then a tap on the region row does nothing.
     */
    private boolean isLoaded = false;
    /**
     * The parse thread. Once it has been created, later message 1 calls start no new one.
     */
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_personal_activity);
        // Message 1 asks the handler to start parsing the region data off the main thread.
        mHandler.sendEmptyMessage(1);//开始解析数据
        optionsGenderItems.add(getString(R.string.setting_gender_man));
        optionsGenderItems.add(getString(R.string.setting_gender_woman));//性别初始化结束
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.setting_sys_personal_setting));
        click_rela_avatar = findViewById(R.id.click_rela_avatar);
        click_rela_nickname = findViewById(R.id.click_rela_nickname);
        click_rela_gender = findViewById(R.id.click_rela_gender);
        click_rela_place = findViewById(R.id.click_rela_place);
        img_avatar = findViewById(R.id.img_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_gender = findViewById(R.id.tv_gender);
        tv_place = findViewById(R.id.tv_place);

        setClick(new View[]{click_rela_avatar, click_rela_nickname, click_rela_gender, click_rela_place});

        // Shown as province-city-area from stored values. This label is set here and after a
        // refused change, not on resume.
        tv_place.setText(SharedPreferenceUtil.getInstance().getProvince() + "-" + SharedPreferenceUtil.getInstance().getCity() + "-" + SharedPreferenceUtil.getInstance().getArea());


        // 1: start parsing, 2: parse succeeded, 3: parse failed
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        // Guards against parsing twice if message 1 is sent again.
                        if (thread == null) {//如果已创建就不再重新创建子线程了
                            ToastUtil.showDebugToast("Begin Parse Data");
                            // Runs the parse with this handler, so the result comes back as
                            // message 2 or 3.
                            thread = new Thread(() -> AddressJsonTools.getInstance().initJsonData(SettingPersonalActivity.this
                                    , mHandler
                                    , options1Items
                                    , options2Items
                                    , options3Items));
                            thread.start();
                        }
                        break;

                    case 2: {
                        ToastUtil.showDebugToast("Parse Succeed");
                        isLoaded = true;
                        break;
                    }

                    // On failure `isLoaded` stays false, so the region picker can never open on
                    // this screen.
                    case 3:
                        ToastUtil.showDebugToast("Parse Failed");
                        break;

                    default:
                        break;
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        init_view();
    }

    /**
     * Fills nickname, gender and avatar from stored values on every resume. A stored sex of "1"
     * shows male, "2" shows female and any other value shows blank.
     */
    private void init_view() {
        tv_nickname.setText(SharedPreferenceUtil.getInstance().getNickName());

        if (SharedPreferenceUtil.getInstance().getSex().equals("1")) {
            tv_gender.setText(getString(R.string.setting_gender_man));
        } else if (SharedPreferenceUtil.getInstance().getSex().equals("2")) {
            tv_gender.setText(getString(R.string.setting_gender_woman));
        } else {
            tv_gender.setText("");
        }

        // The avatar comes from the stored image value, so it shows the last accepted upload.
        ImageUtil.displayImage(activity, SharedPreferenceUtil.getInstance().getImg(), img_avatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_rela_avatar:
                // The album picker allows a single photo; its result is handled under request 20.
                Album.startAlbum(activity, ACTIVITY_REQUEST_SELECT_PHOTO_AVATAR
                        , 1                                // 指定选择数量。
                        , ContextCompat.getColor(activity, R.color.theme)        // 指定Toolbar的颜色。
                        , ContextCompat.getColor(activity, R.color.theme));      // 指定状态栏的颜色。
                break;
            case R.id.click_rela_gender:
                ShowPickerView_gender();
                break;
            case R.id.click_rela_nickname:
                startActivityForResult(new Intent(activity, NicknameActivity.class), ACTIVITY_REQUEST_CHANGE_NICKNAME);
                break;
            case R.id.click_rela_place:
                // The region picker needs all three lists filled, so it opens only after a
                // successful parse.
                if (isLoaded) {
                    ShowPickerView_area();
                }
                break;
        }
    }


    //弹出选择器 地址
    private void ShowPickerView_area() {
        // The three indices select nested entries. For example, 2, 0 and 5 pick province 2, its
        // city 0 and that city's area 5.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, (options1, options2, options3, v) -> {
            String tx = options1Items.get(options1).getPickerViewText()
                    + "-" + options2Items.get(options1).get(options2)
                    + "-" + options3Items.get(options1).get(options2).get(options3);
            // The label changes at once; the stored values change only after the server accepts
            // (see onNext), and a refusal puts the stored place back on the label.
            tv_place.setText(tx);
            doScene_update_area(
                    options1Items.get(options1).getPickerViewText()
                    ,options2Items.get(options1).get(options2)
                    ,options3Items.get(options1).get(options2).get(options3)
            );
            ToastUtil.showDebugToast(tx);
        })

                .setCancelText(getString(R.string.setting_cancel))//取消按钮文字
                .setSubmitText(getString(R.string.setting_sure))//确认按钮文字
                .setTitleText(getString(R.string.setting_area_choose))//标题
                .setDividerColor(ContextCompat.getColor(this, R.color.line_grey))//设置分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this, R.color.text_black))
                .setContentTextSize(18)//滚轮文字大小
                .setCancelColor(ContextCompat.getColor(this, R.color.theme))//取消按钮颜色
                .setSubmitColor(ContextCompat.getColor(this, R.color.theme))//确认按钮颜色
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    //弹出选择器 性别
    private void ShowPickerView_gender() {
        // The picker returns only the first index, which selects the label.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, (options1, options2, options3, v) -> {
            String tx = optionsGenderItems.get(options1);
            // Sends "1" only when the chosen label equals the literal "男". Any other label sends
            // "2".
            doScene_update_gender(tx.equals("男")?"1":"2");
            tv_gender.setText(tx);
            ToastUtil.showDebugToast(tx);
        })

                .setCancelText(getString(R.string.setting_cancel))//取消按钮文字
                .setSubmitText(getString(R.string.setting_sure))//确认按钮文字
                .setTitleText(getString(R.string.setting_gender_choose))//标题
                .setDividerColor(ContextCompat.getColor(this, R.color.line_grey))//设置分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this, R.color.text_black))
                .setContentTextSize(18)//滚轮文字大小
                .setCancelColor(ContextCompat.getColor(this, R.color.theme))//取消按钮颜色
                .setSubmitColor(ContextCompat.getColor(this, R.color.theme))//确认按钮颜色
                .build();
        pvOptions.setPicker(optionsGenderItems);
        pvOptions.show();
    }

    //修改地址
    private void doScene_update_area(String province, String city, String area) {
        showProgressDialog();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("country", "中国");
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        ApiStore.getInstance().upDataLocationArea(params, new HttpSubscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                hideProgressDialog();
                SharedPreferenceUtil.getInstance().setProvince(province);
                SharedPreferenceUtil.getInstance().setCity(city);
                SharedPreferenceUtil.getInstance().setArea(area);
                ToastUtil.showToast(0
                        , getString(R.string.toast_success));

            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                hideProgressDialog();
                // Rebuilds the label from the stored region, undoing the picker's text.
                tv_place.setText(SharedPreferenceUtil.getInstance().getProvince() + "-" + SharedPreferenceUtil.getInstance().getCity() + "-" + SharedPreferenceUtil.getInstance().getArea());
                ToastUtil.showToast(0
                        , e.getInfo());
            }
        });
    }

    //修改性别
    private void doScene_update_gender(String sex) {
        showProgressDialog();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("sex", sex);
        ApiStore.getInstance().upDataGender(params, new HttpSubscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                hideProgressDialog();
                SharedPreferenceUtil.getInstance().setSex(sex);
                ToastUtil.showToast(0
                        , getString(R.string.toast_success));
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                hideProgressDialog();
                // Puts the stored gender back on the label.
                init_view();
                ToastUtil.showToast(0
                        , e.getInfo());
            }
        });
    }

    //上传头像
    private void doScene_upt_headimg(String key) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("img", key);
        ApiStore.getInstance().upDataHeard(params, new HttpSubscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                hideProgressDialog();
                // The key from the upload is used directly as the image source and is stored for
                // later resumes.
                ImageUtil.displayImage(activity, key, img_avatar);
                SharedPreferenceUtil.getInstance().setImage(key);
                ToastUtil.showToast(0
                        , getString(R.string.toast_success));
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                hideProgressDialog();
                ToastUtil.showToast(0
                        , e.getInfo());
            }
        });
    }

    /**
     * Uploads the cropped file. An empty key counts as failure and ends the chain. Otherwise the
     * key is passed on to the profile update, and the dialog stays open throughout.
     */
    private void upLoadFile(String mPath) {
        UploadUtil.upLoad(new File(mPath), new UploadUtil.OnUploadCallback() {
            @Override
            public void onUploadSuccess(String key) {
                if (TextUtil.isEmpty(key)) {
                    hideProgressDialog();
                    ToastUtil.showToast(0
                            , getString(R.string.toast_confirm_fail));
                } else {
                    doScene_upt_headimg(key);
                }
            }

            // Progress is not shown; the progress dialog stays up until the chain ends.
            @Override
            public void uploadProgress(int progress) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_SELECT_PHOTO_AVATAR && resultCode == RESULT_OK) {
            // 解析返回值，拿到可用的文件地址集合。
            List<String> pathList = Album.parseResult(data);
            // Only the first path is used, since the picker was limited to one photo.
            Uri sourceUri = Uri.parse("file://" + pathList.get(0));
            // The timestamp gives each crop its own file name in the image cache directory.
            Uri destinationUri = Uri.parse("file://" + Contact.getImageCacheDir() + "/crop_avatar" + System.currentTimeMillis() + ".jpg");

            UCrop.Options opt = new UCrop.Options();
            opt.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white_255));
            opt.setStatusBarColor(ContextCompat.getColor(this, R.color.theme));
            opt.setToolbarColor(ContextCompat.getColor(this, R.color.theme));
            opt.setToolbarTitle(getString(R.string.setting_title_clip));

            // Crops to a square; the result returns as `UCrop.REQUEST_CROP`.
            UCrop.of(sourceUri, destinationUri)
                    .withAspectRatio(1.0f, 1.0f)
                    .withOptions(opt)
                    .start(this);

        }

        // A finished crop opens the progress dialog and starts the upload from the output file's
        // path.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            ToastUtil.showDebugToast("loading!");
            showProgressDialog();
            upLoadFile(resultUri.getPath());
        }

        if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            ToastUtil.showToast(getString(R.string.toast_clip_error));
        }

        if (resultCode == RESULT_OK && requestCode == ACTIVITY_REQUEST_CHANGE_NICKNAME) {
            // Re-reads the nickname from stored values, which the nickname screen is expected to
            // update.
            tv_nickname.setText(SharedPreferenceUtil.getInstance().getNickName());
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the singleton parser and its data before the activity is torn down.
        AddressJsonTools.getInstance().destory();//销毁单例對象 清除數據
        super.onDestroy();
    }


}
