package com.prinono.studio.main.share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.s9.camera.R;
import com.image.singleselector.VideoActivity;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {
	private String className = getClass().getName();

	/**
	 * Set in initViews from the intent and possibly replaced in setupViews from preferences; it
	 * stays null when neither source has a path.
	 */
	private String outputPath;

	private ImageView profileImage;
	private ImageView backUpButton;
	private ImageView backToHomeButton;
	private LinearLayout instagramLayout;
	private LinearLayout twitterLayout;
	private LinearLayout whatsappLayout;
	private LinearLayout facebookLayout;
	private LinearLayout moreShareLayout;
	private FrameLayout reeditLayout;
	private FrameLayout doneLayout;

	/**
	 * One timestamp shared by all debounced buttons, so a tap on any of them blocks the others for
	 * 1000 ms. It starts at 0, so the first tap always passes.
	 */
	private long lastClickTime;

	/**
	 * These flags are written by the scan thread and read on the UI thread, and volatile makes the
	 * writes visible there. Until the scan finishes they read false, so a tap shows the "not
	 * installed" toast.
	 */
	private volatile boolean hasFacebook;
	private volatile boolean hasInstagram;
	private volatile boolean hasTwitter;
	private volatile boolean hasWhatsapp;

	private Bitmap thumbnail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);
		// initViews must come first, because setupViews reads outputPath and the views that it
		// assigns.
		initViews();
		setupViews();
		// The PackageManager query and the icon and label loading run off the UI thread, so the
		// screen can appear before the scan ends.
		new Thread(new Runnable() {

			@Override
			public void run() {
				scanInstalledApps();
			}
		}).start();

		getWindow().setBackgroundDrawable(null);
	}

	/**
	 * 初始化view对象
	 */
	public void initViews() {
		// This is null when the activity was started without the extra, which sends setupViews to
		// the preference fallback.
		outputPath = getIntent().getStringExtra("extra_output");

		backUpButton = (ImageView) findViewById(R.id.back_up);
		backToHomeButton = (ImageView) findViewById(R.id.back_to_home);
		reeditLayout = (FrameLayout) findViewById(R.id.rl_reedit);
		doneLayout = (FrameLayout) findViewById(R.id.rl_done);
		profileImage = (ImageView) findViewById(R.id.profile_image);
		instagramLayout = (LinearLayout) findViewById(R.id.instagram);
		twitterLayout = (LinearLayout) findViewById(R.id.twitter);
		whatsappLayout = (LinearLayout) findViewById(R.id.whatsapp);
		facebookLayout = (LinearLayout) findViewById(R.id.facebook);
		moreShareLayout = (LinearLayout) findViewById(R.id.more_share);
	}

	/**
	 * 初始化数据和事件
	 */
	public void setupViews() {
		if (outputPath != null) {
			try {
				// Any exception while loading the preview is ignored, so the image simply stays
				// empty.
				Glide.a(ShareActivity.this)

						.a(outputPath)
						.a(true)
						.a(DiskCacheStrategy.NONE)
						.d()
						.a(profileImage);
			}
			catch (Exception e) {
			}
		} else {
			// When the preference is also missing, no preview is loaded, but the listeners below
			// are still attached.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			outputPath = prefs.getString("edit_extra_output", null);
			if (outputPath != null) {
				try {
					Glide.a(ShareActivity.this)

							.a(outputPath)
							.a(true)
							.a(DiskCacheStrategy.NONE)
							.d()
							.a(profileImage);
				}
				catch (Exception e) {
				}
			}
		}

		backUpButton.setOnClickListener(this);
		backToHomeButton.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		instagramLayout.setOnClickListener(this);
		twitterLayout.setOnClickListener(this);
		whatsappLayout.setOnClickListener(this);
		facebookLayout.setOnClickListener(this);
		moreShareLayout.setOnClickListener(this);
		reeditLayout.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
	}

	public void scanInstalledApps() {
		try {
			// Empties the old shared list before the static reference is pointed at the new
			// result.
			if (ConfigUtils.installedApps != null && ConfigUtils.installedApps.size() > 0) {
				ConfigUtils.installedApps.clear();
			}

			ConfigUtils.installedApps = ConfigUtils.loadInstalledApps(this.getApplicationContext());
			if (ConfigUtils.installedApps != null && ConfigUtils.installedApps.size() > 0) {
				for (AppInfo app : ConfigUtils.installedApps) {
					// The test uses contains, not equals, so a package such as
					// "com.facebook.katana.extra" also sets the flag.
					if (app.getPackageName().contains("com.facebook.katana")) {
						hasFacebook = true;
					}
					if (app.getPackageName().contains("com.instagram.android")) {
						hasInstagram = true;
					}
					if (app.getPackageName().contains("com.twitter.android")) {
						hasTwitter = true;
					}
					if (app.getPackageName().contains("com.whatsapp")) {
						hasWhatsapp = true;
					}
				}
			}
		}
		catch (Exception | OutOfMemoryError e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Back and re-edit both close only this screen, using the exit animation.
		if (v == backUpButton || v == reeditLayout) {
			// With the default lastClickTime of 0, the first tap passes. A second tap 400 ms later
			// fails the check against 1000 and is ignored.
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				finish();
				// Enter animation 0 with exit activity_out applies only the outgoing animation to
				// this finish.
				overridePendingTransition(0, R.anim.activity_out);
				lastClickTime = System.currentTimeMillis();
			}
		}
		else if (v == backToHomeButton || v == doneLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				// Broadcasts the "RECEIVER_FINISH_ACTIVITY" action to any receiver registered for
				// it, then closes this screen.
				Intent intent = new Intent("RECEIVER_FINISH_ACTIVITY");
				sendBroadcast(intent);
				finish();
				overridePendingTransition(0, R.anim.activity_out);
				lastClickTime = System.currentTimeMillis();
			}
		}
		else if (v == profileImage) {
			// Play
			Intent intent = new Intent(this, VideoActivity.class);
			// Playback is not debounced, and the path passed along may be null.
			intent.putExtra("saved_media_file", outputPath);
			startActivity(intent);
		}
		else if (v == instagramLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasInstagram) {
					shareToPackage("com.instagram.android");
				}
				else {
					try {
						ToastCompat.a(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
					}
				}
				// The timestamp is updated whether the share ran or the toast was shown.
				lastClickTime = System.currentTimeMillis();
			}
		}
		else if (v == twitterLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasTwitter) {
					shareToPackage("com.twitter.android");
				}
				else {
					try {
						ToastCompat.a(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		}
		else if (v == whatsappLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasWhatsapp) {
					shareToPackage("com.whatsapp");
				}
				else {
					try {
						ToastCompat.a(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		}
		else if (v == facebookLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasFacebook) {
					shareToPackage("com.facebook.katana");
				}
				else {
					try {
						ToastCompat.a(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		}
		else if (v == moreShareLayout) {
			// Unlike the four fixed targets, this one opens the system chooser without limiting it
			// to a package.
			if (System.currentTimeMillis() - lastClickTime > 1000) {

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// A missing path yields a non-existent file, so the error toast is shown
				File imageFile = new File(outputPath == null ? "" : outputPath);
				// isFile rejects a path that names a directory.
				if (imageFile.exists() && imageFile.isFile()) {
					if (Build.VERSION.SDK_INT >= 24 /* Build.VERSION_CODES.N */) {
						intent.setType("video/*");
						// getVideoUri can return null, and the chooser then opens with a null
						// stream extra.
						intent.putExtra(Intent.EXTRA_STREAM, getVideoUri(imageFile));
					}
					else {
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
					}
					intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
					intent.putExtra(Intent.EXTRA_TEXT, "");
					// FLAG_ACTIVITY_NEW_TASK starts the chooser in a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(

							intent,

							getResources().getString(R.string.image_share)));
				}
				else {
					try {
						ToastCompat.a(this, "Error!", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		}
	}

	public Uri getVideoUri(File imageFile) {
		Cursor cursor = null;
		try {
			String filePath = imageFile.getAbsolutePath();
			cursor = getContentResolver().query(

					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID },

					MediaStore.Video.Media.DATA + "=? ",

					new String[] { filePath }, null);

			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/video/media");
				return Uri.withAppendedPath(baseUri, "" + id);
			}
			else {
				if (imageFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.DATA, filePath);
					return getContentResolver().insert(

							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				}
				else {
					return null;
				}
			}
		}
		catch (Exception e) {
			return null;
		}
		finally {
			// The finally block closes the cursor on every path, including the early returns
			// above.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void shareToPackage(String packageName) {
		try {
			if (outputPath != null) {

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				File imageFile = new File(outputPath);
				if (imageFile.exists() && imageFile.isFile()) {
					if (Build.VERSION.SDK_INT >= 24 /* Build.VERSION_CODES.N */) {
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_STREAM, getVideoUri(imageFile));
					}
					else {
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
					}
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
				intent.putExtra(Intent.EXTRA_TEXT, "");
				// setPackage limits resolution to the named package, so the chooser lists only
				// that package's activities.
				intent.setPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Exceptions thrown while starting the chooser are caught and ignored, and the tap
				// then has no visible effect.
				startActivity(Intent.createChooser(

						intent,

						getResources().getString(R.string.image_share)));
			}
		}
		catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with the same exit animation as the on-screen back button but without the
		// debounce. Returning true stops the default Back handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.activity_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (thumbnail != null && !thumbnail.isRecycled()) {
				thumbnail.recycle();
				thumbnail = null;
			}
		}
		catch (Exception e) {
		}
		// Resets the installed-app flags held by this instance.
		hasFacebook = false;
		hasInstagram = false;
		hasTwitter = false;
		hasWhatsapp = false;
		if (profileImage != null) {
			Drawable d = profileImage.getDrawable();
			if (d != null) {
				// Detaching the callback stops the preview drawable from holding a reference to
				// the view.
				d.setCallback(null);
			}
			profileImage.setBackground(null);
			profileImage = null;
		}
	}

}
