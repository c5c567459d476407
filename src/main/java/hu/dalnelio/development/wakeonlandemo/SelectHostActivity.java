/*
 * Lets the user pick one of the saved hosts and returns its reference to the caller. The list
 * comes from PreferencesHelper. If the activity was started for a home-screen widget, tapping a
 * host also stores the widget-host pairing and redraws that widget. It then sets RESULT_OK with
 * the host's "host_ref" and finishes.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hu.dalnelio.development.wakeonlandemo.adapter.SelectAdapter;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;
import hu.dalnelio.development.wakeonlandemo.widget.MyAppWidgetProvider;

public class SelectHostActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private Host mSelectedHost;

    private SelectAdapter mAdapter;
    /**
     * -1 when no "widget_id" extra was given; only values above -1 trigger the widget pairing.
     */
    private int mWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWidgetId = getIntent().getIntExtra("widget_id", -1);

        showSelectDialog();
    }

    private void showSelectDialog() {
        setContentView(R.layout.activity_select_host);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_hosts);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new SelectAdapter(this,
                PreferencesHelper.getInstance(this).getHostList(),
                new SelectAdapter.ClickListener() {
                    @Override
                    public void onSelected(Host host) {
                        // Kept in a field as well as used directly below.
                        mSelectedHost = host;
                        if (mWidgetId > -1) {
                            // The pairing is saved before updateWidget is called for the same
                            // widget id.
                            PreferencesHelper.getInstance(SelectHostActivity.this).saveWidgetAndHost(mWidgetId, host);
                            MyAppWidgetProvider.updateWidget(SelectHostActivity.this, mWidgetId);
                        }
                        // The result carries only the host's reference, under "host_ref", which
                        // MainActivity reads for REQUEST_CODE_HOST.
                        Intent data = new Intent();
                        data.putExtra("host_ref", host.getRef());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
        mRecyclerView.setAdapter(mAdapter);
    }

}
