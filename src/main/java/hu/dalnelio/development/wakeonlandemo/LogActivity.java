/*
 * Shows the stored wake log as a list under a banner ad, and lets the user delete it after
 * confirming. onCreate attaches an adapter over an empty list. onResume calls updateList(), which
 * reads the log from PreferencesHelper and passes it to the adapter. That means the list is
 * reloaded every time the screen comes back into view. Confirming the delete dialog clears the
 * stored log and reloads it the same way.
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

import hu.dalnelio.development.wakeonlandemo.adapter.LogAdapter;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.AdMobUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class LogActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private ImageButton mDeleteButton;

    private List<WakeLog> mWakeLogList;
    private LogAdapter mLogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        AdMobUtil.addBanner(this,
                (RelativeLayout) findViewById(R.id.banner_container),
                getString(R.string.banner_log));

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mDeleteButton = (ImageButton) findViewById(R.id.btn_delete);

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty because the real entries arrive in onResume, which always runs after
        // onCreate.
        mWakeLogList = new ArrayList<>();
        mLogAdapter = new LogAdapter(this, mWakeLogList);
        mRecyclerView.setAdapter(mLogAdapter);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
     }



    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here rather than in onCreate picks up wake entries written while another
        // screen was in front.
        updateList();
    }

    public void updateList() {
        // The field is reassigned to whatever list preferences return. The adapter was built with
        // the earlier list, so new data reaches it through mLogAdapter.update rather than through
        // the original list.
        mWakeLogList = PreferencesHelper.getInstance(this).getWakeLogList();
        // Null means nothing has been stored yet; an empty list keeps null away from the adapter.
        if (mWakeLogList == null) {
            mWakeLogList = new ArrayList<>();
        }

        mLogAdapter.update(mWakeLogList);
    }

    private void showConfirmDeleteDialog() {
        SimpleDialog.create(
                "Are you sure you want to delete the log?",
                "Cancel",
                "Delete",
                new SimpleDialog.Listener() {
                    @Override
                    public void onRightButtonClicked() {
                        // Deletes the stored log, then re-reads it so the adapter shows what
                        // preferences now hold.
                        PreferencesHelper.getInstance(LogActivity.this).deleteWakeLog();
                        updateList();
                    }

                    @Override
                    public void onLeftButtonClicked() {

                    }
                }
        ).show(this);
    }
}
