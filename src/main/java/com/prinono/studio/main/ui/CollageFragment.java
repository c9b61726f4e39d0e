/*
 * A Fragment holding nine image buttons that choose either a preview aspect ratio (full screen,
 * 1x1, 4x3) or a collage grid, and hand the choice to the host CameraPreviewActivity. The chosen
 * button shows its "_slt" image while the other eight show the plain one. Ratio choices re-enable
 * the activity's video switch button and hide the auto-collage button; collage choices disable the
 * video switch and show auto-collage. A receiver registered in onCreate and unregistered in
 * onDestroy lets broadcasts re-highlight a ratio button without a click. The starting highlight is
 * read from the saved camera resolution in the default SharedPreferences.
 */
package com.prinono.studio.main.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.camera.s9.camera.R;
import com.prinono.studio.main.util.MobClickUtil;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The host must be a CameraPreviewActivity: onCreateView casts it, and the click handler and
 * setSwitchVideoEnabled look up views in its layout.
 */
public class CollageFragment extends Fragment {

    /**
     * Assigned in onCreateView, so the listener and setSwitchVideoEnabled rely on the view having
     * been created first.
     */
    private CameraPreviewActivity activity;
    private View rootView;

    /**
     * Bound in bindButtons; the click listener tells them apart by comparing the clicked view
     * reference against each field.
     */
    private ImageButton ratio16x9Button;
    private ImageButton ratio1x1Button;
    private ImageButton ratio4x3Button;
    private ImageButton collage1x2Button;
    private ImageButton collage2x1Button;
    private ImageButton collage2x2Button;
    private ImageButton collage1x3Button;
    private ImageButton collage3x1Button;
    private ImageButton collage3x3Button;

