/*
 * Renders chat messages as one line each, "nickname:content", where the nickname is a tappable
 * span that opens OtherUserInfoActivity for the sender and the rest is colored white. Each bind
 * builds a fresh span from the message at that position. The holder's TextView gets
 * LinkMovementMethod so the click span receives touches.
 */
package com.xy.caryzcatch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.DollMachineSocket;
import com.xy.caryzcatch.ui.OtherUserInfoActivity;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

  private List<DollMachineSocket.MessageInfoBean> messageList;
  private Activity activity;

  public MessageAdapter(List<DollMachineSocket.MessageInfoBean> messageList, Activity activity) {
    this.messageList = messageList;
    this.activity = activity;
  }

  @Override public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = View.inflate(parent.getContext(), R.layout.message_item, null);
    return new MessageViewHolder(v);
  }

  @Override public void onBindViewHolder(MessageViewHolder holder, int position) {
    DollMachineSocket.MessageInfoBean messageInfoBean = messageList.get(position);
    // A null nickname or content becomes the text "null" through string concatenation.
    String nickNameAndContent = messageInfoBean.getNickname() + ":" + messageInfoBean.getContent();
    SpannableStringBuilder span = new SpannableStringBuilder(nickNameAndContent);
    // The span keeps the sender's id and the message text, which become extras when the nickname
    // is tapped.
    UserNameClickSpan nickNameclickableSpan =
        new UserNameClickSpan(messageInfoBean.getUser_id(), messageInfoBean.getContent());
    //设置部分文字点击事件
    span.setSpan(nickNameclickableSpan, 0, nickNameAndContent.indexOf(":"),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    //设置部分文字颜色
    ForegroundColorSpan foregroundNameColorSpan = new ForegroundColorSpan(
        ContextCompat.getColor(BaseApp.getBaseApp(), R.color.white_255));
    // Colors from the first colon to the end, the colon included; with nickname "ab" the click
    // span covers 0 to 2 and the white span 2 to the end, and a colon inside the nickname moves
    // both boundaries to it.
    span.setSpan(foregroundNameColorSpan, nickNameAndContent.indexOf(":"),
        nickNameAndContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.content.setText(span);
    // Without this movement method a ClickableSpan in a TextView does not respond to taps.
    holder.content.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override public int getItemCount() {
    return messageList.size();
  }

  class MessageViewHolder extends RecyclerView.ViewHolder {

    TextView content;

    MessageViewHolder(View itemView) {
      super(itemView);
      content = itemView.findViewById(R.id.content);
    }
  }

  @SuppressLint("ParcelCreator")
  class UserNameClickSpan extends ClickableSpan {

    private String userId;
    private String content;

    UserNameClickSpan(String userId, String content) {
      this.userId = userId;
      this.content = content;
    }

    @Override public void onClick(View widget) {
      LogUtil.e("userIdInClickableSpan:" + userId);
      // An empty id opens nothing; only the log line runs.
      if (!TextUtil.isEmpty(userId)) {
        activity.startActivity(
            new Intent(activity, OtherUserInfoActivity.class).putExtra("userId", userId)
                .putExtra("content", content)
                .putExtra("isCurrentPerson", true));
      }
    }

    /**
     * Replaces the default link drawing without calling super, so the nickname is green and not
     * underlined.
     */
    @Override public void updateDrawState(TextPaint ds) {
      ds.setColor(ContextCompat.getColor(BaseApp.getBaseApp(), R.color.green));
    }
  }
}
