/*
 * Free-text reason screen with three modes, chosen by the launching Intent's type. "fix" sends an
 * appeal for a device through repairs. "feedback" sends feedback on a log entry through feedBack
 * and posts FEEDBACKSUCCESS on the global event bus. "extras" makes no request and returns the
 * text to the caller. init sets the title and button per mode, onClick on the title's right text
 * dispatches by mode, and network events clear or restore the button text.
 */
package com.xy.caryzcatch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

public class OtherReasonActivity extends BaseActivity {

    private EditText reason;
    /**
     * Comes from Intent.getType, not from an extra, so callers must set it with setType.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_reason_activity);
    }

    @Override
    protected void init() {
        super.init();
        setTitle("其他理由");
        setTitleRightText("提交");

        type = getIntent().getType();
        // An unlisted type keeps the defaults set just above; "extras" is the only mode with a
        // different title and button.
        switch (type) {
            case "fix":
                setTitle("其他理由");
                setTitleRightText("提交");
                break;
            case "feedback":
                setTitle("其他理由");
                setTitleRightText("提交");
                break;
            case "extras":
                setTitle("寄送备注");
                setTitleRightText("确定");
                break;
        }
        reason = getView(R.id.reason);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_right_text:
                switch (type) {
                    case "fix":
                        // "fix" and "feedback" refuse empty input; "extras" has no such check and
                        // may return an empty string.
                        if (TextUtil.isEmpty(reason))
                            ToastUtil.showToast("申诉原因不能为空");
                        else {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            // The device id is passed through unchanged from the launching Intent.
                            params.put("device_id", getIntent().getStringExtra("device_id"));
                            params.put("content", TextUtil.getText(reason));
                            ApiStore.getInstance().repairs(params, new HttpSubscriber<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    // A false reply keeps the screen open with a failure toast, so
                                    // the user can resubmit.
                                    if (aBoolean) {
                                        ToastUtil.showToast("申诉成功，我们将尽快为您处理");
                                        // RESULT_OK lets the caller know the appeal was accepted.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    } else
                                        ToastUtil.showToast("提交失败");
                                }

                                @Override
                                public void onErrorInfo(ApiStore.ApiError e) {
                                    ToastUtil.showToast(activity, e.getInfo());
                                }
                            });
                        }
                        break;
                    case "feedback":
                        if (TextUtil.isEmpty(reason))
                            ToastUtil.showToast("申诉原因不能为空");
                        else {
                            ArrayMap<String, String> params = new ArrayMap<>();
                            // log_id and category are passed through from the launching Intent's
                            // extras.
                            params.put("log_id", getIntent().getStringExtra("log_id"));
                            params.put("category", getIntent().getStringExtra("category"));
                            params.put("content", TextUtil.getText(reason));
                            ApiStore.getInstance().feedBack(params, new HttpSubscriber<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    if (aBoolean) {
                                        ToastUtil.showToast("提交成功");

                                        // Feedback reports success through the global event bus
                                        // rather than setResult, so any subscribed screen can
                                        // react.
                                        EventBusMode eventBusMode = new EventBusMode();
                                        eventBusMode.setType(EventBusMode.FEEDBACKSUCCESS);
                                        EventBusManager.getInstance().getGlobalEventBus().post(eventBusMode);

                                        finish();
                                    } else
                                        ToastUtil.showToast("提交失败");
                                }

                                @Override
                                public void onErrorInfo(ApiStore.ApiError e) {
                                    ToastUtil.showToast(e.getInfo());
                                }
                            });
                        }
                        break;
                    case "extras":
                        // The text goes back under the "extras" key with RESULT_OK, without a
                        // server call.
                        Intent intent = new Intent();
                        intent.putExtra("extras", TextUtil.getText(reason));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                }

                break;
        }
    }

    @Override
    public void onEventMainThread(EventBusMode eb) {
        super.onEventMainThread(eb);
        // With no network the button text is cleared; when the network returns, the text is
        // restored to match the mode: "确定" for extras, "提交" otherwise.
        switch (eb.getType()) {
            case EventBusMode.NETWORK_NONE:
                setTitleRightText(null);
                break;
            case EventBusMode.NETWORK_REAL:
                setTitleRightText("extras".equals(type) ? "确定" : "提交");
                break;
        }
    }

}
