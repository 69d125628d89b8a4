/*
 * Builds a PIN screen in code with a numeric password field and an OK button labelled from the app
 * config. The entered text must match the Settings config's PIN exactly. A match starts
 * SettingsActivity with advancedsettings set to true and finishes this screen. Any other input
 * puts the wrong-PIN error on the field.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;

/**
 * Asks for the Settings module's PIN; the right one opens the advanced settings.
 */
public class PinActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pin_title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText pin = new EditText(this);
        // Accepts digits only and shows them masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(pin);
        Button ok = new Button(this);
        ok.setText(new AppConfig().getOkButtonText());
        ok.setOnClickListener(v -> {
            // The PIN is read from the config on each press, and a null PIN matches no input.
            if (pin.getText().toString().equals(BaseConfig.createSettingsConfig().getPin())) {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("advancedsettings", true);
                startActivity(intent);
                finish();
            } else {
                pin.setError(getString(R.string.pin_wrong));
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
