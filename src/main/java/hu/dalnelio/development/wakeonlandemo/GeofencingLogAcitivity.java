/*
 * Shows the stored geofencing log as a scrolling list under a banner ad, and lets the user wipe it
 * after confirming. onCreate builds the views and attaches an adapter over an empty list. update()
 * then pulls the current log from PreferencesHelper and hands it to that adapter. Confirming the
 * delete dialog clears the stored log and calls update() again, so the list on screen follows what
 * preferences now hold. The back image just finishes the activity.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hu.dalnelio.development.wakeonlandemo.adapter.GeofencingLogAdapter;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.model.GeofencingLog;
import hu.dalnelio.development.wakeonlandemo.util.AdMobUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class GeofencingLogAcitivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private ImageButton mDeleteButton;
    /**
     * Replaced wholesale on each update() call, and never null afterwards because a null result
     * from preferences becomes an empty list.
     */
    private List<GeofencingLog> mGeofencingLogList;
    private GeofencingLogAdapter mAdaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencing_log);

        AdMobUtil.addBanner(this,
                (RelativeLayout) findViewById(R.id.banner_container),
                getString(R.string.banner_geofencing_log));

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mDeleteButton = (ImageButton) findViewById(R.id.btn_delete);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list so the RecyclerView has an adapter before update()
        // loads the real entries a few lines below.
        mAdaper = new GeofencingLogAdapter(this, new ArrayList<GeofencingLog>());
        mRecyclerView.setAdapter(mAdaper);

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog();
            }
        });

        // This activity reloads itself only here, on creation, and after a delete. There is no
        // onResume refresh as in LogActivity.
        update();

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void update() {
        mGeofencingLogList = PreferencesHelper.getInstance(this).getGeofencingLogList();
        // Preferences may return null when no log has been stored yet; an empty list is used
        // instead so the adapter never receives null.
        if (mGeofencingLogList == null) {
            mGeofencingLogList = new ArrayList<>();
        }
        mAdaper.update(mGeofencingLogList);
    }

    private void showConfirmDeleteDialog() {
        SimpleDialog.create(
                "Are you sure you want to delete the log?",
                "Cancel",
                "Delete",
                new SimpleDialog.Listener() {
                    @Override
                    public void onRightButtonClicked() {
                        // Clears the stored log first and then re-reads it through update(),
                        // rather than clearing the adapter locally.
                        PreferencesHelper.getInstance(GeofencingLogAcitivity.this).deleteGeofencingLog();
                        update();
                    }

                    @Override
                    public void onLeftButtonClicked() {

                    }
                }
        ).show(this);
    }
}
