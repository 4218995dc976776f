/*
 * Runs a limited number of chest draws that cost gold. The screen loads the player's diamonds,
 * gold, draw cost and remaining draws from the server. A tap on the open button requests a draw
 * and plays the chest GIF. The shown gold then counts down by the cost, and the prize panel slides
 * in while the won currency counts up. The is_clickable flag and surplus gate taps: a tap is
 * accepted only while no draw is running and draws remain. The flag is reset after the reward is
 * shown or when the draw request fails. A looping glow plays behind the prize and is cancelled
 * when a draw starts and when the screen is destroyed.
 */
package com.xy.caryzcatch.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.DrawLottery;
import com.xy.caryzcatch.model.DrawLotteryDraw;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.OggMusicUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.widget.ShadowTextView;

import is.hello.go99.AnimationTZTools;

public class DrawChestActivity extends BaseActivity {
    TextView tv_result;
    TextView tv_time_c;
    ShadowTextView start_tv;
    ShadowTextView diamond_num;
    ShadowTextView coin_num;
    LinearLayout open_linear;
    ImageView image_chest;//宝箱
    ImageView image_diamond;//结果
    ImageView image_light;//光
    RelativeLayout rela_Reward;

    /**
     * False from an accepted tap until the reward has finished showing or the draw request fails,
     * so only one draw runs at a time.
     */
    boolean is_clickable = true;
    private AnimatorSet animatorSet;

