/*
 * Presents the user's profile panel, filling the name, avatar, sex icon, diamond count and coin
 * count from SharedPreferenceUtil. showInfo fills the panel and animates it in, upDataInfo only
 * refreshes the data, and hidden animates it out. The isShown flag keeps repeated showInfo calls
 * from replaying the entry animation. Tapping the avatar posts a START_AVATAR event on the global
 * EventBus, while the cancel icon and the empty backdrop hide the panel. The getters hand inner
 * views to the host so it can attach its own handling.
 */
package com.xy.caryzcatch.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.zhy.autolayout.AutoFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import is.hello.go99.AnimationTZTools;

public class UserInfoView extends AutoFrameLayout implements View.OnClickListener {

    private View rootView;
    private CircleImageView userHead;
    private ImageView userSex, cancel;
    private TextView userName;
    private ShadowTextView diamond_num, coin_num;
    private View setting, recharge, playHistory;

    private View userinfo_layout_empty, userinfo_layout_body;
    /**
     * True from showInfo until hidden; shown() reads it.
     */
    private boolean isShown;

    private View userinfo_gold_chest, userinfo_notification;
    private ImageView userinfo_notification_msg;

    public UserInfoView(Context context) {
        this(context, null);
    }

    public UserInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Inflated with no parent, so the layout's root params are ignored and replaced by the
        // MATCH_PARENT params added below.
        rootView = View.inflate(getContext(), R.layout.userinfo_layout, null);
        userHead = rootView.findViewById(R.id.user_head);
        userHead.setOnClickListener(this);
        cancel = rootView.findViewById(R.id.userinfo_cancel);
        userSex = rootView.findViewById(R.id.user_sex);
        userName = rootView.findViewById(R.id.user_name);
        diamond_num = rootView.findViewById(R.id.diamond_num);
        coin_num = rootView.findViewById(R.id.coin_num);
        setting = rootView.findViewById(R.id.setting);
        recharge = rootView.findViewById(R.id.recharge);
        playHistory = rootView.findViewById(R.id.userinfo_play_history);

        userinfo_layout_empty = rootView.findViewById(R.id.userinfo_layout_empty);
        userinfo_layout_body = rootView.findViewById(R.id.userinfo_layout_body);

        userinfo_gold_chest = rootView.findViewById(R.id.userinfo_gold_chest);
        userinfo_notification = rootView.findViewById(R.id.userinfo_notification);

        userinfo_notification_msg = rootView.findViewById(R.id.userinfo_notification_msg);

        // The inflated layout fills this view.
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        cancel.setOnClickListener(this);
        // Registering a listener makes the content background clickable, so taps on the panel body
        // stop there. onClick has no case for its id, so those taps do nothing.
        rootView.findViewById(R.id.contentBg).setOnClickListener(this);

        userinfo_layout_empty.setOnClickListener(this);
    }

    public void showInfo(boolean has) {
        userName.setText(SharedPreferenceUtil.getInstance().getNickName());
        ImageUtil.displayImage(getContext(), SharedPreferenceUtil.getInstance().getImg(), userHead);
        // "1" selects the male icon and "2" the female one; any other value leaves the previous
        // icon in place.
        if (SharedPreferenceUtil.getInstance().getSex().equals("1")) {
            userSex.setImageResource(R.mipmap.userinfo_male);
        } else if (SharedPreferenceUtil.getInstance().getSex().equals("2")) {
            userSex.setImageResource(R.mipmap.userinfo_female);
        }
        diamond_num.setRealText(SharedPreferenceUtil.getInstance().getBrilliant());
        coin_num.setRealText(SharedPreferenceUtil.getInstance().getGold());

        // Only the first call after a hide animates; later calls while the panel is shown just
        // refresh the data.
        if (!isShown) {
            AnimationTZTools.getInstance().showAlphaAnimation(userinfo_layout_empty);
            AnimationTZTools.getInstance().showTransAnimation(userinfo_layout_body);
            isShown = true;
        }
        // INVISIBLE keeps the badge's space in the layout, so hiding it does not shift the views
        // around it.
        if (has) {
            userinfo_notification_msg.setVisibility(VISIBLE);
        } else {
            userinfo_notification_msg.setVisibility(INVISIBLE);
        }
    }

    /**
     * Does the same refresh as showInfo but runs no animation and leaves isShown unchanged.
     */
    public void upDataInfo(boolean has) {
        userName.setText(SharedPreferenceUtil.getInstance().getNickName());
        ImageUtil.displayImage(getContext(), SharedPreferenceUtil.getInstance().getImg(), userHead);
        if (SharedPreferenceUtil.getInstance().getSex().equals("1")) {
            userSex.setImageResource(R.mipmap.userinfo_male);
        } else if (SharedPreferenceUtil.getInstance().getSex().equals("2")) {
            userSex.setImageResource(R.mipmap.userinfo_female);
        }
        diamond_num.setRealText(SharedPreferenceUtil.getInstance().getBrilliant());
        coin_num.setRealText(SharedPreferenceUtil.getInstance().getGold());

        if (has) {
            userinfo_notification_msg.setVisibility(VISIBLE);
        } else {
            userinfo_notification_msg.setVisibility(INVISIBLE);
        }
    }

    public void hidden() {
        // Runs the exit animations even if the panel is not shown, then resets the flag so the
        // next showInfo animates in again.
        AnimationTZTools.getInstance().hideAlphaAnimation(userinfo_layout_empty);
        AnimationTZTools.getInstance().hideTransAnimation(userinfo_layout_body);
        isShown = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head:
                EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.START_AVATAR));
                break;
            case R.id.userinfo_cancel:
            case R.id.userinfo_layout_empty:
                hidden();
                break;

        }
    }

    /**
     * Setting, recharge, play history, gold chest and notification get no listener here; the host
     * wires them up through these getters.
     */
    public View getSetting() {
        return setting;
    }

    public View getRecharge() {
        return recharge;
    }

    public View getPlayHistory() {
        return playHistory;
    }

    public View getGoldChest() {
        return userinfo_gold_chest;
    }

    public View getNotification() {
        return userinfo_notification;
    }

    /**
     * Returns the notification badge that showInfo and upDataInfo show or hide.
     */
    public View get() {
        return userinfo_notification_msg;
    }

    public boolean shown(){return isShown;}
}
