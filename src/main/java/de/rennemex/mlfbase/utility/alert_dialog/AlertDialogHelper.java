/*
 * Builds and shows a yes/no alert dialog and reports the pressed button to an optional listener.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class AlertDialogHelper {

    public interface DialogResultListener {
        void onResult(DialogResult result);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positiveText, String negativeText) {
        // The short form is cancelable and has no listener, so button presses only close it.
        return showDialog(context, true, null, title, message, positiveText, negativeText);
    }

    /**
     * Empty button texts leave that button out; the listener, if any, gets YES or NO.
     */
    public static AlertDialog showDialog(Context context, boolean cancelable, final DialogResultListener listener, String title,
                                         String message, String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setMessage(message);
        // An empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            // Either button also closes the dialog; cancelling by back press or outside tap
            // reaches no listener, since no cancel listener is set.
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (listener != null) {
                    listener.onResult(DialogResult.YES);
                }
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                if (listener != null) {
                    listener.onResult(DialogResult.NO);
                }
            });
        }
        // show() creates the dialog, shows it and returns it, so callers can dismiss it later.
        return builder.show();
    }
}
