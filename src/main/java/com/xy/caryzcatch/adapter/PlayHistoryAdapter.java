/*
 * Binds each play-history record to a row showing the toy name, a status label, a formatted time,
 * a cover image, a play button and a date divider. onBindViewHolder picks the status text and
 * color from getAt_last() first and falls back to getOutcome(). A row tap opens one of three
 * screens, chosen by the same getAt_last() value, and passes the whole record as the "playHistory"
 * extra. The Activity given to the constructor launches every screen and loads the images, and the
 * list order decides where dividers show.
 */
package com.xy.caryzcatch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.PlayHistory;
import com.xy.caryzcatch.ui.CatchFailedFeedbackActivity;
import com.xy.caryzcatch.ui.CatchSuccessResultActivity;
import com.xy.caryzcatch.ui.FeedbackWaitingActivity;
import com.xy.caryzcatch.ui.VideoPlayerActivity;
import com.xy.caryzcatch.util.ImageUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

public class PlayHistoryAdapter extends RecyclerView.Adapter<PlayHistoryAdapter.PlayHistoryViewHolder> {

    /**
     * Backing list, held by reference; the row count and the divider comparisons read it directly,
     * so it has to stay in display order.
     */
    private List<PlayHistory.LogListBean.ArrayChildBean> playHistoryList;
    private Activity activity;
    /**
     * Indexed directly by getOutcome(); index 0 is null, so only outcome 1 or 2 gives a label,
     * e.g. outcome 2 picks the second string.
     */
    private String[] outcome_switch = {null, "抓取成功", "抓取失败"};
    /**
     * Indexed directly by getAt_last(); only indexes 3 to 7 carry text, which matches the cases in
     * onBindViewHolder that read it.
     */
    private String[] at_last_switch = {null, null, null, "寄送中", "已兑换", "申诉中", "申诉成功", "申诉失败"};

    public PlayHistoryAdapter(List<PlayHistory.LogListBean.ArrayChildBean> playHistoryList, Activity activity) {
        this.playHistoryList = playHistoryList;
        this.activity = activity;
    }

