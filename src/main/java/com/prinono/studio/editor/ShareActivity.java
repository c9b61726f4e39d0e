/*
 * Previews a finished video and shares it to Instagram, Twitter, WhatsApp, Facebook, or any app
 * through the system chooser. The video path comes from the "extra_output" intent extra, or from
 * the "edit_extra_output" default preference when that extra is absent. onCreate builds the views
 * and binds listeners, then starts a background thread. That thread fills the shared
 * ConfigUtils.appInfos list and sets one volatile flag per app, and the UI-thread click handler
 * reads those flags. On Android N and later, shares use a MediaStore content URI; on earlier
 * versions they use a file URI. Most taps are throttled to one per second through lastClickTime.
 */
package com.prinono.studio.editor;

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
import com.base.common.AppInfo;
import com.base.common.utils.ConfigUtils;
import com.image.singleselector.VideoActivity;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {
	private String tag = getClass().getName();
	private ImageView backButtonView, homeButtonView;
	private ImageView profileImage;
	private LinearLayout instagramLayout, twitterLayout, whatsappLayout,
			facebookLayout, moreShareLayout;
	private FrameLayout doneLayout, reEditLayout;

	private String outputPath;
	private Bitmap bitmap;

	/**
	 * Volatile because the scan thread writes these flags and the UI thread reads them. They stay
	 * false until the scan finishes, so an early tap gets the "not installed" toast.
	 */
	private volatile boolean hasInstagram, hasTwitter, hasWhatsapp, hasFacebook;
	/**
	 * Time of the last accepted tap. For example, if it is 5000, a tap at 5800 is ignored (800 is
	 * not over 1000) and a tap at 6001 is accepted.
	 */
	private long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup finishes the activity and shows an "Error!" toast instead of
		// leaving a half-built screen.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(com.image.singleselector.R.layout.activity_share);

			initViews();
			setListeners();

			// The scan runs off the UI thread. Its only effects here are the has* flags and the
			// shared app list.
			new Thread(new Runnable() {
				@Override
				public void run() {
					scanInstalledApps();
				}
			}).start();

			getWindow().setBackgroundDrawable(null);
		} catch (Exception e) {
			finish();
			ToastCompat.makeText(this,"Error!",Toast.LENGTH_SHORT).show();
		}
	}

	public void initViews() {
		// May be null; setListeners then falls back to the stored preference.
		outputPath = getIntent().getStringExtra(
				"extra_output");
		backButtonView = (ImageView) findViewById(R.id.back_up);
		homeButtonView = (ImageView) findViewById(R.id.back_to_home);
		reEditLayout = (FrameLayout) findViewById(R.id.rl_reedit);
		doneLayout = (FrameLayout) findViewById(R.id.rl_done);
		profileImage = (ImageView) findViewById(R.id.profile_image);

		instagramLayout = (LinearLayout) findViewById(R.id.instagram);
		twitterLayout = (LinearLayout) findViewById(R.id.twitter);
		whatsappLayout = (LinearLayout) findViewById(R.id.whatsapp);
		facebookLayout = (LinearLayout) findViewById(R.id.facebook);
		moreShareLayout = (LinearLayout) findViewById(R.id.more_share);
	}

	public void setListeners() {
		// The intent path wins. The preference is read only when the extra was absent.
		if (outputPath != null) {
			try {
				// Both the memory and the disk cache are skipped, so the preview is decoded from
				// the file each time, not from a cached copy of an earlier file at the same path.
				Glide.with(ShareActivity.this)
						.load(outputPath)
						.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
						.into(profileImage);
			} catch (Exception e) {

			}
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			outputPath = prefs.getString("edit_extra_output", null);
			if (outputPath != null) {
				try {
					Glide.with(ShareActivity.this).load(outputPath).skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(profileImage);
				} catch (Exception e) {
				}
			}
		}

		backButtonView.setOnClickListener(this);
		homeButtonView.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		instagramLayout.setOnClickListener(this);
		twitterLayout.setOnClickListener(this);
		whatsappLayout.setOnClickListener(this);
		facebookLayout.setOnClickListener(this);
		moreShareLayout.setOnClickListener(this);
		reEditLayout.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
	}

	/**
	 * Empties the previous shared list, then replaces it with a fresh list of installed apps.
	 * Matching uses contains, so any package whose name includes a target string sets the flag;
	 * for example, "com.whatsapp.w4b" sets hasWhatsapp. If an exception or OutOfMemoryError
	 * occurs, the flags keep whatever values they had reached.
	 */
	public void scanInstalledApps() {
		try {
			if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
				ConfigUtils.appInfos.clear();
			}

			ConfigUtils.appInfos = ConfigUtils.getInstalledApps(getApplicationContext());

			if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
				for (AppInfo info : ConfigUtils.appInfos) {
					if (info.getPackageName().contains("com.facebook.katana")) {
						hasFacebook = true;
					}
					if (info.getPackageName().contains("com.instagram.android")) {
						hasInstagram = true;
					}
					if (info.getPackageName().contains("com.twitter.android")) {
						hasTwitter = true;
					}
					if (info.getPackageName().contains("com.whatsapp")) {
						hasWhatsapp = true;
					}
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError er) {

		}
	}

	/**
	 * Views are matched by identity. Every branch except the profile image is gated by the
	 * one-second throttle.
	 */
	public void onClick(View v) {
		if (v == backButtonView || v == reEditLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				finish();
				overridePendingTransition(0, R.anim.activity_out);
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == homeButtonView || v == doneLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				// Broadcasts the "RECEIVER_FINISH_ACTIVITY" action to any receivers registered for
				// it, then finishes this screen.
				Intent intent = new Intent("RECEIVER_FINISH_ACTIVITY");
				sendBroadcast(intent);
				finish();
				overridePendingTransition(0, R.anim.activity_out);
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == profileImage) {
			Intent intent = new Intent(ShareActivity.this,
					VideoActivity.class);
			// Opens VideoActivity with the current path under "saved_media_file"; the path may be
			// null.
			intent.putExtra("saved_media_file", outputPath);
			startActivity(intent);
		} else if (v == instagramLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasInstagram) {
					shareToApp("com.instagram.android");
				} else {
					try {
						ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				// The timestamp is updated whether the share ran or the toast showed, so both
				// outcomes start a new one-second window.
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == twitterLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasTwitter) {
					shareToApp("com.twitter.android");
				} else {
					try {
						ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == whatsappLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasWhatsapp) {
					shareToApp("com.whatsapp");
				} else {
					try {
						ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == facebookLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				if (hasFacebook) {
					shareToApp("com.facebook.katana");
				} else {
					try {
						ToastCompat.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		} else if (v == moreShareLayout) {
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// A null path gives a null file, which leads to the error toast below.
				File file = outputPath != null ? new File(outputPath) : null;
				if (file != null && file.exists() && file.isFile()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.setType("video/*");
						Uri videoUri = getVideoUri(file);
						if (videoUri == null) {
							ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
							// The timestamp is set before the early return, so a failed lookup
							// also starts a new throttle window.
							lastClickTime = System.currentTimeMillis();
							return;
						}
						intent.putExtra(Intent.EXTRA_STREAM, videoUri);
					} else {
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
					}
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.share_subject));
					intent.putExtra(Intent.EXTRA_TEXT,
							"");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Wraps the intent in a chooser so the user picks the receiving app.
					startActivity(Intent.createChooser(intent, getResources()
							.getString(R.string.share_subject)));
				} else {
					try {
						ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
		}
	}

	public Uri getVideoUri(File videoFile) {
		try {
			String filePath = videoFile.getAbsolutePath();
			Cursor cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media._ID},
					MediaStore.Video.Media.DATA + "=? ",
					new String[]{filePath}, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/video/media");
				// The cursor is closed on both branches before returning.
				cursor.close();
				return Uri.withAppendedPath(baseUri, "" + id);
			} else {
				if (cursor != null) {
					cursor.close();
				}
				if (videoFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.DATA, filePath);
					return getContentResolver()
							.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									values);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}


	/**
	 * Builds the same send intent as the more-share branch, but setPackage limits it to the given
	 * app. Nothing is sent when outputPath is null. On N and later, a null URI from getVideoUri
	 * shows the error toast and returns.
	 */
	private void shareToApp(String packageName) {
		try {
			if (outputPath != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				File file = new File(outputPath);
				if (file.exists() && file.isFile()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.setType("video/*");
						Uri videoUri = getVideoUri(file);
						if (videoUri == null) {
							ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
							return;
						}
						intent.putExtra(Intent.EXTRA_STREAM, videoUri);
					} else {
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
					}
				}
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.share_subject));
				intent.putExtra(Intent.EXTRA_TEXT,
						"");
				// Limits intent resolution to activities in that one package.
				intent.setPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getResources()
						.getString(R.string.share_subject)));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back so the default handling does not finish the activity again. Other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_out);
			return true;
		} else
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
		// Recycles the bitmap if one is held and not already recycled, then resets the install
		// flags. It also detaches the preview drawable's callback and drops the view reference, so
		// the drawable no longer points back at this screen's view.
		super.onDestroy();
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
		}
		hasFacebook = hasInstagram = hasTwitter = hasWhatsapp = false;
		if (profileImage != null) {
			Drawable draw = profileImage.getDrawable();
			if (draw != null) {
				draw.setCallback(null);
			}
			profileImage.setBackground(null);
			profileImage = null;
		}
	}
}
