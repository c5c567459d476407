/*
 * Shows wake attempt logs in a RecyclerView, one row per WakeLog, with its time, reference, wake
 * type and outcome. onBindViewHolder picks margins by position, then bindLog writes the texts and
 * colours all four of them blue for a success or dark grey for a failure. update replaces the held
 * list reference and redraws every row.
 */
package hu.dalnelio.development.wakeonlandemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogAdapter extends RecyclerView.Adapter {

    List<WakeLog> mWakeLogList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private SimpleDateFormat mSimpleDateFormat;

    private int topMargin;
    private int divider;
    private int bottomMargin;

    public LogAdapter(Context context, List<WakeLog> wakeLogList){
        this.mContext = context;
        this.mWakeLogList = wakeLogList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern gives year.month.day. followed by 24-hour hours:minutes:seconds, in the
        // default locale.
        mSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss", Locale.getDefault());
        // Each spacing is 5 dp, converted to pixels by Util.dpToPx for this context.
        topMargin = Util.dpToPx(context, 5);
        bottomMargin = Util.dpToPx(context, 5);
        divider = Util.dpToPx(context, 5);

    }

    /**
     * Keeps the given list by reference and rebinds all rows.
     */
    public void update(List<WakeLog> wakeLog) {
        this.mWakeLogList = wakeLog;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new LogHolder(mLayoutInflater.inflate(R.layout.listitem_log, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The params object is changed in place. For three rows, position 0 gets topMargin above
        // and divider below, position 1 gets 0 and divider, and position 2 gets 0 and
        // bottomMargin. A single row takes the first branch.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        if (position == 0) {
            params.topMargin = topMargin;
            params.bottomMargin = divider;
        } else if (position == mWakeLogList.size() - 1) {
            params.topMargin = 0;
            params.bottomMargin = bottomMargin;
        } else {
            params.topMargin = 0;
            params.bottomMargin = divider;
        }

        bindLog((LogHolder)holder, mWakeLogList.get(position));
    }

    @Override
    public int getItemCount() {
        return mWakeLogList.size();
    }

    private void bindLog(LogHolder holder, WakeLog wakeLog) {

        holder.tvTime.setText(mSimpleDateFormat.format(new Date(wakeLog.getTimestamp())));
        holder.tvRef.setText(wakeLog.getRef());
        // A null wake type shows as an empty string instead of calling toString on null.
        holder.tvType.setText(wakeLog.getWakeType() == null ? "" : wakeLog.getWakeType().toString());
        // Each branch sets the colour of all four texts, because a recycled row would otherwise
        // keep the colour of the log it showed before.
        if (wakeLog.isSuccess()) {
            holder.tvSuccess.setText("SUCCESS");
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.blue));
            holder.tvRef.setTextColor(mContext.getResources().getColor(R.color.blue));
            holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.blue));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {

            // TextUtils.isEmpty covers both null and empty, so either one yields the text "ERROR:
            // unknown".
            String errorMessage = wakeLog.getErrorMessage();
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = "unknown";
            }
            holder.tvSuccess.setText("ERROR: " + errorMessage);
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
            holder.tvRef.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
            holder.tvSuccess.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
        }

    }

    private class LogHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        TextView tvRef;
        TextView tvSuccess;
        TextView tvType;

        public LogHolder(View itemView) {
            super(itemView);

            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvRef = (TextView) itemView.findViewById(R.id.tv_ref);
            tvSuccess = (TextView) itemView.findViewById(R.id.tv_success);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);

        }


    }
}