    /**
     * coin and diamond hold the server's totals, once_coin is the gold cost of one draw, and
     * surplus is the number of draws left (10 until the server answers).
     */
    int coin;
    int diamond;
    int once_coin;
    int surplus = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_chest_activity);
        initAnimation();
    }

    /**
     * Builds a glow on image_light with two infinite animators: alpha pulses 0.2 to 0.9 and back,
     * and rotation runs 0 to 359 linearly then restarts. The set's 1500 ms duration is applied to
     * both, so each pulse and each turn takes 1.5 s. Each call replaces animatorSet with a new set
     * bound to the image_light value at that moment.
     */
    private void initAnimation() {
        animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(image_light, "alpha", 0.2f, 0.9f);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(image_light, "rotation", 0f, 359f);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        animatorSet.play(alphaAnimator).with(rotateAnimator);
        animatorSet.setDuration(1500);

    }

    @Override
    protected void init() {
        super.init();
        setTitle("金币开箱");
        image_chest = findViewById(R.id.image_chest);
        open_linear = findViewById(R.id.open_linear);
        rela_Reward = findViewById(R.id.rela_Reward);
        image_light = findViewById(R.id.image_light);
        image_diamond = findViewById(R.id.image_diamond);
        tv_time_c = findViewById(R.id.tv_time_c);
        diamond_num = findViewById(R.id.diamond_num);
        coin_num = findViewById(R.id.coin_num);
        start_tv = findViewById(R.id.start_tv);
        tv_result = findViewById(R.id.tv_result);
        doScene_getinfo();
        setClick(new int[]{R.id.open_linear});
        ImageUtil.displayImage(this, R.mipmap.png_chest, image_chest);
        image_light.setImageResource(R.mipmap.animation_light);
        initAnimation();
    }


    /**
     * 开箱点击的时候打开动画
     *
     * @param v 抽奖点击的控件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.open_linear:
                // The button turns gray on every tap, even an ignored one. Only showReward or a
                // failed draw turns it yellow again.
                open_linear.setBackgroundResource(R.mipmap.gray_btn);
                // The glow is cancelled before the request so it does not keep spinning while the
                // chest opens.
                if (is_clickable && surplus > 0) {
                    is_clickable = false;
                    animatorSet.cancel();
                    doScene_open();
                } else if (surplus <= 0) {
                    ToastUtil.showToast("今天的机会已用完!");
                    open_linear.setClickable(false);
                }
                break;
        }
    }

    /**
     * Fetches the starting state. The server sends the numbers as strings, which Integer.valueOf
     * parses, so a non-numeric value throws inside onNext. The cost is kept in once_coin for the
     * countdown after each draw.
     */
    private void doScene_getinfo() {
        ApiStore.getInstance().getLottery_draw(new HttpSubscriber<DrawLottery>() {
            @Override
            public void onNext(DrawLottery drawLottery) {
                diamond = Integer.valueOf(drawLottery.getDiamond());
                coin = Integer.valueOf(drawLottery.getGold());
                once_coin = Integer.valueOf(drawLottery.getLottery_fund());
                tv_time_c.setText(drawLottery.getPoint_out());
                diamond_num.setRealText(drawLottery.getDiamond());
                coin_num.setRealText(drawLottery.getGold());
                start_tv.setRealText(drawLottery.getLottery_fund());
                // Replaces the default of 10, so the tap gate in onClick uses the server's count
                // from here on.
                surplus = drawLottery.getSurplus();
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                ToastUtil.showToast("" + e.getInfo());
            }
        });
    }

    /**
     * The latest draw result, kept so showReward's callback can read the prize type and new totals
     * after the GIF finishes.
     */
    DrawLotteryDraw drawLottery = null;

    /**
     * Requests one draw. On success it stores the result, loads the prize image and text into the
     * still-hidden reward panel, and plays the chest sound and GIF.
     */
    private void doScene_open() {
        ApiStore.getInstance().getLottery_draw_draw(new HttpSubscriber<DrawLotteryDraw>() {
            @Override
            public void onNext(final DrawLotteryDraw drawLottery) {
                DrawChestActivity.this.drawLottery = drawLottery;
                diamond = drawLottery.getDiamond();
                coin = drawLottery.getGold();
                tv_time_c.setText(drawLottery.getPoint_out());
                LogUtil.e("image - http://images.example/" + drawLottery.getPrize().getImg());
                ImageUtil.displayImage(activity, drawLottery.getPrize().getImg(), image_diamond);//图像显示
                surplus = drawLottery.getSurplus();
                tv_result.setText(drawLottery.getPrize().getDetailed());
                tv_result.setVisibility(View.INVISIBLE);
                rela_Reward.setVisibility(View.INVISIBLE);
                animatorSet.cancel();
                OggMusicUtil.getInstance().drawChest();
                // When the GIF callback fires, coin_num counts down from its current text by
                // once_coin. For example, 500 shown with a cost of 50 animates to 450. The reward
                // is shown after the callback's duration.
                ImageUtil.displayGifImage(activity, R.mipmap.gift_chest, image_chest, 1, //photo图片显示
                        (isFirstResource, duration) -> {
                            // Skips the countdown and reward if the view is no longer set when the
                            // callback fires.
                            if (open_linear != null) {
                                doAnimationCut(coin_num, Integer.valueOf(TextUtil.getText(coin_num)) - once_coin);
                                OggMusicUtil.getInstance().drawResult();
                                open_linear.postDelayed(() -> showReward(), duration);
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // No draw took place, so the button is usable again.
                is_clickable = true;
                open_linear.setBackgroundResource(R.mipmap.longyellow);
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                ToastUtil.showToast("" + e.getInfo());
            }
        });

    }

    /**
     * Fades and slides rela_Reward in, passing 0 and the panel's current height to the slide. When
     * the slide completes, the glow restarts and the matching counter rises to the server's total.
     */
    private void showReward() {
        AnimationTZTools.getInstance().showAlphaAnimationForce(rela_Reward, AnimationTZTools.getInstance().chooseInterpolator(AnimationTZTools.InterpolatorTZ.LINEAR), null);
        AnimationTZTools.getInstance().showTransAnimationForce(rela_Reward, AnimationTZTools.getInstance().chooseInterpolator(AnimationTZTools.InterpolatorTZ.LINEAR), new AnimationTZTools.AnimationsListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationCompleted() {
                animatorSet.start();
                // Type 2 counts gold up and type 3 counts diamonds up and reports them as a bonus
                // to the game analytics agent. Any other type changes no counter.
                switch (drawLottery.getPrize().getType()) {
                    case 2:
                        doAnimationAdd(coin_num, drawLottery.getGold());
                        break;
                    case 3:
                        doAnimationAdd(diamond_num, drawLottery.getDiamond());
                        UMGameAgent.bonus(drawLottery.getDiamond(), 4);
                        break;
                }

                tv_result.setVisibility(View.VISIBLE);
                // One second after the prize appears, the button is enabled again if the result's
                // surplus is at least 0. Otherwise it is made unclickable.
                rela_Reward.postDelayed(() -> {
                    if (drawLottery.getSurplus() >= 0) {
                        is_clickable = true;
                        open_linear.setBackgroundResource(R.mipmap.longyellow);
                    } else {
                        open_linear.setClickable(false);
                    }
                }, 1000);
            }
        }, 0, rela_Reward.getHeight());
    }


    //数字上升的效果的方法
    private void doAnimationAdd(final ShadowTextView textView, int numEnd) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(Integer.valueOf(TextUtil.getText(textView).trim()), numEnd);
        valueAnimator.addUpdateListener(animation -> {
            int currentValue = (int) animation.getAnimatedValue();
            textView.setRealText(String.valueOf(currentValue));
        });
        valueAnimator.setDuration(150);
        valueAnimator.start();
    }

    //数字下降的效果的方法
    private void doAnimationCut(final ShadowTextView textView, int numEnd) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(Integer.valueOf(TextUtil.getText(textView).trim()), numEnd);
        valueAnimator.addUpdateListener(animation -> {
            int currentValue = (int) animation.getAnimatedValue();
            textView.setRealText(String.valueOf(currentValue));
        });
        valueAnimator.setDuration(150);
        valueAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The glow repeats forever, so it is stopped with the screen.
        animatorSet.cancel();
    }

}
