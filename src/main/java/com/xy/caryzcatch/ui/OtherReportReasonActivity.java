/*
 * Collects a typed reason for a report and submits it. onCreate wires the title's submit text to
 * submitReport, which reads report_id, type_id and content from the launching Intent's extras and
 * requires non-blank input. It sends everything through ApiStore.submitReport; on success it
 * toasts the server's reply string and closes, and on failure it toasts a generic message and
 * stays open.
 */
package com.xy.caryzcatch.ui;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.ToastUtil;

/**
 * @ClassName OtherReportReasonActivity
 * @Desc 其他原因
 */
public class OtherReportReasonActivity extends BaseActivity {

    private EditText mReason;
    private String typeName = "";//举报类型，用于传递

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_report_reason);

        setTitle("其他");
        setTitleRightText("提交");
        mReason = getView(R.id.reason);

        getView(R.id.title_right_text).setOnClickListener((view) -> submitReport());
    }

    private void submitReport() {
        Bundle bundle = getIntent().getExtras();
        String userId = bundle.getString("report_id");
        String typeId = bundle.getString("type_id");
        String content = bundle.getString("content");

        // Trimmed so input of only spaces counts as empty: "  " becomes "" and triggers the prompt
        // toast.
        typeName = mReason.getText().toString().trim();

        ArrayMap<String, String> params = new ArrayMap<>();
        // The ids are added before validation, but the map is only sent from the else branch.
        params.put("report_id", userId);
        params.put("type_id", typeId);
        if (typeName.equals("")){
            ToastUtil.showToast("请输入举报内容");
        }else {
            params.put("type_name", typeName);
            params.put("content", content);

            LogUtil.e("report_id = "+userId+",type_id = "+typeId+",type_name = "+typeName+",content = "+content );

            ApiStore.getInstance().submitReport(params, new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // The toast shows whatever string the server returned.
                    ToastUtil.showToast(s);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LogUtil.e(e.getMessage());
                    ToastUtil.showToast("提交失败");
                }
            });
        }
    }
}
