/*
 * Shows one play record passed in the intent under "playHistory": toy name, a status line built
 * from its outcome and at_last codes, creation time, order number and cover image, plus a button
 * that opens the video in VideoPlayerActivity. It then asks ApiStore for the appeal result by log
 * id, and the answer updates the title and the feedback_result text.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.FeedbackResult;
import com.xy.caryzcatch.model.PlayHistory;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Objects;

public class FeedbackWaitingActivity extends BaseActivity {
    private TextView doll_name, doll_status, doll_time;
    private ImageView doll_thumb, doll_play;

    /**
     * Indexed directly by the outcome code: slot 0 is never read, because the switch below only
     * handles codes 1 (success) and 2 (failure).
     */
    private String[] outcome = {null, "抓取成功", "抓取失败"};
    /**
     * Indexed by the at_last code. Only slots 3 to 7 hold text, and the switch below reads 3 and 4
     * only for a success and 5 to 7 only for a failure, so the null slots are never shown.
     */
    private String[] at_last = {null, null, null, "寄送中", "已兑换", "申诉中", "申诉成功", "申诉失败"};

    private PlayHistory.LogListBean.ArrayChildBean playHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_waiting_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("申诉结果");

        playHistory = getIntent().getParcelableExtra("playHistory");

        doll_name = findViewById(R.id.doll_name);
        doll_status = findViewById(R.id.doll_status);
        doll_time = findViewById(R.id.doll_time);
        doll_thumb = findViewById(R.id.doll_thumb);
        doll_play = findViewById(R.id.doll_play);

        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        doll_name.setText(playHistory.getToy_name());
        // An outcome other than 1 or 2 leaves doll_status as the layout set it. A mismatched pair,
        // such as outcome 1 with at_last 6, shows only the outcome text.
        switch (playHistory.getOutcome()) {
            case 1:
                if (playHistory.getAt_last() == 3 || playHistory.getAt_last() == 4) {
                    doll_status.setText(outcome[playHistory.getOutcome()] + "  " + at_last[playHistory.getAt_last()]);
                } else {
                    doll_status.setText(outcome[playHistory.getOutcome()]);
                }
                break;
            case 2:
                if (playHistory.getAt_last() == 5 || playHistory.getAt_last() == 6 || playHistory.getAt_last() == 7) {
                    doll_status.setText(outcome[playHistory.getOutcome()] + "  " + at_last[playHistory.getAt_last()]);
                } else {
                    doll_status.setText(outcome[playHistory.getOutcome()]);
                }
                break;
        }

        // The create time is in seconds and is turned into milliseconds. The L suffix makes the
        // multiplication long: 1500000000 s becomes 1500000000000 ms, which would not fit in an
        // int.
        doll_time.setText(simpleDataFormat.format(playHistory.getCreate_time() * 1000L));
        doll_play.setOnClickListener(v -> {
            // Both an empty video field and the literal "default" count as having no video, so
            // only a toast appears.
            if (TextUtil.isEmpty(playHistory.getVideo()) || Objects.equals(playHistory.getVideo(), "default")) {
                ToastUtil.showToast("暂时无法播放视频");
            } else {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("video_path", playHistory.getVideo());
                activity.startActivity(intent);
            }
        });

        setText(R.id.order_num, playHistory.getGrab_id());
        ImageUtil.displayImage(activity, playHistory.getFront_cover(), doll_thumb);

        // The feedback_result text is always replaced by the illustrate field. The title changes
        // only for detail 5 (in appeal) or 6 and 7 (handled); any other code keeps the "申诉结果"
        // title set above.
        ApiStore.getInstance().getFeedResule(playHistory.getLog_id(), new HttpSubscriber<FeedbackResult>() {
            @Override
            public void onNext(FeedbackResult feedbackResult) {
                if (feedbackResult.getDetail() == 5) {
                    setTitle("申诉中");
                } else if (feedbackResult.getDetail() == 6 || feedbackResult.getDetail() == 7) {
                    setTitle("已处理");
                    setText(R.id.feedback_result, feedbackResult.getIllustrate());
                }
                setText(R.id.feedback_result, feedbackResult.getIllustrate());
            }
        });

    }
}
