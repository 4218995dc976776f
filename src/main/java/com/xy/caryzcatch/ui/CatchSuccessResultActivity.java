/*
 * Shows one play record handed in through the intent: toy name, result, time, cover image, grab id
 * and a delivery-status button. It also lets the user play the recorded clip or share a link to
 * it. init reads the record and fills the views once. The at_last code chosen there sets both the
 * button label and jump_type, which onClick later reads to open either the gift box or the order
 * list. The share panel is a pair of views shown and hidden together by animations, and
 * doScene_share closes it before handing a web link to the share SDK, which reports back through
 * its listener.
 */
package com.xy.caryzcatch.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.PlayHistory;
import com.xy.caryzcatch.model.ShareGet;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import is.hello.go99.AnimationTZTools;

import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * Views and the record are fields because init fills them while onClick and doScene_share read
 * them later.
 */
@SuppressWarnings("FieldCanBeLocal")
public class CatchSuccessResultActivity extends BaseActivity {

    /**
     * Set once in init from the "playHistory" parcelable extra and dereferenced right away, so the
     * starting intent must carry it or init throws a NullPointerException.
     */
    private PlayHistory.LogListBean.ArrayChildBean playHistory;
    private TextView doll_name, doll_time, doll_status,order_num;
    private ImageView doll_thumb, doll_play;

    /**
     * Both its label and jump_type come from the at_last switch in init; taps reach onClick's
     * send_gift case.
     */
    TextView send_gift;//配送状态

    /**
     * share_view_gone and share_view_item are always shown or hidden as a pair; a tap on
     * share_view_gone closes the panel, and the other four views each start a share to one
     * platform.
     */
    private View share_view_gone, share_wechat, share_wechat_moments, share_qq, share_qq_zone;
    private LinearLayout share_view_item;

