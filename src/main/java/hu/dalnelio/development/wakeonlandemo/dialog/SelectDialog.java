/*
 * Shows a full-screen list of the hosts held by PreferencesHelper and reports the user's choice.
 * onCreateView reads the host list once and hands it to a SelectAdapter, whose click callback
 * passes the tapped host to onHostSelected and then dismisses. A back press or an outside touch
 * instead reaches onCancel, which tells the listener. The listener lives only in a field, so it
 * must be set before the dialog is shown.
 */
package hu.dalnelio.development.wakeonlandemo.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.adapter.SelectAdapter;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

/**
 * Lists the stored hosts and hands the tapped one to the listener before dismissing. mSelectedHost
 * and mWidgetId are never read.
 */
public class SelectDialog extends DialogFragment {

    private SelectAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Host mSelectedHost;
    private int mWidgetId;
    /**
     * Package-private, and may be null; both callbacks check it before use.
     */
    SelectListener mSelectListener;

    public static SelectDialog getInstance(SelectListener listener) {
        SelectDialog dialog = new SelectDialog();
        dialog.setSelectListener(listener);
        return dialog;
    }

    /**
     * Returns this so the call can be chained.
     */
    public SelectDialog setSelectListener(SelectListener selectListener) {
        mSelectListener = selectListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_select_host, viewGroup, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_hosts);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list is read once, when the view is created, so hosts stored while the dialog is
        // open do not appear in it.
        mAdapter = new SelectAdapter(getActivity(), PreferencesHelper.getInstance(getActivity()).getHostList(), new SelectAdapter.ClickListener() {
            @Override
            public void onSelected(Host host) {
                mSelectedHost = host;
                if (mSelectListener != null) {
                    mSelectListener.onHostSelected(host);
                }
                // dismiss does not trigger onCancel, so a tap produces only onHostSelected and
                // never both callbacks.
                dismiss();
            }
        });

        mRecyclerView.setAdapter(mAdapter);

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
            // Unlike the other dialogs, height is MATCH_PARENT, so the list window fills the
            // screen.
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The framework's cancel handling runs before the listener is told.
        super.onCancel(dialog);
        if (mSelectListener != null) {
            mSelectListener.onCancel();
        }
    }

    /**
     * The caller gets exactly one of these callbacks: onHostSelected after a tap, or onCancel
     * after a cancel.
     */
    public interface SelectListener {
        void onHostSelected(Host host);
        void onCancel();
    }
}
