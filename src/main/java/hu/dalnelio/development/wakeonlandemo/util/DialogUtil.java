/*
 * Shows and dismisses dialogs. Null arguments are tolerated, and so are the exceptions Android
 * throws once the owning activity has saved its state or lost its window.
 */
package hu.dalnelio.development.wakeonlandemo.util;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Helper class to handle dialogs
 */
public class DialogUtil {

    /**
     * Dismiss a DialogFragment
     *
     * @param dialog DialogFragment
     */
    public static void dismiss(DialogFragment dialog) {
        // A null dialog is ignored, so callers can dismiss one that was never created.
        if (dialog != null) {
            try {
                // An IllegalStateException comes when the dismiss runs after the host activity has
                // saved its state; it is only printed.
                dialog.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismiss a ProgressDialog
     *
     * @param progressDialog ProgressDialog
     */
    public static void dismiss(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            try {
                // An IllegalArgumentException here usually means the dialog's window is no longer
                // attached; it is printed and ignored.
                progressDialog.dismiss();
            } catch (IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show a DialogFragment
     *
     * @param dialog   DialogFragment
     * @param activity AppCompatActivity
     */
    public static void show(DialogFragment dialog, AppCompatActivity activity) {
        if (dialog != null && activity != null) {
            try {
                // A BadTokenException comes when the activity window is no longer valid. Like the
                // other failures, it is printed and the dialog is simply not shown.
                dialog.show(activity.getSupportFragmentManager(), "");
            } catch (IllegalStateException | WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show a ProgressDialog
     *
     * @param progressDialog ProgressDialog
     */
    public static void show(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            try {
                progressDialog.show();
            } catch (IllegalStateException | WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }
}
