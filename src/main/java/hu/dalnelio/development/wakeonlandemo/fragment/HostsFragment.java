/*
 * Shows the saved hosts in a three-column grid and lets the user wake, edit, delete or share them.
 * The list is reloaded from PreferencesHelper in onResume and after a delete, so changes made on
 * other screens appear when the user returns. A tap sends a wake request through SendWake as an
 * app-started wake, and a long press opens a dialog whose edit, delete and share actions route to
 * MainActivity, a delete confirmation, or a plain-text share intent.
 */
package hu.dalnelio.development.wakeonlandemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import hu.dalnelio.development.wakeonlandemo.MainActivity;
import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.adapter.HostsAdapter;
import hu.dalnelio.development.wakeonlandemo.asynctask.SendWake;
import hu.dalnelio.development.wakeonlandemo.dialog.HostDialog;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.ActivityUtil;
import hu.dalnelio.development.wakeonlandemo.util.HostManager;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HostsFragment extends Fragment {

    private RecyclerView mRvHosts;
    private ImageButton mBtnAdd;
    private List<Host> mHostList;
    private HostsAdapter mHostsAdapter;
    private TextView mSearchButton;


    public HostsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hosts, container, false);
        mRvHosts = (RecyclerView) view.findViewById(R.id.rv_hosts);
        mBtnAdd = (ImageButton) view.findViewById(R.id.btn_add);
        mSearchButton = (TextView) view.findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the activity for local hosts.
                ActivityUtil.startLocalHostsActivity(getActivity());
            }
        });
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).startEditActivity(null);
            }
        });

        mRvHosts.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter starts empty; the real list is loaded in onResume through updateList.
        mHostList = new ArrayList<>();
        mHostsAdapter = new HostsAdapter(getActivity(), mHostList, new HostsAdapter.ClickListener() {
            @Override
            public void OnSelected(Host host) {
                // The null third argument and the APP type are passed unchanged to SendWake for
                // every tap.
                SendWake.start((AppCompatActivity) getActivity(), host, null, WakeLog.WakeType.APP);
            }
        }, new HostsAdapter.LongClickListener() {
            @Override
            public void OnSelected(Host host) {
                showEditDeleteDialog(host);
            }
        });
        mRvHosts.setAdapter(mHostsAdapter);
        return view;
    }

    public void updateList() {
        // When the fragment is not attached to an activity, it returns without loading.
        if (getActivity() == null) {
            return;
        }
        // Replaces the field with the freshly loaded list and gives that list to the adapter,
        // instead of changing the list the adapter was built with.
        mHostList = PreferencesHelper.getInstance(getActivity()).getHostList();
        // The offline notice is only informational; the list still updates.
        if (!Util.isOnline(getActivity())) {
            Toast.makeText(getActivity(), "offline", Toast.LENGTH_SHORT).show();
        }
        mHostsAdapter.update(mHostList);
    }

    private void showEditDeleteDialog(final Host host) {
        HostDialog.getInstance(host, new HostDialog.ButtonListener() {
            @Override
            public void onEdit() {
                ((MainActivity) getActivity()).startEditActivity(host);
            }

            @Override
            public void onDelete() {
                showConfirmDeleteDialog(host);
            }

            @Override
            public void onShare() {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares the host's text form through any app that accepts plain text.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, host.getAsString());
                startActivity(sharingIntent);
            }
        }).show((MainActivity) getActivity());
    }

    private void showConfirmDeleteDialog(final Host host) {
        SimpleDialog.create("Are you sure you want to delete this host?", "Cancel", "Delete", new SimpleDialog.Listener() {
            @Override
            public void onRightButtonClicked() {
                HostManager.deleteHost(getActivity(), host);
                // Reloads from storage so the grid no longer shows the deleted host.
                updateList();
            }

            @Override
            public void onLeftButtonClicked() {
            }
        }).show((MainActivity) getActivity());
    }
}
