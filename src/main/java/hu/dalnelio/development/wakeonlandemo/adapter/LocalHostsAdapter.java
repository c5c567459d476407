/*
 * Shows hosts with their reference, IP and MAC, and reports a tapped host to the ClickListener. A
 * tap also records the host in mSelectedHost and calls notifyDataSetChanged, which rebinds every
 * row after the callback returns. update swaps in a new list reference and redraws.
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

public class LocalHostsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so the caller's later changes show on the next notify call.
     */
    List<Host> mHostList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ClickListener mClickListener;

    /**
     * Null until the first tap; it is set only in the row click handler.
     */
    private Host mSelectedHost;


    public interface ClickListener {
        void onSelected(Host host);
    }

    public LocalHostsAdapter(Context context, List<Host> hostList, ClickListener clickListener) {
        this.mContext = context;
        this.mHostList = hostList;
        this.mClickListener = clickListener;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void update(List<Host> hosts) {
        this.mHostList = hosts;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new HostHolder(mLayoutInflater.inflate(R.layout.listitem_local_host, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHost((HostHolder)holder, mHostList.get(position));
    }

    @Override
    public int getItemCount() {
        return mHostList.size();
    }

    /**
     * Entries must be non-null, since getRef is called on each one without a check.
     */
    private void bindHost(HostHolder holder, final Host host) {


        holder.host.setText(host.getRef());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // host is the final parameter captured at bind time, so the callback receives the
                // entry this row showed when it was last bound.
                mSelectedHost = host;
                mClickListener.onSelected(host);
                notifyDataSetChanged();
            }
        });

        holder.ip.setText(host.getIp());
        holder.mac.setText(host.getMac());

    }

    private class HostHolder extends RecyclerView.ViewHolder {

        TextView host;
        TextView ip;
        TextView mac;

        View itemView;

        public HostHolder(View itemView) {
            super(itemView);

            host = (TextView) itemView.findViewById(R.id.host);
            ip = (TextView) itemView.findViewById(R.id.ip);
            mac = (TextView) itemView.findViewById(R.id.mac);
            this.itemView = itemView;
        }
    }
}
