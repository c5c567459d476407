/*
 * Shows a message with two buttons and reports which one was pressed. create fills the fields and
 * show(AppCompatActivity) records the activity. Each button calls its Listener method and then
 * dismisses. When the dialog is cancelled or destroyed, finishActivity closes the recorded
 * activity if it is a WakeActivity, so for that screen the dialog's end also ends the activity.
 */
package hu.dalnelio.development.wakeonlandemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.WakeActivity;

public class SimpleDialog extends DialogFragment {

    private String mMessage;
    private String mLeftButtonText;
    private String mRightButtonText;
    private Listener mListener;
    /**
     * Set only by show(AppCompatActivity); showing through the inherited show(FragmentManager,
     * String) leaves it null, and no activity is then finished.
     */
    private Activity mActivity;

    /**
     * The listener is required: both button handlers call it without a null check. It is kept only
     * in a field, so the system cannot recreate it.
     */
    public static SimpleDialog create(String message, String leftButton, String rightButton, Listener listener) {

        SimpleDialog simpleDialog = new SimpleDialog();
        simpleDialog.mMessage = message;
        simpleDialog.mLeftButtonText = leftButton;
        simpleDialog.mRightButtonText = rightButton;
        simpleDialog.mListener = listener;

        return simpleDialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Recreated after a rotation, the dialog no longer has its caller's listener, so it
        // closes, and the caller's screen asks again.
        if (mListener == null) {
            dismissAllowingStateLoss();
        }
        View view = layoutInflater.inflate(R.layout.dialog_layout, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText(mMessage);

        // button_1 carries the left text and button_2 the right, matching onLeftButtonClicked and
        // onRightButtonClicked.
        TextView button1 = (TextView) view.findViewById(R.id.button_1);
        button1.setText(mLeftButtonText);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, while the dialog is still attached.
                mListener.onLeftButtonClicked();
                dismiss();
            }
        });

        TextView button2 = (TextView) view.findViewById(R.id.button_2);
        button2.setText(mRightButtonText);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onRightButtonClicked();
                dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), null);
        // The activity is recorded after show is called; the show transaction runs later, so the
        // field is already set when the lifecycle callbacks arrive.
        mActivity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy follows any dismissal, so pressing either button also finishes a WakeActivity,
        // not only a cancel.
        finishActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel finishes the activity at once; onDestroy then calls finishActivity again for
        // the same activity.
        finishActivity();
    }

    private void finishActivity() {
        // Only a WakeActivity is finished; any other activity stays open after the dialog closes.
        if (mActivity != null && mActivity instanceof WakeActivity) {
            mActivity.finish();
        }
    }

    public interface Listener {
        void onLeftButtonClicked();
        void onRightButtonClicked();
    }
}
