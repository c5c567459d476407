/*
 * Lets the user create or edit a saved wake-on-LAN host: its name, MAC, IP and port, plus an
 * optional weekly wake timer with one time per weekday. onCreate loads the host named by the
 * "host_ref" extra, or starts a blank Host, then builds the seven-column timer grid and copies the
 * host into the views. Taps on days, times and the timer toggle change mHost and mWakeTimerArray
 * directly and then redraw the grid. Save validates the fields into mHost before storing it.
 * Leaving with unsaved edits to an existing host asks whether to save first.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.WakeTimer;
import hu.dalnelio.development.wakeonlandemo.util.AdMobUtil;
import hu.dalnelio.development.wakeonlandemo.util.HostManager;
import hu.dalnelio.development.wakeonlandemo.util.MacUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;
import hu.dalnelio.development.wakeonlandemo.util.StringUtil;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.util.Calendar;
import java.util.List;

public class EditActivity extends AppCompatActivity {
    /**
     * Port used when the port field is empty, zero or not a number.
     */
    public static final int PORT = 9;
    /**
     * IP stored when the IP field is left empty.
     */
    public static final String BROADCAST = "192.168.1.255";
    /**
     * Host being edited; every check and click handler writes straight into it, so it may hold
     * edits that were never saved.
     */
    Host mHost;

    EditText mEtRef;
    EditText mEtMac;
    EditText mEtIp;
    EditText mEtPort;
    TextView mBtnSave;
    ToggleButton mTimerToggleButton;
    LinearLayout mTimerLayout;

    /**
     * Weekday labels, indexed 0 to 6 in the order used by StringUtil.getDayOfWeek; each one
     * toggles that day's timer.
     */
    TextView[] mDaysTextViewList;
    /**
     * Time labels that match mDaysTextViewList by index; each one opens a time picker for that
     * day.
     */
    TextView[] mTimerTextViewList;

    /**
     * Per-day timers taken from mHost in onCreate; the click handlers and the time picker edit
     * this array, and it is written back to mHost on collection.
     */
    private WakeTimer[] mWakeTimerArray;

    /**
     * Name of the host when it was loaded, or null for a new host. It lets a host keep its own
     * name past the duplicate check, tells save whether to update an existing entry, and lets
     * isModified compare against the stored copy.
     */
    String mOldHostRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        AdMobUtil.addBanner(this, (RelativeLayout) findViewById(R.id.banner_container),
                getString(R.string.banner_edit));

        initViews();

        // A missing or empty extra, or a name with no stored host, leaves mHost null, so a new
        // blank Host is created below.
        String hostRef = getIntent().getStringExtra("host_ref");
        if (!TextUtils.isEmpty(hostRef)) {
            mHost = PreferencesHelper.getInstance(this).getHost(hostRef);
        }

        if (mHost == null) {
            mHost = new Host();
        } else {
            mOldHostRef = mHost.getRef();
        }

        // Must run before updateViews and initClicks, because the grid's click handlers index into
        // this array.
        mWakeTimerArray = mHost.getWakeTimerArray();

        updateViews();

        initClicks();
    }

    private void initViews() {
        mEtRef = (EditText) findViewById(R.id.et_ref);
        mEtMac = (EditText) findViewById(R.id.et_mac);
        mEtIp = (EditText) findViewById(R.id.et_ip);
        mEtPort = (EditText) findViewById(R.id.et_port);
        mBtnSave = (TextView) findViewById(R.id.saveButton);
        mTimerToggleButton = (ToggleButton) findViewById(R.id.timer_toggle_button);
        mTimerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        // Hidden until updateTimerLayout sees that the host's timer is on.
        mTimerLayout.setVisibility(View.GONE);
        createTimerLayout();
        ImageView btnBack = ((ImageView) findViewById(R.id.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isModified also copies the current field values into mHost as it checks.
                if (isModified()) {
                    showSaveBeforeExitDialog();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Builds seven columns, each a 40dp day label, a 1dp divider line and a 40dp time label. All
     * columns share the same LayoutParams objects, and each column gets weight 1 with zero width
     * so the seven split the row evenly. The first and last columns use left and right background
     * drawables, and the middle five use a plain translucent colour.
     */
    private void createTimerLayout() {
        mDaysTextViewList = new TextView[7];
        mTimerTextViewList = new TextView[7];
        LinearLayout.LayoutParams llParamsWeight1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParamsWeight1.weight = 1;
        int squareSize = Util.dpToPx(this, 40);
        int lineSize = Util.dpToPx(this, 1);
        llParamsWeight1.leftMargin = lineSize;
        llParamsWeight1.rightMargin = lineSize;

        LinearLayout.LayoutParams llParamsSquare = new LinearLayout.LayoutParams(squareSize, squareSize);
        LinearLayout.LayoutParams llParamsLine = new LinearLayout.LayoutParams(squareSize, lineSize);
        llParamsLine.leftMargin = lineSize;
        llParamsLine.rightMargin = lineSize;

        for (int index = 0; index < 7; index++) {
            LinearLayout verticalUnitLayout = new LinearLayout(this);
            verticalUnitLayout.setLayoutParams(llParamsWeight1);
            verticalUnitLayout.setOrientation(LinearLayout.VERTICAL);
            verticalUnitLayout.setGravity(Gravity.CENTER);

            if (index == 0) {
                verticalUnitLayout.setBackgroundResource(R.drawable.timer_background_left);
            } else if (index == 6) {
                verticalUnitLayout.setBackgroundResource(R.drawable.timer_background_right);
            } else {
                verticalUnitLayout.setBackgroundColor(getResources().getColor(R.color.white_transparent));
            }

            final TextView day = new TextView(this);
            day.setGravity(Gravity.CENTER);
            day.setLayoutParams(llParamsSquare);
            day.setText(StringUtil.getDayOfWeek(index));
            day.setTextColor(Color.GRAY);
            // Final copy of the loop index so each click handler refers to its own day.
            final int myIndex = index;
            day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips that day's flag; the time label is enabled or disabled to match in
                    // updateTimerLayout.
                    boolean hasTimer = mWakeTimerArray[myIndex].isHasTimer();
                    mWakeTimerArray[myIndex].setHasTimer(!hasTimer);
                    updateTimerLayout();
                }
            });

            mDaysTextViewList[index] = day;
            verticalUnitLayout.addView(day);


            View line = new View(this);
            line.setLayoutParams(llParamsLine);
            line.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            verticalUnitLayout.addView(line);


            TextView time = new TextView(this);
            time.setLayoutParams(llParamsSquare);
            time.setGravity(Gravity.CENTER);
            // Placeholder only; updateTimerLayout replaces it with the host's stored time.
            time.setText("00:00");
            time.setTextColor(Color.GRAY);
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog(myIndex);
                }
            });

            mTimerTextViewList[index] = time;
            verticalUnitLayout.addView(time);

            mTimerLayout.addView(verticalUnitLayout);
        }
    }

    /**
     * Copies mHost into every input and the timer grid. save also calls it after validation so
     * defaulted values, such as a blank IP turned into the broadcast address, show before the
     * activity finishes.
     */
    public void updateViews() {
        if (mHost == null) {
            mHost = new Host();
        }

        mEtRef.setText(mHost.getRef());
        mEtMac.setText(mHost.getMac());
        mEtIp.setText(mHost.getIp());
        mEtPort.setText(Integer.toString(mHost.getPort()));
        mTimerToggleButton.setChecked(mHost.isHasTimer());
        updateTimerLayout();
    }

    /**
     * Shows the grid only while the host's master timer flag is on. It colours days with a timer
     * blue and their times white, greys out the rest, and disables grey time labels so that only
     * active days open the picker.
     */
    private void updateTimerLayout() {
        if (mHost.isHasTimer()) {
            mTimerLayout.setVisibility(View.VISIBLE);
        } else {
            mTimerLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < 7; i++) {
            WakeTimer timer = mHost.getWakeTimerArray()[i];
            mTimerTextViewList[i].setText(StringUtil.getTimeAsString(timer.getHour(), timer.getMin()));

            if (timer.isHasTimer()) {
                mDaysTextViewList[i].setTextColor(getResources().getColor(R.color.blue));
                mTimerTextViewList[i].setTextColor(Color.WHITE);
            } else {
                mDaysTextViewList[i].setTextColor(Color.GRAY);
                mTimerTextViewList[i].setTextColor(Color.GRAY);
            }

            mTimerTextViewList[i].setEnabled(timer.isHasTimer());
        }
    }

    private void initClicks() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mTimerToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides the keyboard so the grid that is about to appear is not covered.
                Util.hideSoftKeyboard(EditActivity.this);
                mHost.setHasTimer(isChecked);
                updateTimerLayout();
            }
        });
    }

    /**
     * The checks are joined with && so they stop at the first failure, which shows only one toast.
     * Timers are copied and checkTimer runs only when every check passes.
     */
    private boolean collectandCheckValues() {
        boolean inputComplete = checkRef() && checkMac() && checkIp() && checkPort();
        if (inputComplete) {
            mHost.setWakeTimerArray(mWakeTimerArray);
            checkTimer();
        }
        return inputComplete;
    }

    /**
     * Copies every field into mHost without toasts or validation, so isModified can compare
     * against the stored host. The MAC is taken as typed, even if invalid, and IP and port still
     * get their defaults.
     */
    private void collectValuesSilently() {
        mHost.setRef(mEtRef.getText().toString().trim());
        mHost.setMac(mEtMac.getText().toString().trim());
        checkIp();
        checkPort();
        mHost.setWakeTimerArray(mWakeTimerArray);
        checkTimer();
    }

    private boolean checkRef() {
        String ref = mEtRef.getText().toString().trim();
        if (TextUtils.isEmpty(ref)) {
            Toast.makeText(this, "Name is missing!", Toast.LENGTH_SHORT).show();
            return false;
        }
        List<String> refList = PreferencesHelper.getInstance(this).getRefList();
        // Rejects a name that another stored host already uses. The host's own original name is
        // allowed, so renaming "PC" to "PC" passes, while a new host (mOldHostRef null) may not
        // reuse any existing name.
        if (refList != null && refList.contains(ref) && (mOldHostRef == null || !mOldHostRef.equals(ref))) {
            Toast.makeText(this, "Name already exists", Toast.LENGTH_SHORT).show();
            return false;
        }
        mHost.setRef(ref);
        return true;
    }

    private boolean checkMac() {
        String mac = mEtMac.getText().toString().trim();
        if (MacUtil.isValidMac(mac)) {
            mHost.setMac(mac);
            return true;
        } else {
            Toast.makeText(this, "Invalid MAC", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Always returns true; an empty field becomes BROADCAST instead of failing.
     */
    private boolean checkIp() {
        String ip = mEtIp.getText().toString().trim();
        if (ip.length() == 0) {
            ip = BROADCAST; // default as broadcast
        }
        mHost.setIp(ip);
        return true;
    }

    /**
     * Always returns true. Text that won't parse, such as "abc", leaves port at 0, and both that
     * and an entered "0" become PORT (9). Other numbers, including negatives, are kept as entered.
     */
    private boolean checkPort() {
        int port = 0;
        try {
            port = Integer.parseInt(mEtPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (port == 0) {
            port = PORT; // default port
        }
        mHost.setPort(port);
        return true;
    }

    /**
     * Turns the host's master timer flag off when no day has a timer. It never turns the flag on,
     * so the toggle alone decides that.
     */
    private void checkTimer() {
        boolean hasTimer = false;
        WakeTimer[] wakeTimerArray = mHost.getWakeTimerArray();
        for (WakeTimer timer : wakeTimerArray) {
            if (timer.isHasTimer()) {
                hasTimer = true;
                break;
            }
        }
        if (!hasTimer)
            mHost.setHasTimer(false);
    }

    private void save() {
        if (collectandCheckValues()) {
            updateViews();

            // Only for an existing host: HostManager gets the stored copy (looked up by the
            // original name) and the edited host, so renames and timer changes can be handled
            // before the new state is saved.
            if (mOldHostRef != null) {
                HostManager.updateHost(this,
                        PreferencesHelper.getInstance(this).getHost(mOldHostRef), mHost);
            }
            HostManager.saveHost(this, mHost);

            finish();
        }
    }

    private void showTimePickerDialog(final int dayOfWeek) {
        // The picker opens at the current clock time, not at the day's stored time.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(EditActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mWakeTimerArray[dayOfWeek].setHour(hourOfDay);
                mWakeTimerArray[dayOfWeek].setMin(minute);
                updateTimerLayout();
            }
        }, hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Always false for a new host (mOldHostRef null), so backing out of a new entry never prompts.
     * For an existing host it writes the current inputs into mHost and compares that with the
     * stored copy using Host.equals.
     */
    private boolean isModified() {
        if (mOldHostRef != null) {
            Host oldHost = PreferencesHelper.getInstance(this).getHost(mOldHostRef);
            collectValuesSilently();
            if (!oldHost.equals(mHost)) {
                return true;
            }
        }
        return false;
    }

    private void showSaveBeforeExitDialog() {
        SimpleDialog.create("Would you like to SAVE before exit?", "Cancel", "Save", new SimpleDialog.Listener() {
            @Override
            public void onLeftButtonClicked() {
                // The left "Cancel" button discards the edits and closes; the right button runs
                // save, which closes only if validation passes.
                finish();
            }

            @Override
            public void onRightButtonClicked() {
                save();
            }
        }).show(this);
    }

    @Override
    public void onBackPressed() {
        if (isModified()) {
            showSaveBeforeExitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