    /**
     * One listener serves all nine buttons. Each branch logs an analytics event, passes the choice
     * to the activity, sets the video switch state, then redraws all nine images so that exactly
     * one is in its "_slt" form. A view matching no branch only hides the selection bubble at the
     * end.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Both buttons are looked up in the activity's view tree, not in rootView, on every
            // click.
            ImageButton ibCollage = activity.findViewById(R.id.ib_collage);
            ImageButton ibAutoCollage = activity.findViewById(R.id.ib_auto_collage);

            if(view == ratio16x9Button) {

                // The event name differs per button, so each choice is counted separately.
                MobClickUtil.onEvent(activity, "main_click_fullscreen");

                // "fs" is the same string that bindButtons maps to the 16x9 button, so this button
                // stands for full screen. Unlike the 1x1 and 4x3 branches, this one sends no
                // remove-effect broadcast.
                activity.setAspectRatio("fs", 0);

                // 切换图标显示效果
                setSwitchVideoEnabled(true);
                // The ib_collage icon mirrors the current choice so it shows which mode is active.
                ibCollage.setImageResource(R.drawable.ic_ratio_fs);
                // INVISIBLE hides the auto-collage button but keeps its layout space, so nearby
                // views do not shift.
                ibAutoCollage.setVisibility(View.INVISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == ratio1x1Button) {

                // 切换滤镜预览裁切效果
                if (CameraApplication.fullScreenEffect) {
                    // Sent only when CameraApplication.fullScreenEffect is set, and sent before
                    // setAspectRatio runs, so receivers can drop the scene effect before the ratio
                    // leaves full screen.
                    activity.sendBroadcast(new Intent("remove_scenes_effect_when_not_full_mode"));
                }

                MobClickUtil.onEvent(activity, "main_click_11");

                // Same call as the full-screen branch, but with "1x1", which bindButtons also
                // recognises when restoring the highlight.
                activity.setAspectRatio("1x1", 0);

                // 切换图标显示效果
                setSwitchVideoEnabled(true);
                ibCollage.setImageResource(R.drawable.ic_ratio_1x1);
                ibAutoCollage.setVisibility(View.INVISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == ratio4x3Button) {

                // 切换滤镜预览裁切效果
                if (CameraApplication.fullScreenEffect) {
                    // Same conditional broadcast as the 1x1 branch. Both non-full-screen ratio
                    // choices send it; the collage choices do not.
                    activity.sendBroadcast(new Intent("remove_scenes_effect_when_not_full_mode"));
                }

                MobClickUtil.onEvent(activity, "main_click_43");

                // "4x3" is also the value the update_4x3_btn_state broadcast highlights in the
                // receiver below.
                activity.setAspectRatio("4x3", 0);

                // 切换图标显示效果
                setSwitchVideoEnabled(true);
                ibCollage.setImageResource(R.drawable.ic_ratio_4x3);
                ibAutoCollage.setVisibility(View.INVISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);


                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == collage1x2Button) {

                MobClickUtil.onEvent(activity, "collage_click_12");

                // Collage branches call setCollageMode with the grid label instead of
                // setAspectRatio, and send no remove-effect broadcast even when fullScreenEffect
                // is set.
                activity.setCollageMode("1x2");

                // 切换图标显示效果
                setSwitchVideoEnabled(false);
                ibCollage.setImageResource(R.drawable.ic_collage_1x2);
                // Auto collage becomes visible only in the six collage branches; every ratio
                // branch hides it again.
                ibAutoCollage.setVisibility(View.VISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                // The highlight moves to the collage button, so none of the three ratio buttons
                // stays selected while a collage mode is active.
                collage1x2Button.setImageResource(R.drawable.collage_1x2_slt);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == collage2x1Button) {

                MobClickUtil.onEvent(activity, "collage_click_21");

                activity.setCollageMode("2x1");

                // 切换图标显示效果
                setSwitchVideoEnabled(false);
                ibCollage.setImageResource(R.drawable.ic_collage_2x1);
                ibAutoCollage.setVisibility(View.VISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1_slt);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == collage2x2Button) {

                MobClickUtil.onEvent(activity, "collage_click_22");

                // Grid labels follow the button names: "1x2", "2x1", "2x2", "1x3", "3x1", "3x3".
                activity.setCollageMode("2x2");

                // 切换图标显示效果
                setSwitchVideoEnabled(false);
                ibCollage.setImageResource(R.drawable.ic_collage_2x2);
                ibAutoCollage.setVisibility(View.VISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2_slt);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == collage1x3Button) {

                MobClickUtil.onEvent(activity, "collage_click_13");

                activity.setCollageMode("1x3");

                // 切换图标显示效果
                setSwitchVideoEnabled(false);
                ibCollage.setImageResource(R.drawable.ic_collage_1x3);
                ibAutoCollage.setVisibility(View.VISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3_slt);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == collage3x1Button) {

                MobClickUtil.onEvent(activity, "collage_click_31");

                activity.setCollageMode("3x1");

                // 切换图标显示效果
                setSwitchVideoEnabled(false);
                ibCollage.setImageResource(R.drawable.ic_collage_3x1);
                ibAutoCollage.setVisibility(View.VISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1_slt);
                collage3x3Button.setImageResource(R.drawable.collage_3x3);
            }
            else if(view == collage3x3Button) {

                MobClickUtil.onEvent(activity, "collage_click_33");

                activity.setCollageMode("3x3");

                // 切换图标显示效果
                setSwitchVideoEnabled(false);
                ibCollage.setImageResource(R.drawable.ic_collage_3x3);
                ibAutoCollage.setVisibility(View.VISIBLE);

                ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3);

                collage1x2Button.setImageResource(R.drawable.collage_1x2);
                collage2x1Button.setImageResource(R.drawable.collage_2x1);
                collage2x2Button.setImageResource(R.drawable.collage_2x2);
                collage1x3Button.setImageResource(R.drawable.collage_1x3);
                collage3x1Button.setImageResource(R.drawable.collage_3x1);
                // Each branch sets all nine images, not only the changed one, so the display never
                // depends on which button was selected before.
                collage3x3Button.setImageResource(R.drawable.collage_3x3_slt);
            }

            // 点击后隐藏模式选择气泡
            activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Reacts to three actions by re-highlighting one ratio button and re-enabling the video
     * switch. It does not change ib_collage or ib_auto_collage and does not call the activity, so
     * it updates the visuals only. Any other action does nothing.
     */
    private BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();

                // 切换滤镜预览裁切效果后更新模式选择按钮状态
                if (action.equals("update_4x3_btn_state")) {

                    // A ratio is now selected, so video switching is allowed again, matching what
                    // a click on a ratio button does.
                    setSwitchVideoEnabled(true);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                }
                else if (action.equals("update_1x1_btn_state")) {

                    setSwitchVideoEnabled(true);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    // Mirrors the 1x1 click branch's images, so a broadcast leaves the buttons
                    // looking as if 1x1 had been tapped.
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                }
                else if (action.equals("update_fs_btn_state")) {

                    setSwitchVideoEnabled(true);
                    // "fs" state highlights the 16x9 button, matching the full-screen click
                    // branch.
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        // These three action strings must match what the senders broadcast exactly, or the
        // receiver never fires.
        intentFilter.addAction("update_4x3_btn_state");
        intentFilter.addAction("update_1x1_btn_state");
        intentFilter.addAction("update_fs_btn_state");

        // Registered on the host activity, so it must be unregistered from that activity in
        // onDestroy, or the activity keeps a reference to this receiver.
        getActivity().registerReceiver(selectionReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_collage, container, false);

        // Throws ClassCastException if the fragment is attached to any other kind of activity.
        activity = (CameraPreviewActivity)getActivity();

        // bindButtons needs both rootView and activity, so it must run after the two assignments
        // above.
        bindButtons();

        return rootView;
    }

