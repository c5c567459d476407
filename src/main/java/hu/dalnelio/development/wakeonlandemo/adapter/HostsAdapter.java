/*
 * Lists saved hosts by their reference name and forwards taps and long presses on a row to the two
 * listeners passed to the constructor. The adapter holds the caller's list, and update replaces it
 * and redraws all rows. Each bind installs fresh listeners that capture that row's Host, so a
 * recycled row reports the host it currently shows.
 */
package hu.dalnelio.development.wakeonlandemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.model.Host;

import java.util.List;

public class HostsAdapter extends RecyclerView.Adapter {

    List<Host> mHostList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Both listeners are called without null checks, so each must be set before rows can be
     * tapped.
     */
    private ClickListener mClickListener;
    private LongClickListener mLongClickListener;

    public interface ClickListener {
        void OnSelected(Host host);
    }

    public interface LongClickListener {
        void OnSelected(Host host);
    }

    public HostsAdapter(Context context,
                        List<Host> hostList,
                        ClickListener clickListener,
                        LongClickListener longClickListener) {
        this.mContext = context;
        this.mHostList = hostList;
        this.mClickListener = clickListener;
        this.mLongClickListener = longClickListener;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the given list itself, not a copy, and rebinds every visible row.
     */
    public void update(List<Host> hosts) {
        this.mHostList = hosts;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new HostHolder(mLayoutInflater.inflate(R.layout.listitem_host, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHost((HostHolder)holder, mHostList.get(position));
    }

    @Override
    public int getItemCount() {
        return mHostList.size();
    }

    private void bindHost(HostHolder holder, final Host host) {
        // A null entry is skipped, and no text or listener is set for it.
        if (host != null) {
            holder.tvName.setText(host.getRef());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.OnSelected(host);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mLongClickListener.OnSelected(host);
                    // Consumed, so the release does not also wake the host as a click.
                    return true;
                }
            });

        }
    }

    private class HostHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        /**
         * The same view object as the ViewHolder's own itemView, kept in a field of this class.
         */
        View itemView;

        public HostHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.text);
            this.itemView = itemView;
        }
    }
}
