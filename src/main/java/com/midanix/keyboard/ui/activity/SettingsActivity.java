package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.midanix.keyboard.ui.fragment.AboutFragment;
import com.midanix.keyboard.ui.fragment.GeneralFragment;
import com.midanix.keyboard.ui.fragment.TextCorrectFragment;
import com.midanix.keyboard.util.Constants;

import girly.keyboard.by.ticktock.R;

/**
 * Shows the settings screen named by the {@link Settings} value it is started with (see
 * Utils.startSettingsActivity), under the title it is given.
 */
public class SettingsActivity extends AppCompatActivity {

    public enum Settings {
        UNKNOWN, SOUND_VIBRATION, LANGUAGE, PREFERENCE, FEEDBACK, ABOUT
    }

    private Settings mSettings = Settings.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        show(intent);
    }

    /** Shows the intent's screen, keeping the one shown when it is the same (e.g. feedback). */
    private void show(Intent intent) {
        Settings settings = Settings.valueOf(intent.getStringExtra(Constants.KEY_SETTINGS_ITEM));
        getSupportActionBar().setTitle(intent.getStringExtra(Constants.KEY_SETTINGS_TITLE));
        if (settings == mSettings) return;
        mSettings = settings;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        for (Fragment fragment : fragmentsFor(settings)) {
            transaction.add(R.id.settings_container, fragment);
        }
        transaction.commit();
    }

    private Fragment[] fragmentsFor(Settings settings) {
        switch (settings) {
            // SoundVibrationFragment, LanguageFragment and FeedBackFragment join here once they
            // compile (issue 7).
            case PREFERENCE:
                return new Fragment[]{new GeneralFragment(), new TextCorrectFragment()};
            case ABOUT:
                return new Fragment[]{new AboutFragment()};
            default:
                return new Fragment[0];
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