    @Override
    public PlayHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent.
        View view = View.inflate(BaseApp.getBaseApp(), R.layout.play_history_item, null);
        return new PlayHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayHistoryViewHolder holder, int position) {
        // A new formatter for each bind; its pattern separates date and time with a space, which
        // the divider check below splits on.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        PlayHistory.LogListBean.ArrayChildBean playHistory = playHistoryList.get(position);

        holder.doll_name.setText(playHistory.getToy_name());
        // getAt_last() decides the label first, and only values outside 3 to 7 fall through to the
        // outcome-based label. For example, at_last 4 with outcome 2 shows the second prefix
        // followed by the index-4 text, in green.
        switch (playHistory.getAt_last()) {
            case 3:
            case 4:
                holder.doll_status.setTextColor(ContextCompat.getColor(BaseApp.getBaseApp(), R.color.text_green));
                // For states 3 and 4, outcome picks the prefix and the at_last text is appended;
                // an outcome other than 1 or 2 sets no text here.
                switch (playHistory.getOutcome()) {
                    case 1:
                        holder.doll_status.setText("抓取成功  " + at_last_switch[playHistory.getAt_last()]);
                        break;
                    case 2:
                        holder.doll_status.setText("申诉成功  " + at_last_switch[playHistory.getAt_last()]);
                        break;
                }
                break;
            case 5://申诉中
            case 6://申诉成功
            case 7://申诉失败
                // States 5, 6 and 7 share one prefix and the green color, with the matching
                // at_last text appended.
                holder.doll_status.setTextColor(ContextCompat.getColor(BaseApp.getBaseApp(), R.color.text_green));
                holder.doll_status.setText("抓取失败  " + at_last_switch[playHistory.getAt_last()]);
                break;
            default:
                // Outcome 1 is drawn green and 2 black; other outcome values set no color here.
                switch (playHistory.getOutcome()) {
                    case 1:
                        holder.doll_status.setTextColor(ContextCompat.getColor(BaseApp.getBaseApp(), R.color.text_green));
                        break;
                    case 2:
                        holder.doll_status.setTextColor(ContextCompat.getColor(BaseApp.getBaseApp(), R.color.text_black));
                        break;
                }
                holder.doll_status.setText(outcome_switch[playHistory.getOutcome()]);
                break;
        }
        // The listener captures this row's record and reads getAt_last() at tap time: 5 opens the
        // waiting screen, 3, 4, 6 and 7 open the result screen, and anything else opens the
        // feedback screen.
        holder.itemView.setOnClickListener(v -> {
            switch (playHistory.getAt_last()) {
                case 5:
                    Intent intent = new Intent(activity, FeedbackWaitingActivity.class);
                    intent.putExtra("playHistory", playHistory);
                    activity.startActivity(intent);
                    break;
                case 6:
                case 7:
                case 3:
                case 4:
                    Intent resultIntent = new Intent(activity, CatchSuccessResultActivity.class);
                    resultIntent.putExtra("playHistory", playHistory);
                    activity.startActivity(resultIntent);
                    break;
                default:
                    Intent feedbackIntent = new Intent(activity, CatchFailedFeedbackActivity.class);
                    feedbackIntent.putExtra("playHistory", playHistory);
                    // Only the feedback screen is started for a result, under request code 100,
                    // which is the code the Activity's onActivityResult will see.
                    activity.startActivityForResult(feedbackIntent, 100);
                    break;
            }

        });
        // getCreate_time() is taken as seconds; multiplying by the long 1000l gives epoch
        // milliseconds without int overflow, e.g. 1500000000 becomes 1500000000000.
        holder.doll_time.setText(simpleDataFormat.format(playHistoryList.get(position).getCreate_time() * 1000l));
        ImageUtil.displayImage(activity, playHistory.getFront_cover(), holder.doll_thumb);
        holder.doll_play.setOnClickListener(v -> {
            // Plays only when the video value is non-empty and not the literal "default";
            // otherwise a toast is shown instead.
            if (!TextUtil.isEmpty(playHistory.getVideo()) && !Objects.equals(playHistory.getVideo(), "default")) {
                Intent videoIntent = new Intent(activity, VideoPlayerActivity.class);
                videoIntent.putExtra("video_path", playHistory.getVideo());
                activity.startActivity(videoIntent);
            } else {
                ToastUtil.showToast("暂时无法播放视频");
            }

        });
        // The last row never shows the divider; any other row shows it only when it and the next
        // row format to the same text before the space, i.e. the same calendar day in the
        // formatter's time zone.
        if (position == getItemCount() - 1) {
            holder.item_line.setVisibility(View.INVISIBLE);
        } else {
            String currentTime = simpleDataFormat.format(playHistoryList.get(position).getCreate_time() * 1000l).split(" ")[0];
            String oldTime = simpleDataFormat.format(playHistoryList.get(position + 1).getCreate_time() * 1000l).split(" ")[0];
            holder.item_line.setVisibility(currentTime.equals(oldTime) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return playHistoryList.size();
    }

    /**
     * Caches the six child views, which are looked up once per inflated row so that binding does
     * no lookups.
     */
    class PlayHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView doll_name, doll_status, doll_time;
        ImageView doll_thumb, doll_play;
        View item_line;

        public PlayHistoryViewHolder(View itemView) {
            super(itemView);
            this.doll_name = itemView.findViewById(R.id.doll_name);
            this.doll_status = itemView.findViewById(R.id.doll_status);
            this.doll_time = itemView.findViewById(R.id.doll_time);
            this.doll_thumb = itemView.findViewById(R.id.doll_thumb);
            this.doll_play = itemView.findViewById(R.id.doll_play);
            this.item_line = itemView.findViewById(R.id.item_line);

        }
    }
}
