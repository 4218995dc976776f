/*
 * Shows the about screen: the app version, rows that open the help page or the feedback screen,
 * and one tappable line for the user agreement and privacy terms. init looks its views up in the
 * layout set by onCreate, so it only works once that layout is in place. init also registers the
 * activity as click listener for both rows, and onClick picks the target screen by view id.
 */
package com.xy.caryzcatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends BaseActivity {

    TextView tv_version;

    RelativeLayout click_rela_help;
    RelativeLayout click_rela_feedback;

    TextView tvServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
    }

    @Override
    protected void init() {
        super.init();

        setTitle(getString(R.string.setting_sys_aboutus));

        tv_version = findViewById(R.id.tv_version);

        click_rela_help = findViewById(R.id.click_rela_help);
        click_rela_feedback = findViewById(R.id.click_rela_feedback);

        tvServer=findViewById(R.id.tvServer);

        tv_version.setText(UtilTools.getAppVersionName(this, true));

        click_rela_help.setOnClickListener(this);
        click_rela_feedback.setOnClickListener(this);

        // The two titles are joined into one string that is both shown and used as the link
        // pattern.
        String agreementText = "《用户使用协议》" + "与" + "《隐私条款》";
        tvServer.setText(agreementText);

        List<Link> links = new ArrayList<>();

        // The pattern is the whole text, so a tap on either title opens the same WebActivity page,
        // titled 协议和条款.
        Link agreementLink = new Link(agreementText);
        agreementLink.setTextColor(ContextCompat.getColor(this, R.color.theme))
                .setTextColorOfHighlightedLink(ContextCompat.getColor(this, R.color.text_color))
                .setHighlightAlpha(.4f)
                .setBold(true)
                .setUnderlined(false)
                .setOnClickListener(clickedText -> startActivity(new Intent(this,WebActivity.class).putExtra("url","https://www.app-service.example/web/volcano/user_agreement/5").putExtra("title","协议和条款")));

        links.add(agreementLink);

        // The link is matched against the text already set on tvServer, which is why setText comes
        // first.
        LinkBuilder.on(tvServer).addLinks(links).build();
    }


    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base activity's own handling still applies. Ids other
        // than the two rows fall through the switch untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.click_rela_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.click_rela_help:
                startActivity(new Intent(this, WebActivity.class).putExtra("url", "https://www.app-service.example/web/volcano/common_problem/5").putExtra("title","帮助"));
                break;
        }
    }
}
