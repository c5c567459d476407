/*
 * Sends a wake request for the host named by the "host_ref" extra. It looks the host up through
 * PreferencesHelper and passes it, along with the "wake_type" extra, to SendWake.start.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import hu.dalnelio.development.wakeonlandemo.asynctask.SendWake;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

public class WakeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake);

        String hostRef = getIntent().getStringExtra("host_ref");
        // The wake type arrives as a Serializable extra and is cast back to WakeLog.WakeType.
        WakeLog.WakeType type = (WakeLog.WakeType) getIntent().getSerializableExtra("wake_type");

        Host host = PreferencesHelper.getInstance(this).getHost(hostRef);
        SendWake.start(this, host, null, type);
    }

}
