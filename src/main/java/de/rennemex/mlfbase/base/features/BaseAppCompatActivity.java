package de.rennemex.mlfbase.base.features;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.rennemex.mlfbase.bus.BusProvider;

/**
 * Registers the screen on the bus while it exists, so its @Subscribe methods receive.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
