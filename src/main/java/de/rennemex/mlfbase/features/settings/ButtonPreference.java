/*
 * A preference row drawn from the preference_button layout; its button shows the preference title
 * and runs the listener given at construction. The button reference is set only once the row has
 * been bound, so getButton returns null before that.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.rennemex.mlfbase.R;

/**
 * A preference that shows a button with its title.
 */
public class ButtonPreference extends Preference {
    private final View.OnClickListener listener;
    private Button button;

    public ButtonPreference(Context context, String key, String title, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        setKey(key);
        setTitle(title);
        setLayoutResource(R.layout.preference_button);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // When the row is bound again, the newly bound button replaces the stored reference.
        button = (Button) holder.findViewById(R.id.preference_button);
        button.setText(getTitle());
        button.setOnClickListener(listener);
    }

    public Button getButton() {
        return button;
    }
}