    /**
     * Indexed from 0, so codes 1 to 3 show at_last[code - 1]; codes 4, 6, 7 and 8 use literal
     * strings, and code 5 appends at_last[5].
     */
    private String[] at_last = new String[]{"配送娃娃", "抓取失败", "已寄送 查看订单", "寄送中", "已兑换", "申诉中", "申诉成功", "申诉失败"};
    /**
     * 1 opens GiftBoxActivity and 2 opens DollOrderActivity in onClick; other values do nothing
     * there.
     */
    int jump_type =1;//配送状态点击 跳转类型
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catchsuccess_feedback_activity);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {
        super.init();
        setTitle("抓取详情");
        setTitleRightText("分享");
        playHistory = getIntent().getParcelableExtra("playHistory");
        doll_name = findViewById(R.id.doll_name);
        doll_status = findViewById(R.id.doll_status);
        doll_time = findViewById(R.id.doll_time);

        doll_thumb = findViewById(R.id.doll_thumb);
        doll_play = findViewById(R.id.doll_play);

        share_view_gone = findViewById(R.id.share_view_gone);
        share_view_item = findViewById(R.id.share_view_item);
        share_wechat = findViewById(R.id.share_wechat);
        share_wechat_moments = findViewById(R.id.share_wechat_moments);
        share_qq = findViewById(R.id.share_qq);
        share_qq_zone = findViewById(R.id.share_qq_zone);
        setClick(share_view_gone, share_wechat, share_wechat_moments, share_qq, share_qq_zone);
        setClick(R.id.share_cancel);
        // No locale or time zone is passed, so the device defaults apply to both.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        doll_name.setText(playHistory.getToy_name());

        send_gift = findViewById(R.id.send_gift);
        order_num = findViewById(R.id.order_num);

        // Reset before the switch so that any code which doesn't lead to an order keeps the
        // gift-box target.
        jump_type =1;
        // Only outcome 1 counts as success; any other value, 0 included, shows the failure text.
        if (playHistory.getOutcome() == 1)
            doll_status.setText("抓取成功");
        else
            doll_status.setText("抓取失败");

        // A code outside 1 to 8 matches no case, so send_gift keeps its layout text and jump_type
        // stays 1. Example: code 3 shows at_last[2] and sets jump_type to 2, so a tap opens
        // DollOrderActivity.
        switch (playHistory.getAt_last()){
            case 1:
                send_gift.setText(at_last[0]);
                break;
            case 2:
                send_gift.setText(at_last[1]);
                break;
            case 3:
                send_gift.setText(at_last[2]);
                jump_type =2;
                break;
            case 4:
                send_gift.setText( "已兑换 查看订单");
                jump_type =2;
                break;
            case 5:
                send_gift.setText("抓取失败 "+at_last[5]);
                break;
            case 6:
                send_gift.setText("抓取失败 已处理");
                break;
            case 7:
                send_gift.setText("抓取失败 已处理");
                break;
            case 8:
                send_gift.setText( "已兑换 查看订单");
                jump_type =2;
                break;
        }

        order_num.setText(playHistory.getGrab_id());
        // A long press copies the grab id shown in order_num. The copy is skipped silently if the
        // clipboard service is unavailable.
        order_num.setOnLongClickListener((View view)->{
            ClipboardManager cm = (ClipboardManager) BaseApp.getBaseApp().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("text", order_num.getText().toString());
                cm.setPrimaryClip(clipData);
                ToastUtil.showToast("已复制到剪切板");
            }
            // Returning false leaves the long click unconsumed, so any other long-press handling
            // on the view still runs.
            return false;
        });

        // create_time is taken as seconds and multiplied into milliseconds, e.g. 90 becomes 90000;
        // the L suffix makes the product a long.
        doll_time.setText(simpleDataFormat.format(playHistory.getCreate_time() * 1000L));

        ImageUtil.displayImage(activity, playHistory.getFront_cover(), doll_thumb);
        doll_play.setOnClickListener((View view)->{
            // An empty value or the literal "default" counts as having no clip, so a toast
            // replaces the player.
            if (TextUtil.isEmpty(playHistory.getVideo())||Objects.equals(playHistory.getVideo(), "default"))
                ToastUtil.showToast("暂时无法播放视频");
            else {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                // The clip location is passed on under the "video_path" key.
                intent.putExtra("video_path", playHistory.getVideo());
                activity.startActivity(intent);
            }
        });

        // Registered after jump_type has been settled above.
        setClick(R.id.send_gift);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // One handler for every view registered through setClick, and also for the title's right
        // text.
        switch (v.getId()) {
            case R.id.title_right_text://分享
                // Fades in share_view_gone and plays a translate animation on share_view_item.
                AnimationTZTools.getInstance().showAlphaAnimation(share_view_gone);
                AnimationTZTools.getInstance().showTransAnimation(share_view_item);
                break;
            // Cancel and a tap on share_view_gone take the same closing path; doScene_share also
            // calls callOnClick with the share_cancel id before it shares.
            case R.id.share_cancel:
            case R.id.share_view_gone:
                AnimationTZTools.getInstance().hideAlphaAnimation(share_view_gone);
                AnimationTZTools.getInstance().hideTransAnimation(share_view_item);
                break;
            case R.id.share_wechat://微信
                doScene_share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_wechat_moments://微信朋友圈
                doScene_share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq://QQ
                doScene_share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qq_zone://QQ空间
                doScene_share(SHARE_MEDIA.QZONE);
                break;
            case R.id.send_gift:
                // jump_type comes from the at_last code read in init.
                if (jump_type ==1)
                    startActivity(new Intent(activity,GiftBoxActivity.class));
                else if (jump_type ==2)
                    startActivity(new Intent(activity,DollOrderActivity.class));
                break;
        }
    }

    /**
     * Builds a web share whose link carries the user id and this record's log id as query values.
     * It uses the round app icon as the thumbnail and string resources for the title and
     * description, then sends it to the platform given.
     */
    private void doScene_share(SHARE_MEDIA share_media) {
        // Closes the share panel before the share starts.
        callOnClick(R.id.share_cancel);
        //创建分享消息
        UMImage thumb = new UMImage(this, R.mipmap.app_icon_round);
        UMWeb web = new UMWeb("https://www.dollshare.example/web/volcano/video/5?u=" + SharedPreferenceUtil.getInstance().getUserId() + "&ca=" + playHistory.getLog_id());
        web.setThumb(thumb);
        web.setDescription(getString(R.string.setting_sys_share_content));
        web.setTitle(getString(R.string.app_name));

        new ShareAction(this)
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        AnimationTZTools.getInstance().hideAlphaAnimation(share_view_gone);
                        AnimationTZTools.getInstance().hideTransAnimation(share_view_item);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share) {
                        LogUtil.e("GameActivity  share:" + share);
                        // Only results for WEIXIN_CIRCLE and QZONE are reported to the server
                        // through shareGet, and its answer is not used.
                        if (share == SHARE_MEDIA.WEIXIN_CIRCLE || share == SHARE_MEDIA.QZONE) {
                            ApiStore.getInstance().shareGet(new HttpSubscriber<ShareGet>() {
                                @Override
                                public void onNext(ShareGet shareGet) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

}
