/*
 * Screen that lists the downloadable filter groups and runs the download of one group. onCreate
 * builds a FilterShopModel from JSON and hands it to FilterShopAdapter. A tap on an item goes
 * through a storage check, a network check and, on a mobile-only connection, a confirm dialog
 * before startGroupDownload asks DownloadUtil to fetch and unzip the group's zip. On success the
 * listener switches to the UI thread, updates the adapter and stores a per-group flag in the
 * default preferences. One broadcast receiver handles connectivity changes and two custom actions,
 * and choosing a filter returns it to the caller as the activity result.
 */
package com.prinono.studio.main.FilterShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.net.DownloadUtil;
import com.base.common.net.NetworkUtil;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.JudgePackNameUtils;
import com.base.common.utils.LogUtil;
import com.base.common.utils.StorageUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.FilterShop.adapter.FilterShopAdapter;

import java.io.File;
import java.util.ArrayList;

public class FilterShopActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "FilterShopActivity";
    /**
     * Static flag shared across instances; cleared on back press and in onDestroy.
     */
    public static boolean active = false;
    private RecyclerView filterGroupList;
    private FilterShopAdapter filterShopAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * A single toast is reused so repeated messages replace its text instead of stacking.
     */
    private Toast toast = null;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_filter_shop);

        // initContent registers networkReceiver for connectivity changes, and the lines below
        // register the same receiver again for the two custom actions.
        initContent();

        IntentFilter filter = new IntentFilter();
        filter.addAction("show_filter_rewarded_video_ad");
        filter.addAction("finish_filtershop_activity");
        registerReceiver(networkReceiver, filter);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);
    }

    private void initContent() {
        registerNetworkReceiver();

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        // A null model means the data could not be parsed, so the list is never set up and
        // filterShopAdapter stays null, which every later adapter call in this class checks for.
        JsonFilterShopDataBuilder builder = new JsonFilterShopDataBuilder();
        FilterShopModel filterShopModel = builder.createFilterShopModel(getApplicationContext());
        LogUtil.debug(TAG, "filterShopModel = null? " + (filterShopModel == null));
        if(filterShopModel != null){
            LogUtil.debug(TAG, "filterShopModel: " + filterShopModel.toString());
            setupRecyclerView(filterShopModel);
        } else {
            // Any exception from showing the toast is ignored so the screen still opens.
            try {
                ToastCompat.makeText(this, "parse data error!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Uses a vertical LinearLayoutManager; the scroll listener is only added when the package
     * check returns false.
     */
    private void setupRecyclerView(FilterShopModel filterShopModel) {
        filterGroupList = (RecyclerView)findViewById(R.id.filter_group_lists);

        // The adapter reports taps through itemClickListener, which drives the download flow.
        filterShopAdapter = new FilterShopAdapter(this, filterShopModel);
        filterShopAdapter.setOnItemClickListener(itemClickListener);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        filterGroupList.setLayoutManager(layoutManager);
        filterGroupList.setAdapter(filterShopAdapter);

        if (!JudgePackNameUtils.isCameraX(getPackageName())) {
            filterGroupList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                }
            });
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Created in the field initializer, so it exists before onCreate registers it. It dispatches
     * by action: connectivity changes, the rewarded-ad action and the finish action.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                // With no network, running download animations are cleared and a toast is shown;
                // when a network is available again, download animation is re-enabled.
                if (NetworkUtil.isNoNetwork(getApplicationContext())) {
                    if(filterShopAdapter != null){
                        LogUtil.debug(TAG, "网络不可用了  停止所有正在下载滤镜的动画");
                        filterShopAdapter.clearDownloadingState();
                    }
                    try {
                        if (toast == null) {
                            toast = ToastCompat.makeText(FilterShopActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(R.string.network_unavailable);
                        }
                        toast.show();
                    } catch (Exception ignore) {
                    }
                } else {

                    if(filterShopAdapter != null){
                        filterShopAdapter.enableDownloadAnimation();
                    }
                }
            }

            if(intent.getAction().equals("show_filter_rewarded_video_ad")){
                boolean isActive = active;
            }

            // Any sender of this action closes the shop.
            if(intent.getAction().equals("finish_filtershop_activity")){
                finish();
            }

        }
    };

    /**
     * Receives one group's download callbacks; a new instance is created for each download, so
     * startTime and endTime belong to that download alone.
     */
    private class OnDownloadsListener implements DownloadUtil.OnDownloadsListener{
        long startTime;
        long endTime;

        @Override
        public void onDownloadStart() {
            if(timingEnabled)
                startTime = System.currentTimeMillis();
        }

        /**
         * Work is posted with runOnUiThread because onGroupDownloaded updates the adapter and the
         * toast, which must run on the UI thread.
         */
        @Override
        public void onDownloadSuccess(final String className, final String localDirectory) {
            if(timingEnabled)
                endTime = System.currentTimeMillis();

            LogUtil.debug(TAG, "flag: " + localDirectory + " 全部下载完成！");
            FilterShopActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onGroupDownloaded(className, localDirectory);

                    // Example: start 1000 and end 4500 log a time of 3500 ms.
                    if(timingEnabled){
                        Log.d(TAG, "run: start: "+startTime);
                        Log.d(TAG, "run: end: "+endTime);
                        Log.d(TAG, "run: time: "+(endTime - startTime));
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed() {

        }
    }

    /**
     * When true, each download's start and end times are recorded and their difference is logged
     * on success.
     */
    boolean timingEnabled = true;

    private FilterShopAdapter.onItemClickListener itemClickListener = new FilterShopAdapter.onItemClickListener() {
        // Checks run in order and each failure stops the request: free internal storage first,
        // then network, then the mobile-data confirmation inside confirmMobileDataDownload.
        @Override
        public void onDownloadRequested(RecyclingTransitionView rtv, FilterGroupInfo filterGroupInfo) {

            String sizeStr = filterGroupInfo.size;

            boolean inStorageEnough = true;     //内部存储是否充足

            long availableBytes = 0;
            {
                availableBytes = StorageUtils.getDataAvailableBytes();
                String size = Formatter.formatFileSize(FilterShopActivity.this.getApplicationContext(), availableBytes);
                LogUtil.debug(TAG, "内部存储可用空间大小为：" + " " + availableBytes);
                LogUtil.debug(TAG, "格式化后的可用空间大小为：" + " " + size);

                // The size must start with a number before "M"; for "12.5M" the split gives
                // "12.5", and the check below compares the free bytes with 12.5 × 1024 × 1024 =
                // 13107200. A null or non-numeric size throws.
                String[] dataSplit = sizeStr.split("M");
                float mb = Float.parseFloat(dataSplit[0]);
                LogUtil.debug(TAG, "待下载的滤镜组大小：" +" " + mb + "M");

                if(availableBytes < mb * 1024f * 1024f){
                    inStorageEnough = false;
                    LogUtil.debug(TAG, "内部可用存储空间不足");
                    showNotEnoughStorageDialog();
                }
            }

            if(!inStorageEnough) return;

            boolean isNetworkAvailable = true;  //网络是否可用
            // This runs after the storage check, so a full device shows the storage dialog even
            // when offline.
            if(NetworkUtil.isNoNetwork(FilterShopActivity.this.getApplicationContext())){
                isNetworkAvailable = false;
                showNetworkUnavailableDialog();
            }

            if(!isNetworkAvailable) return;

            confirmMobileDataDownload(rtv, filterGroupInfo);
        }

        // Returns the chosen filter to the caller under the "apply_filter" extra with result code
        // 1, then closes.
        @Override
        public void onFilterSelected(String selection) {
            Intent intent = new Intent();
            intent.putExtra("apply_filter", selection);
            setResult(1, intent);
            finish();
        }
    };

    /**
     * Dialogs are only shown while the window has focus; otherwise the request ends with no
     * message.
     */
    private void showNotEnoughStorageDialog() {
        if (hasWindowFocus()) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(FilterShopActivity.this,
                    R.style.AlertDialogTheme);
            // setCancelable(false) means only the two buttons can close the dialog.
            builder.setMessage(R.string.have_not_enough_storage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.clean,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // The positive button opens the system internal storage
                                    // settings.
                                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                    startActivity(intent);
                                    dialog.cancel();
                                }
                            }).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * On a mobile-only connection the download waits for the user's yes; any other connected state
     * downloads at once. Both paths set downloadConfirmed before starting.
     */
    private void confirmMobileDataDownload(final RecyclingTransitionView rtv, final FilterGroupInfo filterGroupInfo){
        boolean isOnlyMobileNetwork = NetworkUtil.isMobileOnly(getApplicationContext());
        LogUtil.debug(TAG, "isOnlyMobileNetwork: " + isOnlyMobileNetwork);

        if(isOnlyMobileNetwork){
            // Without window focus no dialog appears and nothing is downloaded.
            if(hasWindowFocus()){
                AlertDialog.Builder builder = new AlertDialog.Builder(FilterShopActivity.this, R.style.AlertDialogTheme);
                builder.setMessage(R.string.download_by_data)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                filterGroupInfo.downloadConfirmed = true;
                                startGroupDownload(filterGroupInfo);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
        } else {
            /**
             * 非省流量模式下直接下载
             */
            filterGroupInfo.downloadConfirmed = true;
            startGroupDownload(filterGroupInfo);
        }
    }

    /**
     * Stops the adapter's download animation before telling the user, even when no dialog can be
     * shown.
     */
    private void showNetworkUnavailableDialog() {
        if(filterShopAdapter != null){
            filterShopAdapter.disableDownloadAnimation();
        }

        if(hasWindowFocus()){
            AlertDialog.Builder builder = new AlertDialog.Builder(FilterShopActivity.this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.network_unavailable).setCancelable(false).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The positive button opens the system Wi-Fi settings.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    dialog.cancel();
                }
            }).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 下载单个滤镜组
     * @param filterGroupInfo 滤镜组信息
     */
    private void startGroupDownload(FilterGroupInfo filterGroupInfo){

        // The per-file URL list is only checked here: an unknown localDirectory makes it null and
        // the method throws before any folder is made or any download starts.
        String filterClass = filterGroupInfo.filterClass;
        String filterGroupSubclass = filterGroupInfo.filterGroupSubclass;
        String localDirectory = filterGroupInfo.localDirectory;
        String zipUrl = filterGroupInfo.url;

        ArrayList<String> filterGroupUrl = FilterShop.getFilterGroupUrls(filterGroupInfo);
        if(filterGroupUrl == null || filterGroupUrl.size() == 0){
            throw new RuntimeException("filterGroupUrl = null || filterGroupUrl.size() == 0  !!!");
        }

        // Saves under the app's private files directory, for example <files>/filter/foodie_a, the
        // same place getLutFilePaths and getThumbFilePaths point to when given the same root.
        String saveDir = FilterShop.getFilterGroupSaveDirectory(getFilesDir().getAbsolutePath(), localDirectory);
        LogUtil.debug(TAG, "saveDir: " + saveDir);


        // 若目录不存在，则创建
        File rootFile = new File(saveDir);
        // mkdirs also creates the "filter" parent when it is missing.
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        // The zip URL comes from FilterGroupInfo.url, and the label passed along joins class and
        // subclass as "class - subclass".
        DownloadUtil.getInstance(getApplicationContext()).downloadAndUnzip(zipUrl, saveDir,
                new OnDownloadsListener(), filterClass + " - " + filterGroupSubclass, localDirectory);
    }

    /**
     * Runs on the UI thread for each completed group: shows a toast with the received class name,
     * tells the adapter which directory finished, then records it.
     */
    private void onGroupDownloaded(String className, String localDirectory){
        try {
            if (toast == null) {
                toast = ToastCompat.makeText(FilterShopActivity.this, className + " finished ！", Toast.LENGTH_SHORT);
            } else {
                toast.setText(className + " finished !");
            }
            toast.show();
        } catch (Exception ignore) {
        }

        if(filterShopAdapter != null){
            filterShopAdapter.onDownloadFinished(localDirectory);
        }

        LogUtil.debug(TAG, "设置本地标记： flag - " + localDirectory);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        // The key is the group's directory name and the value is 1; apply writes asynchronously,
        // so the flag is in memory at once and reaches disk later.
        editor.putInt(localDirectory, 1).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // One unregister call removes the receiver for every filter it was registered with.
        unregisterReceiver(networkReceiver);

        active = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        // Resets the "main_filter_more" preference to false whenever the screen is destroyed.
        editor.putBoolean("main_filter_more", false).apply();
    }


    @Override
    public void onClick(View v) {
        if (v == backButton) {
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; overridePendingTransition after
        // finish applies the exit animation with no enter animation.
        super.onBackPressed();
        active = false;
        finish();
        this.overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FilterShopActivity");
        MobclickAgent.onResume(this);

        // Rebinds every row each time the screen resumes, for example after returning from the
        // storage or Wi-Fi settings.
        if(filterShopAdapter != null){
            filterShopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page end and pause pair with the start and resume calls in onResume.
        MobclickAgent.onPageEnd("FilterShopActivity");
        MobclickAgent.onPause(this);
    }
}
