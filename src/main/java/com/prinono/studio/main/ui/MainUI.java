/*
 * Positions and rotates the controls of a CameraPreviewActivity's camera screen. layoutPreview
 * resolves a ratio token ("fs", "4x3", "1x1" or any other string) from the default
 * SharedPreferences. It uses the video-size keys when isPreviewReady() is true and the resolution
 * keys otherwise. It then sizes the preview, copies the preview's top margin and height to the
 * sticker, collage-indicator and blur views, and places the bottom bar and shutter-area controls
 * against it. refreshLayout runs layoutPreview before syncBlurMask because syncBlurMask reads the
 * preview params that layoutPreview leaves behind, and updateRatioButtons repeats the same
 * preference lookup to pick ratio icons. onOrientationChanged snaps sensor angles into the
 * orientation field, which rotateControls and getUiRotation combine with the display rotation to
 * turn buttons and stickers upright.
 */
package com.prinono.studio.main.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.sticker.StickerItem;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.util.LineBlurUtil;
import com.prinono.studio.main.util.RoundBlurUtil;
import com.prinono.studio.main.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Holds no views of its own: every method looks its views up by id on the activity at each call,
 * so it always works against the layout the activity currently has inflated.
 */
public class MainUI {
    /**
     * Default shared preferences of the activity, read for the floating-button flag and for the
     * per-camera video-size and resolution choices.
     */
    SharedPreferences preferences;
    private final CameraPreviewActivity activity;
    /**
     * The activity is dereferenced here to open its default preferences, so it must not be null.
     */
    MainUI(CameraPreviewActivity activity) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }
    /**
     * Last snapped device orientation in degrees, one of 0, 90, 180 or 270. It starts at 0 and is
     * changed only by onOrientationChanged.
     */
    private int orientation;

    /**
     * Re-applies the whole camera screen layout. Call it after a ratio, camera or floating-button
     * preference changes.
     */
    public void refreshLayout(){
        layoutPreview();
        // Defaults to false, so the floating button stays GONE until the preference is set.
        boolean floatCamera = preferences.getBoolean(PreferenceKeys.floatingCameraButtonKey(), false);
        View floatButton = activity.findViewById(R.id.floating_camera_button);

        if (floatCamera) {
            floatButton.setVisibility(View.VISIBLE);
        } else {
            floatButton.setVisibility(View.GONE);
        }

        // Runs after layoutPreview because it copies the preview's freshly set top margin and
        // height onto the blur mask.
        syncBlurMask();
    }

    /**
     * Turns the saved ratio into concrete margins and heights. It sets the preview frame first,
     * then the bottom bar, then the controls placed relative to the bottom bar, then the masks,
     * list colours and blur helpers. Any Exception or OutOfMemoryError ends the method quietly,
     * and params already applied stay applied.
     */
    public void layoutPreview() {
        try {
            // Ends up holding the ratio token the switches below compare against. Any string other
            // than "4x3" or "1x1" is laid out the same way as "fs".
            String pictureSize;
            if (activity != null) {
                // With the preview ready, the ratio comes from the chosen video size; otherwise it
                // comes from the chosen still resolution.
                if (CameraPreviewActivity.isPreviewReady()) {
                    String key;
                    if (activity.getRender().isFrontCamera()) {
                        key = PreferenceKeys.frontCameraVideoSizeKey();

                        // The default video size scales with CameraApplication.getTotalMemory().
                        // For the front camera, a value of at most 1024 gives "video_size_vga" and
                        // anything larger gives "video_size_hd".
                        if (CameraApplication.getTotalMemory() <= 1024) {
                            pictureSize = preferences.getString(key, "video_size_vga");
                        } else {
                            pictureSize = preferences.getString(key, "video_size_hd");
                        }
                    }else{
                        key = PreferenceKeys.rearCameraVideoSizeKey();
                        // The rear camera has a third tier: above 2048 the default is
                        // "video_size_fhd". For example, a value of 3072 skips both earlier
                        // branches.
                        if (CameraApplication.getTotalMemory() <= 1024) {
                            pictureSize = preferences.getString(key, "video_size_vga");
                        } else if (CameraApplication.getTotalMemory() > 1024 && CameraApplication.getTotalMemory() <= 2048) {
                            pictureSize = preferences.getString(key, "video_size_hd");
                        } else {
                            pictureSize = preferences.getString(key, "video_size_fhd");
                        }
                    }
                    // The activity converts the stored video-size value into a ratio token.
                    pictureSize=activity.videoSizeToRatio(pictureSize);
                } else {
                    String key = activity.getRender().isFrontCamera() ? PreferenceKeys.frontCameraResolutionKey() : PreferenceKeys.rearCameraResolutionKey();
                    // A single space is the nothing-saved sentinel. With no saved resolution, the
                    // layout falls back to full screen "fs".
                    String selectedRatio = preferences.getString(key, " ");
                    if(selectedRatio.equals(" ")) {
                        pictureSize = "fs";
                    }else {
                        // toAspectRatio turns the saved resolution string into a ratio token.
                        pictureSize=activity.toAspectRatio(selectedRatio);
                    }



                }
                    View preview = activity.findViewById(R.id.preview);
                    View civGallery = activity.findViewById(R.id.civ_gallery);
                    View switchVideoButton = activity.findViewById(R.id.ib_switch_video);
                    View topBar = activity.findViewById(R.id.top_bar);
                    // getHeight is 0 until the top bar has been laid out, so every margin derived
                    // from it assumes an earlier layout pass.
                    int topBarHeight = topBar.getHeight();
                    View bottomBar = activity.findViewById(R.id.bottom_bar);
                    View beautyButton = activity.findViewById(R.id.ib_beauty);
                    View stickerView = activity.findViewById(R.id.sticker_view);
                    View blurView = activity.findViewById(R.id.blur_view);
                    View squareMask1 = activity.findViewById(R.id.mask_square1);
                    View squareMask2 = activity.findViewById(R.id.mask_square2);
                    View rlCollageIndicator = activity.findViewById(R.id.rl_collage_indicator);

                    View tpbView = activity.findViewById(R.id.tpb);
                    View progressView = activity.findViewById(R.id.video_progress);
                    View takePhotoCountLayout = activity.findViewById(R.id.take_photo_count);
                    Resources resources = activity.getResources();

                    // Each params object is the view's own LayoutParams and is edited in place.
                    // Changes take effect only when passed back through setLayoutParams further
                    // down.
                    RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                    RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                    RelativeLayout.LayoutParams stickerViewParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
                    RelativeLayout.LayoutParams tpbParams = (RelativeLayout.LayoutParams) tpbView.getLayoutParams();
                    RelativeLayout.LayoutParams takePhotoCountParams = (RelativeLayout.LayoutParams) takePhotoCountLayout.getLayoutParams();

                    RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                    RelativeLayout.LayoutParams civGalleryParams = (RelativeLayout.LayoutParams) civGallery.getLayoutParams();
                    RelativeLayout.LayoutParams switchVideoParams = (RelativeLayout.LayoutParams) switchVideoButton.getLayoutParams();
                    RelativeLayout.LayoutParams blurViewParams = (RelativeLayout.LayoutParams) blurView.getLayoutParams();

                    RelativeLayout.LayoutParams squareMask1Params = (RelativeLayout.LayoutParams) squareMask1.getLayoutParams();
                    RelativeLayout.LayoutParams squareMask2Params = (RelativeLayout.LayoutParams) squareMask2.getLayoutParams();
                    RelativeLayout.LayoutParams rlCollageIndicatorParams = (RelativeLayout.LayoutParams) rlCollageIndicator.getLayoutParams();

                    int scrWidth = ScreenUtils.getScreenWidth();
                    int screenHeight = ScreenUtils.getScreenHeight();
                    // The beauty button's height plus half the gallery thumbnail's height. It is
                    // doubled below and compared with the room left under a 4:3 frame.
                    int beautyButtonHeight = (beautyButton.getHeight() + civGallery.getHeight() / 2);
                    // sqrHeight/3 is the height of a full-width 4:3 frame, and sqrMargin is what
                    // remains of the screen. Example: scrWidth 1080 and screenHeight 2160 give
                    // 4320/3 = 1440 and a margin of 720.
                    int sqrHeight = scrWidth * 4;
                    int sqrMargin = screenHeight - sqrHeight/3 ;
                    // Chooses between stacking the 4:3 slot below the top bar and starting it at
                    // the screen top. Example: beautyButtonHeight 210 and topBarHeight 100 test
                    // 420 < 620, so this first branch runs.
                    if (beautyButtonHeight * 2 < sqrMargin - topBarHeight) {
                        //有1/3空间
                        bottomBarParams.topMargin = scrWidth * 4 / 3 + topBarHeight;
                        switch (pictureSize) {
                            case "fs":
                                previewParams.topMargin = 0;
                                // Full screen extends the preview by BarUtils.getNavBarHeight() only when a
                                // navigation bar exists and is not hidden.
                                if (ScreenUtils.hasNavigationBar(CameraApplication.getInstance())) {
                                    if (ScreenUtils.navigationBarHidden) {
                                        previewParams.height = screenHeight;
                                    } else {
                                        previewParams.height = screenHeight + BarUtils.getNavBarHeight();
                                    }
                                } else {
                                    previewParams.height = screenHeight;
                                }
                                // In full screen the preview starts at 0 and spans the whole
                                // height, so both bars sit over it with translucent backgrounds.
                                topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                break;
                            // In 4x3 the frame exactly fills the space between the two bars, so
                            // both bars get the opaque background.
                            case "4x3":
                                previewParams.topMargin = topBarHeight;
                                previewParams.height = scrWidth * 4 / 3;
                                topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                break;
                            case "1x1":
                                // Centres a square inside the 4:3 slot. With scrWidth 1080 the
                                // offset is (1440 - 1080) / 2 = 180, so the square starts 180
                                // below the top bar.
                                previewParams.topMargin = topBarHeight + (scrWidth * 4 / 3 - scrWidth) / 2;
                                previewParams.height = scrWidth;
                                topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                break;
                            // Any unrecognised token is laid out like "fs".
                            default:
                                previewParams.topMargin = 0;
                                if (ScreenUtils.hasNavigationBar(CameraApplication.getInstance())) {
                                    if (ScreenUtils.navigationBarHidden) {
                                        previewParams.height = screenHeight;
                                    } else {
                                        previewParams.height = screenHeight + BarUtils.getNavBarHeight();
                                    }
                                } else {
                                    previewParams.height = screenHeight;
                                }
                                topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        }
                    } else {
                        //无多余空间
                        if ((beautyButton.getHeight() + civGallery.getHeight() / 2) * 2 < screenHeight - sqrHeight/3) {
                            // Here the top bar does not fit above the slot, so the bottom bar sits
                            // at the 4:3 height measured from the screen top: 1440 in the example.
                            bottomBarParams.topMargin = scrWidth * 4 / 3;
                        } else {
                            bottomBarParams.topMargin = scrWidth * 4 / 3;
                        }
                        switch (pictureSize) {
                            case "fs":
                                previewParams.topMargin = 0;
                                if (ScreenUtils.hasNavigationBar(CameraApplication.getInstance())) {
                                    if (ScreenUtils.navigationBarHidden) {
                                        previewParams.height = screenHeight;
                                    } else {
                                        previewParams.height = screenHeight + BarUtils.getNavBarHeight();
                                    }
                                } else {
                                    previewParams.height = screenHeight;
                                }
                                topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                break;
                            // In this branch the 4:3 frame starts at the screen top under a
                            // translucent top bar, while the bottom bar stays opaque.
                            case "4x3":
                                previewParams.topMargin = 0;
                                previewParams.height = scrWidth * 4 / 3;
                                topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                break;
                            case "1x1":
                                // Centres the square in the 4:3 slot measured from the screen top,
                                // for example (1440 - 1080) / 2 = 180.
                                previewParams.topMargin = (scrWidth * 4 / 3 - scrWidth) / 2;
                                previewParams.height = scrWidth;
                                topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                                break;
                            default:
                                previewParams.topMargin = 0;
                                if (ScreenUtils.hasNavigationBar(CameraApplication.getInstance())) {
                                    if (ScreenUtils.navigationBarHidden) {
                                        previewParams.height = screenHeight;
                                    } else {
                                        previewParams.height = screenHeight + BarUtils.getNavBarHeight();
                                    }
                                } else {
                                    previewParams.height = screenHeight;
                                }
                                topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                                bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        }
                    }
                    // The sticker overlay mirrors the preview's top and height, so stickers line
                    // up with the visible frame.
                    stickerViewParams.topMargin = previewParams.topMargin;
                    stickerViewParams.height = previewParams.height;
                    preview.setLayoutParams(previewParams);
                    stickerView.setLayoutParams(stickerViewParams);

                    //For AutoCollage
                    rlCollageIndicatorParams.topMargin = previewParams.topMargin;
                    rlCollageIndicatorParams.height = previewParams.height;
                    rlCollageIndicator.setLayoutParams(rlCollageIndicatorParams);

                    //Update blur mask size
                    blurViewParams.topMargin = stickerViewParams.topMargin;
                    blurViewParams.height = stickerViewParams.height;
                    blurView.setLayoutParams(blurViewParams);

                    // Shutter-area controls are centred in the space between the bottom bar's top
                    // and the screen bottom, then pushed down by a sixth of that space. Example:
                    // screenHeight 2160, bottom bar top 1540 and tpb height 200 give distance 70
                    // and a tpb top of 1540 + 210 + 70 = 1820.
                    int distance=(screenHeight - bottomBarParams.topMargin - tpbView.getHeight()) / 6;

                    tpbParams.topMargin = bottomBarParams.topMargin + (screenHeight - bottomBarParams.topMargin - tpbView.getHeight()) / 2 + distance;

                    // The same centring is done per view height, so controls of different heights
                    // share one centre line.
                    progressParams.topMargin = bottomBarParams.topMargin + (screenHeight - bottomBarParams.topMargin - progressView.getHeight()) / 2 + distance;
                    civGalleryParams.topMargin = bottomBarParams.topMargin + (screenHeight - bottomBarParams.topMargin - civGallery.getHeight()) / 2 + distance;
                    switchVideoParams.topMargin = bottomBarParams.topMargin + (screenHeight - bottomBarParams.topMargin - switchVideoButton.getHeight()) / 2 + distance;

                    // The shutter-area margins above were computed from the unadjusted bottom bar
                    // top, so this shift moves only the bottom bar and the views later placed from
                    // bottomBarParams. Ratios above 2.05 move it down 80dp, ratios from 1.9 to
                    // 2.05 move it down 25dp, ratios above 1.52 leave it unchanged, and lower
                    // ratios move it up 30dp.
                    if (CameraPreviewActivity.screenAspectRatio > 2.05) {
                        bottomBarParams.topMargin += Math.round(DensityUtil.dpToPx(CameraApplication.getInstance(), 80));
                        bottomBar.setLayoutParams(bottomBarParams);
                    } else if (CameraPreviewActivity.screenAspectRatio > 1.9 && CameraPreviewActivity.screenAspectRatio <= 2.05) {
                        bottomBarParams.topMargin += Math.round(DensityUtil.dpToPx(CameraApplication.getInstance(), 25));
                        bottomBar.setLayoutParams(bottomBarParams);
                    } else if (CameraPreviewActivity.screenAspectRatio > 1.52) {
                        bottomBar.setLayoutParams(bottomBarParams);
                    }else{
                        bottomBarParams.topMargin -= Math.round(DensityUtil.dpToPx(CameraApplication.getInstance(), 30));
                        bottomBar.setLayoutParams(bottomBarParams);
                    }

                // The counter's top sits one shutter-button height above the shutter's top, then
                // lowered by 10dp on screens taller than 1.9 and by 15dp otherwise. With tpb top
                // 1820 and height 200, that is 1620 plus the dp offset.
                if (CameraPreviewActivity.screenAspectRatio > 1.9) {
                    takePhotoCountParams.topMargin = tpbParams.topMargin - tpbView.getHeight() + Math.round(DensityUtil.dpToPx(CameraApplication.getInstance(), 10));
                } else {
                    takePhotoCountParams.topMargin = tpbParams.topMargin - tpbView.getHeight() + Math.round(DensityUtil.dpToPx(CameraApplication.getInstance(), 15));
                }

                    tpbView.setLayoutParams(tpbParams);
                    takePhotoCountLayout.setLayoutParams(takePhotoCountParams);
                    progressView.setLayoutParams(progressParams);
                    civGallery.setLayoutParams(civGalleryParams);
                    switchVideoButton.setLayoutParams(switchVideoParams);
                    // The effect, filter and sticker lists are looked up here to recolour them per
                    // ratio. The filter list and beauty layout visibility also drive the divider
                    // below.
                    RecyclerView effectListView = ((RecyclerView) activity.findViewById(R.id.effect_list));
                    RecyclerView filterListView = ((RecyclerView) activity.findViewById(R.id.filter_list));
                    RecyclerView onlineEffectListView = ((RecyclerView) activity.findViewById(R.id.online_effect_list));
                    RecyclerView stickerListView = ((RecyclerView) activity.findViewById(R.id.sticker_list));
                    RecyclerView stickerTabListView = ((RecyclerView) activity.findViewById(R.id.sticker_tab_list));
                    FrameLayout beautyLayout = ((FrameLayout) activity.findViewById(R.id.beauty_layout));
                    View stickerTabDivider = activity.findViewById(R.id.sticker_tab_divider);

                    View effectTopDivider = activity.findViewById(R.id.effect_top_divider);
                    View effectBottomDivider = activity.findViewById(R.id.effect_bottom_divider);

                    // Second pass over the ratio. It places the letterbox masks and list
                    // backgrounds now that the preview and bottom bar margins are final.
                    switch (pictureSize) {
                        case "1x1":
                            // In 1x1 the two masks cover the strips above and below the square.
                            // Example: top bar 100 and preview top 280 give mask1 a top of 100 and
                            // a height of 180. mask2 starts at 280 + 1080 = 1360 and runs down to
                            // the adjusted bottom bar top.
                            squareMask1Params.topMargin = topBar.getHeight();
                            squareMask1Params.height = previewParams.topMargin - squareMask1Params.topMargin;

                            squareMask2Params.topMargin = previewParams.topMargin + scrWidth;
                            squareMask2Params.height = bottomBarParams.topMargin - squareMask2Params.topMargin;

                            squareMask1.setVisibility(View.VISIBLE);
                            squareMask2.setVisibility(View.VISIBLE);

                            stickerTabDivider.setVisibility(View.GONE);
                            effectListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            onlineEffectListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            filterListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            stickerListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            effectTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            effectBottomDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            stickerTabListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));

                            // Both non-full-screen ratios broadcast an intent named for removing
                            // the scenes effect, but only while CameraApplication.scenesEffectOn
                            // is set.
                            if (CameraApplication.scenesEffectOn) {
                                Intent intent = new Intent("remove_scenes_effect_when_not_full_mode");
                                CameraApplication.getInstance().sendBroadcast(intent);
                            }
                            break;
                        case "4x3":
                            squareMask1.setVisibility(View.GONE);
                            squareMask2.setVisibility(View.GONE);
                            stickerTabDivider.setVisibility(View.GONE);
                            effectListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            onlineEffectListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            filterListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            stickerListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            effectTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            effectBottomDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            stickerTabListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));

                            if (CameraApplication.scenesEffectOn) {
                                Intent intent = new Intent("remove_scenes_effect_when_not_full_mode");
                                CameraApplication.getInstance().sendBroadcast(intent);
                            }

                            break;
                        // Full screen and any other token hide the masks. The sticker-tab divider
                        // is hidden while capturing if the filter list or the beauty layout is
                        // visible, and shown otherwise.
                        default:
                            squareMask1.setVisibility(View.GONE);
                            squareMask2.setVisibility(View.GONE);
                            if (activity != null) {
                                if (activity.isCapturing()) {
                                    if (filterListView.getVisibility() == View.VISIBLE || beautyLayout.getVisibility() == View.VISIBLE) {
                                        stickerTabDivider.setVisibility(View.GONE);
                                    } else {
                                        stickerTabDivider.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    stickerTabDivider.setVisibility(View.VISIBLE);
                                }
                            }

                            effectListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            onlineEffectListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            filterListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            stickerListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            stickerTabListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            effectTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                            effectBottomDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    }
                    // Mask params are applied in every case. Outside 1x1 they keep their previous
                    // values, but the masks are GONE.
                    squareMask1.setLayoutParams(squareMask1Params);
                    squareMask2.setLayoutParams(squareMask2Params);

                    // The pro-mode panel is placed so its bottom meets the adjusted bottom bar
                    // top, lowered by 25dp on screens taller than 1.9.
                    RelativeLayout proModeLayout = (RelativeLayout) activity.findViewById(R.id.pro_mode);
                    RelativeLayout.LayoutParams proModeLayoutParams = (RelativeLayout.LayoutParams) proModeLayout.getLayoutParams();
                    if (CameraPreviewActivity.screenAspectRatio > 1.9) {
                        proModeLayoutParams.topMargin = bottomBarParams.topMargin - proModeLayout.getHeight() + Math.round(DensityUtil.dpToPx(CameraApplication.getInstance(), 25));
                    } else {
                        proModeLayoutParams.topMargin = bottomBarParams.topMargin - proModeLayout.getHeight();
                    }
                    proModeLayout.setLayoutParams(proModeLayoutParams);


                    // The exposure and colour-temperature controls sit a fixed dp distance above
                    // the bottom bar, 5dp further up on screens taller than 1.9.
                    View exposureLayout = activity.findViewById(R.id.rl_exposure);
                    RelativeLayout.LayoutParams exposureLayoutParams = (RelativeLayout.LayoutParams) exposureLayout.getLayoutParams();
                    if (CameraPreviewActivity.screenAspectRatio > 1.9) {
                        exposureLayoutParams.topMargin = bottomBarParams.topMargin - ConvertUtils.dp2px(55);
                    } else {
                        exposureLayoutParams.topMargin = bottomBarParams.topMargin - ConvertUtils.dp2px(50);
                    }
                    exposureLayout.setLayoutParams(exposureLayoutParams);

                    View sbColorTemperature = activity.findViewById(R.id.sb_color_temperature);
                    RelativeLayout.LayoutParams sbColorTemperatureParams = (RelativeLayout.LayoutParams) sbColorTemperature.getLayoutParams();
                    if (CameraPreviewActivity.screenAspectRatio > 1.9) {
                        sbColorTemperatureParams.topMargin = bottomBarParams.topMargin - ConvertUtils.dp2px(50);
                    } else {
                        sbColorTemperatureParams.topMargin = bottomBarParams.topMargin - ConvertUtils.dp2px(45);
                    }
                    sbColorTemperature.setLayoutParams(sbColorTemperatureParams);

                    // Recomputes the video-time anchor, which depends on pro mode rather than on
                    // the ratio.
                    layoutVideoTime();
                    //Update blur-sizes
                    int newY = previewParams.height;
                    // Only one blur helper is resized: the round one when it exists, otherwise the
                    // line one. A zero preview height skips both.
                    if (newY > 0) {
                        CameraView cameraView = activity.getCameraView();
                        RoundBlurUtil roundBlurUtil = cameraView.getRoundBlurUtil();
                        LineBlurUtil lineBlurUtil = cameraView.getLineBlurUtil();
                        if (roundBlurUtil != null) {
                            roundBlurUtil.setSize(scrWidth, newY);
                        } else if (lineBlurUtil != null) {
                            lineBlurUtil.setSize(scrWidth, newY);
                        }
                    }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Anchors the recording-time row under the top bar normally, and under the cancel_pro_mode
     * view in pro mode. addRule on BELOW replaces any earlier BELOW anchor, so calling this again
     * after toggling pro mode moves the row.
     */
    public void layoutVideoTime() {
        View videoTimeLayout = activity.findViewById(R.id.ll_video_time);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoTimeLayout.getLayoutParams();
        if (!activity.isProOn()) {
            params.addRule(RelativeLayout.BELOW, R.id.top_bar);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.cancel_pro_mode);
        }

        videoTimeLayout.setLayoutParams(params);
    }

    /**
     * Copies the preview's top margin and height onto iv_blur_mask, whose parent is a FrameLayout,
     * so the mask follows the preview frame. Call it after layoutPreview has set the preview
     * params.
     */
    public void syncBlurMask() {
        View preview = activity.findViewById(R.id.preview);
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        View view = activity.findViewById(R.id.iv_blur_mask);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = previewParams.topMargin;
        params.height = previewParams.height;

        view.setLayoutParams(params);
    }


    /**
     * Shows the current ratio on the ib_collage button and marks the matching choice in the
     * collage fragment. The ratio is resolved the same way as in layoutPreview: the video-size
     * preference with memory-based defaults when the preview is ready, otherwise the resolution
     * preference, where a single-space sentinel means "fs".
     */
    public void updateRatioButtons() {
        ImageButton ratioButton = (ImageButton) activity.findViewById(R.id.ib_collage);
        // Starts empty; every branch below overwrites it before the switch reads it.
        String ratio = "";
        if (CameraPreviewActivity.isPreviewReady()) {
            String key;
            String pictureSize;
            if (activity.getRender().isFrontCamera()) {
                key = PreferenceKeys.frontCameraVideoSizeKey();

                if (CameraApplication.getTotalMemory() <= 1024) {
                    pictureSize = preferences.getString(key, "video_size_vga");
                } else {
                    pictureSize = preferences.getString(key, "video_size_hd");
                }
            }else{
                key = PreferenceKeys.rearCameraVideoSizeKey();
                if (CameraApplication.getTotalMemory() <= 1024) {
                    pictureSize = preferences.getString(key, "video_size_vga");
                } else if (CameraApplication.getTotalMemory() > 1024 && CameraApplication.getTotalMemory() <= 2048) {
                    pictureSize = preferences.getString(key, "video_size_hd");
                } else {
                    pictureSize = preferences.getString(key, "video_size_fhd");
                }
            }
            ratio=activity.videoSizeToRatio(pictureSize);
        } else {
            if (activity.getRender().isFrontCamera()) {
                String key = PreferenceKeys.frontCameraResolutionKey();
                String selectedRatio = preferences.getString(key, " ");
                if(selectedRatio.equals(" ")) {
                    ratio = "fs";
                }else {
                    ratio=activity.toAspectRatio(selectedRatio);
                }

            } else {
                String key = PreferenceKeys.rearCameraResolutionKey();
                String selectedRatio = preferences.getString(key, " ");
                if(selectedRatio.equals(" ")) {
                    ratio = "fs";
                }else {
                    ratio=activity.toAspectRatio(selectedRatio);
                }
            }
        }

        // Unknown tokens show the full-screen icon, matching how layoutPreview lays them out.
        switch (ratio) {
            case "fs":
                ratioButton.setImageResource(R.drawable.ic_ratio_fs);
                break;
            case "4x3":
                ratioButton.setImageResource(R.drawable.ic_ratio_4x3);
                break;
            case "1x1":
                ratioButton.setImageResource(R.drawable.ic_ratio_1x1);
                break;
            default:
                ratioButton.setImageResource(R.drawable.ic_ratio_fs);
        }

        // Without the collage fragment, only the main button is updated. A fragment whose view has
        // not been created yet is skipped as well.
        Fragment picFragment = activity.getFragmentManager().findFragmentById(R.id.fragment_collage);
        if (picFragment == null)
            return;
        View picFragmentView = picFragment.getView();
        if (picFragmentView != null) {
            ImageButton ratio4x3Button = ((ImageButton) picFragmentView.findViewById(R.id.ib_ratio_4x3));
            ImageButton ratio1x1Button = ((ImageButton) picFragmentView.findViewById(R.id.ib_ratio_1x1));
            ImageButton ratio16x9Button = ((ImageButton) picFragmentView.findViewById(R.id.ib_ratio_16x9));
            // Exactly one of the three buttons gets its _slt drawable. The 16x9 button stands for
            // "fs" and for any unknown token.
            switch (ratio) {
                case "4x3":
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);
                    break;
                case "1x1":
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    break;
                case "fs":
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    break;
                default:
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
            }
        }
    }

    /**
     * Snaps raw sensor angles to 0, 90, 180 or 270, with hysteresis: the stored orientation
     * changes only when a reading is more than 60 degrees away from it. On a change, the controls
     * are rotated and the new value is saved.
     */
    public void onOrientationChanged(int newOrientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (newOrientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;
        try {
            // Circular distance between the reading and the stored angle. Orientation 0 and a
            // reading of 350 give 350, which is folded to 10.
            int diff = Math.abs(newOrientation - orientation);
            if (diff > 180)
                diff = 360 - diff;
            // Orientation is 0, 90, 180, 270; switch once the device has turned far enough.
            if (diff > 60) {
                // Rounds to the nearest multiple of 90, and % 360 maps 360 back to 0. From
                // orientation 0, a reading of 290 is 70 away, passes the threshold and becomes
                // (290 + 45) / 90 * 90 = 270. A reading of 300 is exactly 60 away and is ignored.
                newOrientation = (newOrientation + 45) / 90 * 90;
                newOrientation = newOrientation % 360;
                if (newOrientation != orientation) {
                    orientation = newOrientation;
                    // The controls are rotated before the new orientation is saved under
                    // "camera_orientation". apply() writes to disk asynchronously.
                    rotateControls();
                    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putInt("camera_orientation", orientation);
                    editor.apply();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Last UI rotation applied to the controls, in degrees. rotateControls turns stickers by the
     * change from this value and then stores the new one. The local of the same name in
     * rotateControls shadows it and holds the display's rotation constant instead.
     */
    private int displayRotation = 0;

    /**
     * Computes the counter-rotation that keeps controls upright: device orientation plus display
     * rotation in degrees, negated modulo 360. Orientation 90 on a display at rotation 0 gives
     * (360 - 90) % 360 = 270. Each listed control, the collage fragment's buttons and the
     * more-menu item views are animated to that angle, and stickers are turned by the difference
     * from the previous call.
     */
    public void rotateControls() {
        try {
            final int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            // Maps the display rotation constants 0 to 3 to degrees; any other value leaves
            // degrees at 0.
            switch (displayRotation) {
                case 0:
                    degrees = 0;
                    break;
                case 1:
                    degrees = 90;
                    break;
                case 2:
                    degrees = 180;
                    break;
                case 3:
                    degrees = 270;
                    break;
            }
           /* degrees can be:
            / * <p>0 (ROTATION_0)            1 (ROTATION_90)
            *  2 (ROTATION_180)           3 (ROTATION_270)</p>*/

            int resultRotation = (orientation + degrees) % 360;
            // The negation turns the device angle into a counter-rotation, and % 360 keeps a zero
            // sum at 0 instead of 360.
            resultRotation = (360 - resultRotation) % 360;

            View switchCameraButton = activity.findViewById(R.id.ib_switch_camera);
            rotateView(switchCameraButton, resultRotation);

            rotateView(activity.findViewById(R.id.ib_home), resultRotation);
            rotateView(activity.findViewById(R.id.ib_flash), resultRotation);
            rotateView(activity.findViewById(R.id.ib_collage), resultRotation);
            rotateView(activity.findViewById(R.id.ib_more), resultRotation);
            rotateView(activity.findViewById(R.id.ib_beauty), resultRotation);
            rotateView(activity.findViewById(R.id.ib_filter), resultRotation);
            rotateView(activity.findViewById(R.id.ib_switch_video), resultRotation);
            rotateView(activity.findViewById(R.id.ib_compare), resultRotation);
            rotateView(activity.findViewById(R.id.ib_random_filter), resultRotation);
            rotateView(activity.findViewById(R.id.civ_gallery), resultRotation);
            rotateView(activity.findViewById(R.id.ib_led), resultRotation);
            rotateView(activity.findViewById(R.id.ib_sticker), resultRotation);
            rotateView(activity.findViewById(R.id.ll_video_time), resultRotation);
            rotateView(activity.findViewById(R.id.take_photo_count), resultRotation);

            rotateView(activity.findViewById(R.id.show_message), resultRotation);
            rotateView(activity.findViewById(R.id.ib_color_temperature), resultRotation);
            rotateView(activity.findViewById(R.id.ib_auto_collage), resultRotation);
            rotateView(activity.findViewById(R.id.ib_video_size), resultRotation);

            rotateView(activity.findViewById(R.id.vidoe_size_uhd_layout), resultRotation);
            rotateView(activity.findViewById(R.id.vidoe_size_fhd_layout), resultRotation);
            rotateView(activity.findViewById(R.id.vidoe_size_hd_layout), resultRotation);
            rotateView(activity.findViewById(R.id.vidoe_size_1_1_layout), resultRotation);
            rotateView(activity.findViewById(R.id.vidoe_size_vga_layout), resultRotation);


            // The collage buttons are found inside the fragment_collage container view.
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_16x9), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_1x1), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_4x3), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x2), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x1), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x2), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x3), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x1), resultRotation);
            rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x3), resultRotation);

            // The item views of moreAdapter are rotated as a batch to the same angle.
            rotateViews(activity.moreAdapter.getItemViews(), resultRotation);

            StickerView stickerView = (StickerView) activity.findViewById(R.id.sticker_view);
            // Stickers get a relative turn rather than an absolute angle. Going from 0 to 270
            // turns each item by 270, and going back from 270 to 0 turns each by -270.
            LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
            Iterator<Integer> iterator = bank.keySet().iterator();
            while (iterator.hasNext()) {
                StickerItem item = bank.get(iterator.next());
                item.rotate(resultRotation - this.displayRotation);
            }
            // Redraws the sticker view so the turned items show. The stored rotation is updated
            // last, so the next delta starts from this angle.
            stickerView.invalidate();
            this.displayRotation = resultRotation;
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Applies rotateView to each view in list order; an empty list does nothing.
     */
    private void rotateViews(ArrayList<View> views, float rotation) {
        for (View view : views) {
            rotateView(view, rotation);
        }
    }

    /**
     * Animates a view to the target angle the short way round. If the target is more than 181
     * degrees from the current rotation, an equivalent angle 360 lower or higher is used. From 0
     * to 270 the target becomes -90, so the view turns -90 instead of +270; from -90 to 180 it
     * becomes -180. Over many turns the stored rotation can drift past ±360, which draws the same.
     */
    private void rotateView(final View view, float rotation) {
        final float diff = rotation - view.getRotation();
        if (diff > 181) {
            rotation -= 360;
        } else if (diff < -181) {
            rotation += 360;
        }

        // rotationBy is given the difference from the current rotation, so the animation ends at
        // the adjusted target; it runs 100 ms with ease-in and ease-out.
        view.animate().rotationBy(rotation - view.getRotation())
                .setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Returns the last snapped device orientation, which is 0 before any change.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Uses the same counter-rotation formula as rotateControls but returns the result without
     * touching any view. Orientation 180 with display rotation 1 (90 degrees) gives (360 - 270) %
     * 360 = 90.
     */
    public int getUiRotation() {
        final int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (displayRotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
           /* degrees can be:
            / * <p>0 (ROTATION_0)            1 (ROTATION_90)
            *  2 (ROTATION_180)           3 (ROTATION_270)</p>*/

        int resultRotation = (orientation + degrees) % 360;
        resultRotation = (360 - resultRotation) % 360;

        return resultRotation;

    }
}
