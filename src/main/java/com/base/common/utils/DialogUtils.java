/*
 * Shows a rate-this-app dialog with a looping star animation and records the user's choice in
 * public static fields. showRateDialog inflates the layout and starts a Handler-driven Runnable
 * that steps through the stars; dismissing the dialog stops it. Dismissal by any route resets
 * promptCount to 0, stamps lastPromptTime and sets isDismissed. The rate button also sets hasRated
 * and calls openAppStore, which falls back from the store app to a web page and then to a toast.
 */
package com.base.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.R;
import com.base.common.toast.ToastCompat;

public class DialogUtils {

    public static long lastShownTime = 0;
    public static int promptCount = 0;
    public static long lastPromptTime = 0;

    public static boolean hasRated = false;
    public static boolean isDismissed = false;

    /**
     * context must be an Activity, since it is cast to one for the inflater. The call must also
     * run on a thread with a Looper, because new Handler() binds to the current thread's looper.
     */
    public static void showRateDialog(final Context context) {
        String pkgName = context.getPackageName();
        LayoutInflater inflater = null;
        AlertDialog builder = null;
        View layout = null;

        inflater = ((Activity) (context)).getLayoutInflater();
        layout = inflater.inflate(R.layout.rate_dialog_layout, null);
        LinearLayout linearLayout_star = (LinearLayout) layout.findViewById(R.id.rate_star_layout);
        final ImageView imageView_star = (ImageView) layout.findViewById(R.id.rate_star);
        final ImageView imageView_hand = (ImageView) layout.findViewById(R.id.rate_hand);
        TextView textView = (TextView) layout.findViewById(R.id.text_msg);
        final int childCount = linearLayout_star.getChildCount();
        // Only two package names get a replacement message; any other package keeps the text from
        // the layout.
        if ("com.nice.photo.editor".equals(pkgName)) {
            textView.setText(context.getResources().getString(R.string.rate_dialog_msg_text));
        } else if ("com.photo.collage.photo.grid".equals(pkgName)) {
            textView.setText(context.getResources().getString(R.string.s_photo_collagerate_dialog_msg_text));
        }

        final Animation down_small = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_small);
        final Animation down_big = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big);
        down_big.setFillEnabled(true);
        down_big.setFillAfter(true);
        final Animation down_big_novibrator = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big_nodelay);
        down_big_novibrator.setFillEnabled(true);
        down_big_novibrator.setFillAfter(true);
        final Handler handler = new Handler();


        // Steps through a repeating cycle keyed on i, reposting itself after time milliseconds.
        // With five stars it runs -1 (big star, 200 ms), then 0 to 4 (select each star, 100 ms
        // each, with the no-delay star animation at 4), then 5 (hold, 1000 ms). It then wraps to
        // -3 (clear all, 600 ms) and -2 (hand, 200 ms), about 2.5 s per cycle. The first pass
        // starts at -1, so the hand animation first plays on the second cycle.
        final Runnable runnable_start = new Runnable() {
            int i = -1;

            @Override
            public void run() {
                int time = 200;
                if (i == -3) {
                    // The loop variable shadows the field i, so clearing the stars leaves the
                    // cycle position unchanged.
                    for (int i = 0; i < childCount; i++) {
                        linearLayout_star.getChildAt(i).setSelected(false);
                    }
                    time = 600;
                } else if (i == -2) {
                    imageView_hand.startAnimation(down_small);
                } else if (i == -1) {
                    imageView_star.startAnimation(down_big);
                } else if (i == childCount) {
                    time = 1000;
                } else {
                    View childAt = linearLayout_star.getChildAt(i);
                    childAt.setSelected(true);
                    //第5个
                    if (i == 4) {
                        imageView_star.startAnimation(down_big_novibrator);
                    }
                    time = 100;
                }
                i++;
                // After the hold step at childCount, i becomes childCount + 1 and wraps to -3 to
                // restart the cycle.
                if (i > childCount) {
                    i = -3;
                }
                handler.postDelayed(this, time);
            }
        };

        final Runnable runnable = runnable_start;

        builder = new AlertDialog.Builder(context).setView(layout).create();
        Window window = builder.getWindow();
        window.setBackgroundDrawable(null);


        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the callbacks stops the self-reposting loop; without it the Runnable
                // would keep running after the dialog is gone.
                handler.removeCallbacks(runnable);
                lastPromptTime = System.currentTimeMillis();
                promptCount = 0;
                isDismissed = true;
                dialog.dismiss();
            }
        });
        View rate = layout.findViewById(R.id.rate);
        View later = layout.findViewById(R.id.rate_later);
        final AlertDialog builderimp = builder;
        if (null != later) {
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the same fields as the dismiss listener, which then runs again when
                    // dismiss() fires.
                    lastPromptTime = System.currentTimeMillis();
                    promptCount = 0;
                    isDismissed = true;
                    builderimp.dismiss();
                }
            });
        }
        if (null != rate) {
            rate.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {

                    // Opens the store page for this app's own package. dismiss() then triggers the
                    // listener above, so a rating also resets promptCount and sets isDismissed.
                    openAppStore(context, context.getPackageName());
                    hasRated = true;
                    builderimp.dismiss();
                }
            });
        }

        handler.post(runnable);
        try {
            builder.show();
        } catch (Exception e) {
            // The dialog never showed, so stop the animation loop here.
            handler.removeCallbacks(runnable);
        }

        // On tablets the dialog window is resized to the width in the rate_image view's layout
        // params. This runs even when show() failed above.
        if (context.getResources().getBoolean((R.bool.is_tablet))) {
            ViewGroup.LayoutParams lp1 = ((ImageView) layout.findViewById(R.id.rate_image)).getLayoutParams();

            WindowManager.LayoutParams p = builder.getWindow().getAttributes();
            p.width = lp1.width;
            builder.getWindow().setAttributes(p);
        }

    }

    /**
     * appId is a package name placed in the details URL. The first attempt is limited to the store
     * app package set below. The second clears that limit, so any app that handles the https link
     * can open it.
     */
    public static void openAppStore(Context context, String appId) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + appId));
        marketIntent.setPackage("com.android.vending");
        // first try to start play store only at a builtin market
        if (!startActivitySafely(context, marketIntent)) {
            // second try to start browser
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            marketIntent.setPackage(null);
            if (!startActivitySafely(context, marketIntent)) {
                // nothing can open the link, tell the user
                try {
                    ToastCompat.makeText(context, context.getString(R.string.no_google_play_toast),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Only ActivityNotFoundException is turned into false; any other exception from startActivity
     * reaches the caller.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
