/*
 * Builds and shows the rating dialog: a RateStarView first, then a follow-up view that offers the
 * store page or a feedback email, depending on whether five stars were picked. The star view's
 * listener swaps the dialog's content with a 200 ms fade-out and fade-in. The back key and cancel
 * paths log a cancel event unless rateClicked is set, and every closing path resets that flag.
 * Each call then records the show time in RateStarConfigs, which also restarts the counters that
 * shouldShowRateDialog checks.
 */
package com.base.common.UI.RateStar;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.common.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 点赞显示
 */
public class RateStarViewHelper {
    /**
     * Static, so every dialog shares it; this class only ever assigns false to it.
     */
    public static boolean rateClicked;

    public static void showRateDialog(final Context context) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_rate_star, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(contentView).create();
        dialog.setCancelable(true);
        // Outside touches do not close the dialog, but the back key is still handled by the key
        // listener below.
        dialog.setCanceledOnTouchOutside(false);
        // Transparent window background, so only the inflated layouts' own backgrounds show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RateStarView rateStarView = (RateStarView) contentView.findViewById(R.id.rate_star_view);

        rateStarView.setOnRateStarListener(new RateStarView.OnRateStarListener() {
            @Override
            public void onFiveStars() {
                // Both branches inflate the same follow-up layout and differ only in their texts,
                // the confirm action and the analytics event name.
                final View nextView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_after_rate_star, null);
                TextView title = (TextView) nextView.findViewById(R.id.title);
                TextView tvCancel = (TextView) nextView.findViewById(R.id.never);
                Button tvConfirm = (Button) nextView.findViewById(R.id.entra);

                title.setText(R.string.rate_dialog_tilte_5_star);
                tvConfirm.setText(R.string.rate_dialog_5_star);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetClickedFlag();
                        MobclickAgent.onEvent(context, "rate_click_gp_para", "never");
                    }
                });
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store listing for this app's own package, closes the dialog
                        // and turns the rate dialog off for good through RateStarConfigs. The
                        // never button above closes without that opt-out, so the dialog can come
                        // back after the next two-day gap.
                        RateUtil.rateInMarket(context, context.getPackageName());
                        dialog.dismiss();
                        resetClickedFlag();
                        RateStarConfigs.disableRateDialog(context);
                        MobclickAgent.onEvent(context, "rate_click_gp_para", "gp");
                    }
                });

                // 先淡出评分视图，再切换到下一步视图并淡入
                contentView.animate().alpha(0.0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Runs only after the rating view has faded to 0; the new view is set
                        // transparent and then faded in over 200 ms.
                        dialog.setContentView(nextView);
                        nextView.animate().alpha(0.0f).setDuration(0).start();
                        nextView.animate().alpha(1.0f).setDuration(200).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }

            @Override
            public void onLessThanFive() {
                final View nextView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_after_rate_star, null);
                TextView title = (TextView) nextView.findViewById(R.id.title);
                TextView tvCancel = (TextView) nextView.findViewById(R.id.never);
                Button tvConfirm = (Button) nextView.findViewById(R.id.entra);

                title.setText(R.string.rate_dialog_tilte_feedback);
                tvConfirm.setText(R.string.rate_dialog_send_email);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetClickedFlag();
                        MobclickAgent.onEvent(context, "rate_click_feedback_para", "never");
                    }
                });

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The feedback branch closes without calling disableRateDialog, so this
                        // dialog can still be shown again later.
                        RateUtil.sendFeedbackEmail(context);
                        dialog.dismiss();
                        resetClickedFlag();
                        MobclickAgent.onEvent(context, "rate_click_feedback_para", "feedback");
                    }
                });
                contentView.animate().alpha(0.0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        dialog.setContentView(nextView);
                        nextView.animate().alpha(0.0f).setDuration(0).start();
                        nextView.animate().alpha(1.0f).setDuration(200).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        });


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // A repeat count of 0 handles only the first key-down of a held back key, and
                // returning true consumes it.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    if (!rateClicked) {
                        MobclickAgent.onEvent(context, "popup_click_cancle");
                    }
                    // dismiss, unlike cancel, does not invoke the OnCancelListener, so one back
                    // press logs the cancel event only once.
                    dialogInterface.dismiss();
                    resetClickedFlag();
                    return true;
                }
                return false;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Reached by cancel paths other than the back key, which is consumed above.
                if (!rateClicked) {
                    MobclickAgent.onEvent(context, "popup_click_cancle");
                }
                resetClickedFlag();
            }
        });

        // Any exception from show() is swallowed, and the show time below is saved either way.
        try {
            dialog.show();
        } catch (Exception e) {
        }


        //标记显示时间
        RateStarConfigs.saveRateShowTime(context, System.currentTimeMillis());
    }

    /**
     * Called on every closing path, so the shared flag starts false for the next dialog.
     */
    private static void resetClickedFlag() {
        rateClicked = false;
    }
}
