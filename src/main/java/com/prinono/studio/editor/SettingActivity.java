/*
 * Shows the settings screen full screen with no title bar and sends taps on its back, version and
 * rate rows through one click handler. A static counter, shared by every instance in the process,
 * schedules the rating dialog on the main looper once enough screens have been opened. The rate
 * row calls the same dialog method. The back row, back button and hardware back key all finish
 * with the same exit animation. Page and session timing go to the Umeng analytics agent, paired
 * across onResume and onPause.
 */
package com.prinono.studio.editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.base.common.utils.DialogUtils;

import java.io.File;

public class SettingActivity extends AppCompatActivity implements
        View.OnClickListener {

    private RelativeLayout backUpLayout;
    private LinearLayout versionLayout;
    private LinearLayout rateLayout;
    private ImageButton backButton;
    private TextView versionCodeText;
    private boolean goToRate;

    private int designSize;
    private String filePath = "/storage/emulated/0/postermakerui.txt";
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the count spans every opening of this screen while the process lives, not a
     * single instance. It is reset to 0 after each prompt, so the dialog fires on openings 10, 20,
     * 30 and so on.
     */
    private static int launchCount;
    private Dialog dialog;
    private WebView privacyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every tenth opening prompts for a rating.
        launchCount++;
        if(launchCount == 10){
            // Posted 300 ms later to the main looper that is running this onCreate, so the dialog
            // can only appear after the layout below has been set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            },300);
            launchCount = 0;
        }
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);

        Intent intent = getIntent();
        // Missing extras fall back to false and 0.
        goToRate = intent.getBooleanExtra("isGoToRate", false);
        designSize = intent.getIntExtra("mDeignSize", 0);

        initViews();
        setListeners();
        File file = new File(filePath);
        if(file.exists()){
        }

        getWindow().setBackgroundDrawable(null);
    }

    private void initViews() {
        backUpLayout = (RelativeLayout) findViewById(R.id.back_up);
        backButton = (ImageButton) findViewById(R.id.back);
        rateLayout = (LinearLayout) findViewById(R.id.rate);
        versionLayout = (LinearLayout) findViewById(R.id.version);
        versionCodeText = (TextView) findViewById(R.id.version_code);
        try {
            // The label is built from fixed values and always reads "Version : v1.0 (1)". It does
            // not read the package's version info.
            versionCodeText.setText("Version : v1" + "." + 0 + " ("
                    + 1 + ")");
        } catch (Exception e) {
        }
    }

    private void setListeners() {
        backUpLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id. back_up and back do the same thing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_up:
                finish();
                // overridePendingTransition comes right after finish() so it applies to this exit:
                // no enter animation, activity_out as the exit.
                overridePendingTransition(0, R.anim.activity_out);
                break;
            case R.id.version:
                // Opens the store page for this app's own package name.
                DialogUtils.openAppStore(SettingActivity.this,getPackageName());
                break;
            case R.id.rate:
                // Logs the "set_click_rate" event first, then shows the same rating dialog the
                // launch counter uses.
                MobclickAgent.onEvent(SettingActivity.this,"set_click_rate");
                showDialog();
                break;
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
        }
    }

  private  void showPrivacyPolicy(){
        if(privacyView != null){
            privacyView.loadUrl("file:///android_asset/privacy.html");
            privacyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true for back so the default back handling does not finish the activity a second
     * time. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart names this page and onResume starts the session timing. onPause closes both,
        // in the same order.
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * The single entry point used by both the delayed launch prompt and the rate row.
     */
    private void showDialog(){
        DialogUtils.showRateDialog(SettingActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
