/*
 * Hosts the camera preference screen: a preference fragment is added to the prefs container 200 ms
 * after creation, carrying the camera-facing and collage flags copied from the launching intent.
 * The toolbar back button and the system back key share one rule: with a single back-stack entry
 * the activity finishes with an exit animation, otherwise the top entry is popped and the title
 * reset. Chosen storage paths are written to the default shared preferences. Umeng page tracking
 * is started in onResume and ended in onPause.
 */
package com.prinono.studio.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.util.StorageUtils;

public class SettingsActivity extends AppCompatActivity {

    private TextView titleView;
    private ImageButton backButton;
    private StorageUtils storageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        storageUtils = new StorageUtils(this);

        Intent intent = getIntent();
        // Both flags default to false when the launching intent lacks them, and are forwarded to
        // the fragment through its arguments.
        Boolean isCameraFacingFront = intent.getBooleanExtra("isCameraFacingFront", false);
        Boolean isCollageMode = intent.getBooleanExtra("isCollageMode", false);
        final Bundle args = new Bundle();
        args.putBoolean("isCameraFacingFront", isCameraFacingFront);
        args.putBoolean("isCollageMode", isCollageMode);

        // The fragment is added from a delayed post rather than directly; commitAllowingStateLoss
        // avoids the commit failing if state was already saved, and any IllegalStateException is
        // swallowed so the screen stays up without the fragment.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MyPreferenceFragment myPreferenceFragment = new MyPreferenceFragment();
                    myPreferenceFragment.setArguments(args);
                    // Because the root fragment is itself put on the back stack, one entry means
                    // the root screen is showing, which the back handlers rely on.
                    getFragmentManager().beginTransaction().add(R.id.prefs_container, myPreferenceFragment, "PREFERENCE_FRAGMENT").addToBackStack(null).commitAllowingStateLoss();
                } catch (IllegalStateException e) {

                }
            }
        }, 200);

        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Count 1 is the root screen, so leaving closes the activity; any higher count
                // pops one entry and restores the settings title.
                if (getFragmentManager().getBackStackEntryCount() == 1) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    getFragmentManager().popBackStack();
                    titleView.setText(getResources().getString(R.string.camera_settings));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        } else {
            getFragmentManager().popBackStack();
            titleView.setText(getResources().getString(R.string.camera_settings));
        }
    }

    /**
     * A null path is ignored, and the preference is written only when it differs from the current
     * save location; apply stores it asynchronously.
     */
    public void saveStoragePath(String filePath) {
        if (filePath != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!storageUtils.getSaveLocation().equals(filePath)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PreferenceKeys.saveLocationKey(), filePath);
                editor.apply();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // 800 ms after focus is gained the window background is removed, so only the layout
            // draws behind the content.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().setBackgroundDrawable(null);
                }
            }, 800);
        }
    }

}
