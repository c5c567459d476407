/*
 * Lists hosts found on the local network and saves the one the user taps. onCreate starts a
 * SearchLocalHosts task. When the task reports its results, a LocalHostsAdapter over that list is
 * attached. Tapping a host saves it through HostManager and closes the screen.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hu.dalnelio.development.wakeonlandemo.adapter.LocalHostsAdapter;
import hu.dalnelio.development.wakeonlandemo.asynctask.SearchLocalHosts;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.util.HostManager;

import java.util.List;

public class LocalHostsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_hosts);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SearchLocalHosts task = new SearchLocalHosts(this, new SearchLocalHosts.FinishListener() {
            @Override
            public void onFinished(List<Host> hostList) {
                // The adapter is built only once the search finishes, so the RecyclerView has no
                // adapter until then.
                LocalHostsAdapter adapter = new LocalHostsAdapter(LocalHostsActivity.this, hostList, new LocalHostsAdapter.ClickListener() {
                    @Override
                    public void onSelected(Host host) {
                        HostManager.saveHost(LocalHostsActivity.this, host);
                        finish();
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        });
        // The task is started last, after its finish listener is in place.
        task.execute();
    }
}
