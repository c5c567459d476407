/*
 * Offers a list of hosts by reference name for picking one. Tapping a name stores the host in
 * mSelectedHost, passes it to the ClickListener, then rebinds every row with notifyDataSetChanged.
 * update replaces the held list reference and redraws.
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

public class SelectAdapter extends RecyclerView.Adapter {

    List<Host> mHostList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ClickListener mClickListener;

    /**
     * Null until the first tap; it is set only in the name click handler.
     */
    private Host mSelectedHost;


    public interface ClickListener {
        void onSelected(Host host);
    }

    public SelectAdapter(Context context, List<Host> hostList, ClickListener clickListener) {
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

        return new HostHolder(mLayoutInflater.inflate(R.layout.listitem_select_host, parent, false));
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


        holder.tvName.setText(host.getRef());
        // The listener is on the name TextView, not the whole row, so only taps on the text select
        // a host; the captured final host is the entry bound at that time.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedHost = host;
                mClickListener.onSelected(host);
                notifyDataSetChanged();
            }
        });

    }

    private class HostHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        View itemView;

        public HostHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_host);
            this.itemView = itemView;
        }
    }
}
