/*
 * Shows one host's name, MAC, IP and port, with edit, delete and share rows, in a titleless,
 * full-width dialog. The host and the ButtonListener are kept only in fields, set by getInstance
 * before the dialog is shown. Each row forwards its tap to the listener when there is one and then
 * dismisses, so every action closes the dialog.
 */
package hu.dalnelio.development.wakeonlandemo.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.model.Host;

public class HostDialog extends DialogFragment {

    /**
     * When this is null, the four text views keep whatever text the layout gives them.
     */
    private Host mHost;
    /**
     * May be null; the rows then only dismiss the dialog.
     */
    private ButtonListener mButtonListener;

    public static HostDialog getInstance(Host host, ButtonListener buttonListener) {
        HostDialog dialog = new HostDialog();
        dialog.setHost(host);
        dialog.setButtonListener(buttonListener);
        return dialog;
    }

    public void setHost(Host host) {
        mHost = host;
    }

    public void setButtonListener(ButtonListener listener) {
        mButtonListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_host, viewGroup, false);

        TextView textName = (TextView) view.findViewById(R.id.name);
        TextView textMac = (TextView) view.findViewById(R.id.mac);
        TextView textIp = (TextView) view.findViewById(R.id.ip);
        TextView textPort = (TextView) view.findViewById(R.id.port);

        if (mHost != null) {
            textName.setText(mHost.getRef());
            textMac.setText(mHost.getMac());
            textIp.setText(mHost.getIp());
            // The port is appended rather than set, which keeps the layout's label: label text L
            // becomes "L 9" for port 9.
            textPort.append(" " + mHost.getPort());
        }

        LinearLayout edit = (LinearLayout) view.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears of the action before dismiss starts tearing the dialog down.
                if (mButtonListener != null) {
                    mButtonListener.onEdit();
                }
                dismiss();
            }
        });

        LinearLayout delete = (LinearLayout) view.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete gets no confirmation here; the listener decides what happens.
                if (mButtonListener != null) {
                    mButtonListener.onDelete();
                }
                dismiss();
            }
        });

        LinearLayout share = (LinearLayout) view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mButtonListener != null) {
                    // Share follows the same pattern: callback first, then dismiss.
                    mButtonListener.onShare();
                }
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
            // Full width, content height, transparent background, the same window setup as the
            // other dialogs.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows with a null tag, so the dialog cannot later be found by tag.
     */
    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), null);
    }

    /**
     * No method receives the host, so the caller must remember which host it opened the dialog
     * for.
     */
    public interface ButtonListener {
        void onEdit();
        void onDelete();
        void onShare();
    }
}
