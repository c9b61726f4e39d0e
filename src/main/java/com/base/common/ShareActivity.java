/*
 * Shows the saved result after editing, with buttons to open it full screen, share it to a few
 * social apps or the system chooser, or open store pages for sibling camera apps. onCreate picks a
 * layout by screen density, then initViews and loadImage run on the main thread. After that, a
 * background scan of installed apps sets the volatile flags that the share buttons read. All click
 * handlers share one lastClickTime, so a tap within one second of the last accepted tap is
 * ignored. The output path comes from an intent extra, or else from a saved preference.
 */
package com.base.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.UI.RateStar.RateStarConfigs;
import com.base.common.UI.RateStar.RateStarViewHelper;
import com.base.common.imageanim.PicViewActivity;
import com.base.common.toast.ToastCompat;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.DialogUtils;
import com.base.common.utils.JudgePackNameUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Random;

public class ShareActivity extends Activity implements View.OnClickListener {

	private String outputPath;
	private boolean enterFromCamera;
	private ImageView backButton;
	private ImageView homeButton;
	private ImageView profileImage;
	private LinearLayout instagramButton;
	private LinearLayout twitterButton;
	private LinearLayout whatsappButton;
	private LinearLayout facebookButton;
	private LinearLayout moreShareButton;
	private LinearLayout cameraXButton;
	private LinearLayout s9CameraButton;
	private LinearLayout mixCameraButton;
	private LinearLayout adLayout;
	private FrameLayout adLayoutFrame;
	private FrameLayout primeLayout;
	private View adDivider;
	private long lastClickTime;


	/**
	 * The background scan writes these and the main thread reads them on share clicks; volatile
	 * makes the scan's writes visible there. They stay false until the scan finishes, so an early
	 * tap shows the not-installed toast even when the app is present.
	 */
	private volatile boolean facebookInstalled;
	private volatile boolean instagramInstalled;
	private volatile boolean twitterInstalled;
	private volatile boolean whatsappInstalled;

	private Bitmap bitmap;

