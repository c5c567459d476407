/*
 * Shows geofencing log entries in a RecyclerView, one row per GeofencingLog, with its time,
 * reference, transition text, coordinates and accuracy. The adapter keeps a reference to the
 * caller's list, and update swaps in a new list and redraws every row. onBindViewHolder first sets
 * outer margins by position, then bindLog fills the texts and tints the row by whether a wake was
 * sent. Tapping a row opens a GeofencingDialog for the entry at that row, which requires the
 * constructor's context to be an AppCompatActivity.
 */
package hu.dalnelio.development.wakeonlandemo.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.dialog.GeofencingDialog;
import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceUtil;
import hu.dalnelio.development.wakeonlandemo.model.GeofencingLog;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GeofencingLogAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list object itself, not a copy, so changes made to it appear after the
     * next notify call.
     */
    List<GeofencingLog> mGeofencingLogList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Formats as year.month.day. followed by 24-hour hours:minutes:seconds, in the device's
     * default locale.
     */
    private SimpleDateFormat mSimpleDateFormat;

    private int topMargin;
    private int divider;
    private int bottomMargin;

    public GeofencingLogAdapter(Context context, List<GeofencingLog> geofencingLogList){
        this.mContext = context;
        this.mGeofencingLogList = geofencingLogList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss", Locale.getDefault());
        // All three spacings are 5 dp, turned into pixels by Util.dpToPx for this context.
        topMargin = Util.dpToPx(context, 5);
        bottomMargin = Util.dpToPx(context, 5);
        divider = Util.dpToPx(context, 5);

    }

    /**
     * Replaces the list reference and redraws all rows; no per-item change is computed.
     */
    public void update(List<GeofencingLog> geofencingLog) {
        this.mGeofencingLogList = geofencingLog;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new LogHolder(mLayoutInflater.inflate(R.layout.listitem_geofencing_log, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        // The first row gets the top margin, the last row gets the bottom margin, and every other
        // row gets only the divider below it. A one-row list takes the first branch, so its bottom
        // gets divider rather than bottomMargin; both are 5 dp, so it looks the same. Every branch
        // sets both margins because a recycled holder keeps the values of its last row.
        if (position == 0) {
            params.topMargin = topMargin;
            params.bottomMargin = divider;
        } else if (position == mGeofencingLogList.size() - 1) {
            params.topMargin = 0;
            params.bottomMargin = bottomMargin;
        } else {
            params.topMargin = 0;
            params.bottomMargin = divider;
        }

        // Writes the changed params back so the new margins take effect on this view.
        holder.itemView.setLayoutParams(params);

        bindLog((LogHolder)holder, mGeofencingLogList.get(position));
    }

    @Override
    public int getItemCount() {
        return mGeofencingLogList.size();
    }

    private void bindLog(LogHolder holder, GeofencingLog geofencingLog) {

        // getTimestamp is read as epoch milliseconds, the unit java.util.Date expects.
        holder.tvTime.setText(mSimpleDateFormat.format(new Date(geofencingLog.getTimestamp())));
        holder.tvRef.setText(geofencingLog.getRef());
        holder.tvType.setText(GeofenceUtil.getEvent(geofencingLog.getGeofenceTransition()));
        holder.tvLat.setText("lat: " + geofencingLog.getLatitude());
        holder.tvLong.setText("lng: " + geofencingLog.getLongitude());
        holder.tvAccuracy.setText("accuracy: " + geofencingLog.getAccuracy() + " m");

        // Both branches set a colour, so a recycled row never keeps the tint of the entry it
        // showed before.
        if (geofencingLog.isWakeSent()) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.orange_transparent));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white_transparent));

        }

    }

    private class LogHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        TextView tvRef;
        TextView tvType;
        TextView tvLat;
        TextView tvLong;
        TextView tvAccuracy;
        View itemView;

        public LogHolder(View itemView) {
            super(itemView);

            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvRef = (TextView) itemView.findViewById(R.id.tv_ref);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvLat = (TextView) itemView.findViewById(R.id.tv_lat);
            tvLong = (TextView) itemView.findViewById(R.id.tv_lng);
            tvAccuracy = (TextView) itemView.findViewById(R.id.tv_accuracy);
            this.itemView = itemView;

            // getAdapterPosition is read at tap time, so the dialog gets the entry now at this row
            // rather than the one bound when the holder was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GeofencingDialog.getInstance(mGeofencingLogList.get(getAdapterPosition()))
                            .show((AppCompatActivity) mContext);
                }
            });

        }


    }
}
