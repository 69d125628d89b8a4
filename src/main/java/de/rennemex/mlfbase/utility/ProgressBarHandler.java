/*
 * Adds a large indeterminate spinner, centred and hidden, on top of the activity's content view,
 * and toggles its visibility.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress spinner laid over the activity's content.
 */
public class ProgressBarHandler {
    private final ProgressBar progressBar;

    public ProgressBarHandler(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // Added as the last child of android.R.id.content, a FrameLayout, so it is drawn above the
        // existing layout and centred by the gravity.
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        progressBar.setVisibility(View.GONE);
    }
}