	private Random random = new Random();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DENSITY_HIGH is 240 dpi; screens at or below it get the low layout, and denser screens
		// get the regular one.
		if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH){
			setContentView(R.layout.activity_share_low);
		}else{
			setContentView(R.layout.activity_share);
		}
		// initViews must come first, because loadImage reads the outputPath it sets and adds
		// listeners to the views it looks up.
		initViews();
		loadImage();
		// check installed share apps off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkInstalledApps();
			}
		}).start();

		// Clears the window background so it is not drawn beneath the layout.
		getWindow().setBackgroundDrawable(null);

		// Only for the X package: each save is counted toward the rating prompt before it is
		// checked. The very first save clears key_first_save and shows the rate dialog at once;
		// later saves show it only when RateStarConfigs allows.
		if (JudgePackNameUtils.isCameraX(getPackageName()))
		{
			RateStarConfigs.incrementSaveCount(getApplicationContext());
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean isFirst = sharedPrefs.getBoolean("key_first_save", true);
			if (isFirst) {
				// mark as not first
				sharedPrefs.edit().putBoolean("key_first_save", false).apply();
				// show the rate dialog
				RateStarViewHelper.showRateDialog(this);

			} else if (RateStarConfigs.shouldShowRateDialog(getApplicationContext())) {
				RateStarViewHelper.showRateDialog(this);

			}
		}
	}

	public void initViews(){
		// extra_output may be absent; loadImage then falls back to a preference. enter_from_camera
		// defaults to true when missing.
		outputPath = getIntent().getStringExtra("extra_output");
		enterFromCamera = getIntent().getBooleanExtra("enter_from_camera", true);

		backButton = (ImageView) findViewById(R.id.back_up);
		homeButton = (ImageView) findViewById(R.id.back_to_home);
		// For the s9 and mix packages the home icon reads back-to-camera when entered from the
		// camera, and close otherwise. For com.camera.x it shows back-to-camera unless an update
		// is flagged. Other packages keep the icon set in the layout.
		if (getPackageName().equals("com.camera.s9.camera") || getPackageName().equals("com.camera.mix.camera")){
			if(enterFromCamera){
				homeButton.setImageResource(R.drawable.selector_share_back_to_camera);
			}else{
				homeButton.setImageResource(R.drawable.selector_share_close);
			}
		}else if (getPackageName().equals("com.camera.x")){
			if (!ConfigUtils.isUpdateAvailable) {
				homeButton.setImageResource(R.drawable.selector_share_back_to_camera);
			}else{
				homeButton.setImageResource(R.drawable.selector_tab_home);
			}
		}


		profileImage = (ImageView) findViewById(R.id.profile_image);
		instagramButton = (LinearLayout) findViewById(R.id.instagram);
		twitterButton = (LinearLayout) findViewById(R.id.twitter);
		whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
		facebookButton = (LinearLayout) findViewById(R.id.facebook);
		moreShareButton = (LinearLayout) findViewById(R.id.more_share);
		cameraXButton = (LinearLayout) findViewById(R.id.camera_x);
		s9CameraButton = (LinearLayout) findViewById(R.id.s9_camera);
		mixCameraButton = (LinearLayout) findViewById(R.id.mix_camera);

		// Hides the store button for the running app so only sibling apps are offered; any package
		// that is neither mix nor X is treated as the s9 app.
		if (JudgePackNameUtils.isCameraMix(getPackageName())){
			mixCameraButton.setVisibility(View.GONE);
		}else if (JudgePackNameUtils.isCameraX(getPackageName())){
			cameraXButton.setVisibility(View.GONE);
		}else {
			s9CameraButton.setVisibility(View.GONE);
		}

		adLayoutFrame = (FrameLayout) findViewById(R.id.frame_ad_layout);
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		adDivider = findViewById(R.id.ad_divider);
		primeLayout = (FrameLayout) findViewById(R.id.prime);
		primeLayout.setVisibility(View.VISIBLE);
		// This handler only stamps lastClickTime, which also blocks the other buttons for the next
		// second.
		primeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClickTime > 1000) {
					lastClickTime = System.currentTimeMillis();
				}
			}
		});
	}

	public void loadImage(){
		// Memory and disk caching are both skipped, so a file rewritten at the same path is read
		// again rather than served from cache. Load errors thrown here are swallowed and leave the
		// view empty.
		if (outputPath != null){
			try {
				Glide.with(this).load(outputPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(profileImage);
			} catch (Exception e) {
			}
		}else{
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(ShareActivity.this);
			// Fallback path saved under edit_extra_output. If that is also missing, outputPath
			// stays null: no image shows, shareToApp does nothing and the more-share button toasts
			// an error.
			outputPath = sharedPreferences.getString("edit_extra_output",null);
			if (outputPath != null){
				try {
					Glide.with(this).load(outputPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(profileImage);
				} catch (Exception e) {
				}
			}
		}
		// Listeners are registered whether or not an image loaded.
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		moreShareButton.setOnClickListener(this);
		cameraXButton.setOnClickListener(this);
		s9CameraButton.setOnClickListener(this);
		mixCameraButton.setOnClickListener(this);
	}

	/**
	 * Runs on the background thread started in onCreate. It replaces the shared
	 * ConfigUtils.appInfos list with a fresh scan and sets a flag when a package name contains a
	 * known id. Because the test is contains, com.whatsapp.w4b would also count as WhatsApp. Flags
	 * are only ever set to true here. Any Exception or OutOfMemoryError is swallowed and leaves
	 * the flags as they were.
	 */
	public void checkInstalledApps(){
		try {
			if(ConfigUtils.appInfos!=null&&ConfigUtils.appInfos.size()>0)
				ConfigUtils.appInfos.clear();
			ConfigUtils.appInfos=ConfigUtils.getInstalledApps(getApplicationContext());
			if(ConfigUtils.appInfos!=null&&ConfigUtils.appInfos.size()>0){
				for(AppInfo appInfo:ConfigUtils.appInfos){
					if(appInfo.getPackageName().contains("com.facebook.katana")){
						facebookInstalled = true;
					}
					if(appInfo.getPackageName().contains("com.instagram.android")){
						instagramInstalled = true;
					}
					if(appInfo.getPackageName().contains("com.twitter.android")){
						twitterInstalled = true;
					}
					if(appInfo.getPackageName().contains("com.whatsapp")){
						whatsappInstalled = true;
					}
				}
			}
		}catch (Exception e){
		}catch (OutOfMemoryError e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch acts only when more than 1000 ms have passed since the last accepted tap,
		// then stamps the time. Example: a tap at t=5000 is accepted, one at 5800 is ignored, and
		// one at 6100 is accepted.
		if (v == backButton){
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				finish();
				overridePendingTransition(0, R.anim.activity_out);
				MobclickAgent.onEvent(this, "savepage_click_back");
				lastClickTime = System.currentTimeMillis();
			}
		}else if (v == homeButton){
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				// Sends receiver_finish before finishing, so any receiver registered for it can
				// close its own screen as well.
				sendBroadcast(new Intent("receiver_finish"));
				finish();
				overridePendingTransition(0, R.anim.activity_out);
				MobclickAgent.onEvent(this, "savepage_click_camera");
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == profileImage){
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				// Passes the file path plus the thumbnail's on-screen bounds and scale type to the
				// viewer; overridePendingTransition(0, 0) turns off the default transition.
				Intent intent = new Intent(this, PicViewActivity.class);
				intent.putExtra("image_file", outputPath);
				Rect rect = new Rect();
				profileImage.getGlobalVisibleRect(rect);
				intent.putExtra("rect", rect);
				intent.putExtra("scaleType", profileImage.getScaleType());
				startActivity(intent);
				overridePendingTransition(0, 0);
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == instagramButton){
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				// The analytics event is logged whether or not the target app is installed.
				MobclickAgent.onEvent(this, "savepage_click_share_para", "instagram");
				if (instagramInstalled){
					shareToApp("com.instagram.android");
				}else {
					try {
						ToastCompat.makeText(ShareActivity.this, "You have not installed this app",Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == twitterButton){
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				MobclickAgent.onEvent(this, "savepage_click_share_para", "twitter");
				if (twitterInstalled){
					shareToApp("com.twitter.android");
				}else {
					try {
						ToastCompat.makeText(ShareActivity.this, "You have not installed this app",Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == whatsappButton){
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				MobclickAgent.onEvent(this, "savepage_click_share_para", "whatsapp");
				if (whatsappInstalled){
					shareToApp("com.whatsapp");
				}else {
					try {
						ToastCompat.makeText(ShareActivity.this, "You have not installed this app",Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == facebookButton){
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				MobclickAgent.onEvent(this, "savepage_click_share_para", "facebook");
				if (facebookInstalled){
					shareToApp("com.facebook.katana");
				}else {
					try {
						ToastCompat.makeText(ShareActivity.this, "You have not installed this app",Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == moreShareButton) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				MobclickAgent.onEvent(this, "savepage_click_share");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// Unlike shareToApp, this shows an Error! toast when the path is null or is not an
				// existing regular file. On N and later the stream is a MediaStore content URI,
				// because passing file URIs to other apps there raises FileUriExposedException for
				// apps targeting N.
				File file = outputPath != null ? new File(outputPath) : null;
				if(file != null && file.exists() && file.isFile()){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(file));
					}else{
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
					}
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "");
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(shareIntent, "Share"));
				}else{
					try {
						ToastCompat.makeText(ShareActivity.this, "Error!",Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();

			}
		} else if (v == cameraXButton) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				// Each store button opens the listing of its sibling package through openStore.
				openStore(ShareActivity.this, "com.camera.x");
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == s9CameraButton) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				openStore(ShareActivity.this, "com.camera.s9.camera");
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == mixCameraButton) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				openStore(ShareActivity.this, "com.camera.mix.camera");
				lastClickTime = System.currentTimeMillis();
			}
		}

	}


	public Uri getShareUri(File file){
		try{
			String filePath = file.getAbsolutePath();

			Cursor cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID },
					MediaStore.Video.Media.DATA + "=? ",
					new String[] { filePath }, null);

			if (cursor!=null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				Uri uri = Uri.parse("content://media/external/video/media");
				cursor.close();
				return Uri.withAppendedPath(uri, "" + id);
			}else{
				if (cursor != null) {
					cursor.close();
				}
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.DATA, filePath);
					return getContentResolver().insert(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				}
			}
			return null;
		}catch(Exception e){
			return null;
		}
	}


	/**
	 * Tries the Play Store app with a market URI, then any handler for the web listing URL. It
	 * toasts no_google_play_toast only when neither has a handler.
	 */
	public void openStore(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		intent.setPackage("com.android.vending");

		if (tryStartActivity(context, intent)) {
			return;
		}

		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		// Clearing the package lets any app that handles https links, such as a browser, take the
		// fallback URL.
		intent.setPackage(null);

		if (tryStartActivity(context, intent)) {
			return;
		}

		try {
			ToastCompat.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false only on ActivityNotFoundException; other exceptions from startActivity reach
	 * the caller.
	 */
	private boolean tryStartActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when outputPath is null. If the file is missing, the intent is still sent, but
	 * with no type and no stream. setPackage limits the chooser to the target app, and any
	 * exception is swallowed.
	 */
	private void shareToApp(String packageName) {
		try {
			if (outputPath != null) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				File file = new File(outputPath);
				if(file.exists() && file.isFile()){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(file));
					}else{
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
					}
				}
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "");
				shareIntent.setPackage(packageName);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(shareIntent, "Share"));
			}
		} catch (Exception e) {}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_out);
			MobclickAgent.onEvent(this, "savepage_click_back");
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}


	@Override
	protected void onStart() {
		super.onStart();

		// For the two photo packages, each start of this screen, including a return from the
		// viewer, bumps a static counter held in DialogUtils. On exactly the 20th start, if the
		// user has neither rated nor dismissed, the rate dialog shows and the counter resets to 0.
		// Otherwise counting continues past 20.
		String packageName = getPackageName();
		if ("com.nice.photo.editor".equals(packageName)||"com.photo.collage.photo.grid".equals(packageName)){
			DialogUtils.promptCount++;
			if (DialogUtils.promptCount == 20 && !DialogUtils.hasRated
					&&!DialogUtils.isDismissed){
				DialogUtils.showRateDialog(this);
				DialogUtils.promptCount = 0;
			}
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page and session tracking for the analytics library; onPause ends both.
		MobclickAgent.onPageStart("ShareActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShareActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (JudgePackNameUtils.isCameraX(getPackageName())) {
			// For the X package only, tells receivers of finish_editor_item_activity to close.
			sendBroadcast(new Intent("finish_editor_item_activity"));
		}
		facebookInstalled = false;
		instagramInstalled = false;
		twitterInstalled = false;
		whatsappInstalled = false;
		if (profileImage!=null){
			// Detaches the drawable's callback so it no longer points at the view, then drops the
			// view reference.
			Drawable d = profileImage.getDrawable();
			if(d != null) {
				d.setCallback(null);
			}
			profileImage.setBackground(null);
			profileImage = null;
		}
		if (JudgePackNameUtils.isCameraMix(getPackageName())){
		}else if (JudgePackNameUtils.isCameraX(getPackageName())){
		}
	}
}
