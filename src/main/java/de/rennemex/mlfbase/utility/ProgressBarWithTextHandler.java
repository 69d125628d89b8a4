/*
 * Builds a non-cancelable dialog with a spinner beside a text; show and hide open and dismiss it.
 */
package de.rennemex.mlfbase.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog that shows a spinner and a text while a task runs.
 */
public class ProgressBarWithTextHandler {
    private final AlertDialog dialog;

    public ProgressBarWithTextHandler(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        // Not cancelable, so back presses and outside taps leave it open until hide is called.
        dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