    /**
     * Wires every button to the shared listener, then restores which ratio button looks selected.
     * It only changes images: it calls neither setAspectRatio nor setSwitchVideoEnabled.
     */
    private void bindButtons() {

        ratio16x9Button = rootView.findViewById(R.id.ib_ratio_16x9);
        ratio1x1Button = rootView.findViewById(R.id.ib_ratio_1x1);
        ratio4x3Button = rootView.findViewById(R.id.ib_ratio_4x3);
        collage1x2Button = rootView.findViewById(R.id.ib_collage_1x2);
        collage2x1Button = rootView.findViewById(R.id.ib_collage_2x1);
        collage2x2Button = rootView.findViewById(R.id.ib_collage_2x2);
        collage1x3Button = rootView.findViewById(R.id.ib_collage_1x3);
        collage3x1Button = rootView.findViewById(R.id.ib_collage_3x1);
        collage3x3Button = rootView.findViewById(R.id.ib_collage_3x3);

        ratio16x9Button.setOnClickListener(buttonClickListener);
        ratio1x1Button.setOnClickListener(buttonClickListener);
        ratio4x3Button.setOnClickListener(buttonClickListener);
        collage1x2Button.setOnClickListener(buttonClickListener);
        collage2x1Button.setOnClickListener(buttonClickListener);
        collage2x2Button.setOnClickListener(buttonClickListener);
        collage1x3Button.setOnClickListener(buttonClickListener);
        collage3x1Button.setOnClickListener(buttonClickListener);
        collage3x3Button.setOnClickListener(buttonClickListener);

        // 根据上次的状态初始化模式选择按钮
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // A missing key defaults to "default_rear_camera". Any other stored value selects the
        // front camera's resolution key on the next line.
        String defaultCamera = sharedPreferences.getString(PreferenceKeys.defaultCameraKey(), "default_rear_camera");
        // A single space is the default when no resolution is stored, and the check below treats
        // it as full screen.
        String defaultCameraResolution = sharedPreferences.getString(defaultCamera.equals("default_rear_camera") ?
                PreferenceKeys.rearCameraResolutionKey() : PreferenceKeys.frontCameraResolutionKey(), " ");

        String aspectRatio;

        if (defaultCameraResolution.equals(" ")) {
            // Example: a fresh install with no saved resolution yields " ", so "fs" is chosen and
            // the 16x9 button is highlighted.
            aspectRatio = "fs";
        } else {
            // toAspectRatio turns the saved resolution string into one of the ratio labels handled
            // by the switch below.
            aspectRatio = activity.toAspectRatio(defaultCameraResolution);
        }

        // Only one button is switched to its "_slt" image; the rest keep the images from the
        // layout. Collage buttons are never highlighted here, and any unrecognised label falls
        // back to 16x9.
        switch (aspectRatio) {
            case "fs":
                ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                break;
            case "1x1":
                ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                break;
            case "4x3":
                ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);
                break;
            default:
                ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                break;
        }
    }

    /**
     * 设置模式选择按钮可用性
     *
     * @param onOff
     *      true - 可用
     *      false - 不可用
     */
    public void setSwitchVideoEnabled(boolean onOff) {

        // Looked up in the activity's view tree on each call, so it works only while the
        // activity's layout contains ib_switch_video.
        CircleImageView ibSwitchVideo = activity.findViewById(R.id.ib_switch_video);

        if (onOff) {
            // Clickable again with the normal icon; the background below also depends on the
            // screen shape.
            ibSwitchVideo.setClickable(true);
            ibSwitchVideo.setImageResource(R.drawable.ic_switch_video);

            // Screens whose aspect ratio is above 1.9 get the "_s8" background variant. For
            // example, 2.05 picks it, while 1.78 (16:9) uses the plain background.
            if (CameraPreviewActivity.screenAspectRatio > 1.9) {
                ibSwitchVideo.setBackgroundResource(R.drawable.bg_switch_video_s8);
            }
            else {
                ibSwitchVideo.setBackgroundResource(R.drawable.bg_switch_video);
            }
        }
        else {
            // Setting clickable to false stops taps from reaching the button's click handling. The
            // "useless" icon shows the button is disabled while a collage mode is active.
            ibSwitchVideo.setClickable(false);
            ibSwitchVideo.setImageResource(R.drawable.ic_switch_video_useless);

            // Same 1.9 threshold as the enabled case, so the disabled and enabled backgrounds
            // always come from the same size family.
            if (CameraPreviewActivity.screenAspectRatio > 1.9) {
                ibSwitchVideo.setBackgroundResource(R.drawable.bg_switch_video_useless_s8);
            }
            else {
                ibSwitchVideo.setBackgroundResource(R.drawable.bg_switch_video_useless);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销广播接收者
        if (selectionReceiver != null) {
            // Unregisters from the same activity used in onCreate; getActivity() must still return
            // the host when this runs.
            getActivity().unregisterReceiver(selectionReceiver);
        }
    }
}
