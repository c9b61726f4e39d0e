package com.prinono.studio.main.ui;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.camera.s9.camera.R;
import com.image.singleselector.view.CustomViewPager;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.ui.seekbar.BubbleSeekBar;
import java.util.ArrayList;

/**
 * Camera preview screen. The code here drives the beauty panel: four tabs (smooth, tone, face
 * lift, big eyes), a pager of level rows, and level buttons numbered 0 to 5.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, GPUImageFilterGroupBase.IGroupStateChanged {

    private GLRender glRender;
    private BubbleSeekBar exposureSeekBar;
    private RecyclerView focusList;
    private TextView bigEyesLevel3;
    private TextView bigEyesLevel4;
    private TextView bigEyesLevel5;
    private TextView contrastLabel;
    private TextView saturationLabel;
    private TextView sharpnessLabel;
    private TextView toneLevel4;
    private TextView grainLabel;
    private ImageView smoothButton;
    private ImageView delayIcon;
    private ImageView brightnessIcon;
    private ImageView bigEyesButton;
    private View skinIndicator;
    private View delayDivider;
    private View brightnessDivider;
    private View bigEyesPoint;
    private TextView sharpnessText;
    private TextView toneText;
    private TextView faceLiftText;
    private TextView bigEyesText;
    private View skinPanel;
    private View tonePanel;
    private View faceLiftPanel;
    private View bigEyesPanel;
    private FrameLayout beautyLayout;
    private LinearLayout effectPanel;
    private LinearLayout stickerPanelTwo;
    private LinearLayout beautyPanelTwo;
    private LinearLayout bigEyesOption;
    private CustomViewPager beautyPager;
    private FrameLayout pageFrameOne;
    private FrameLayout pageFrameTwo;
    private FrameLayout faceLiftLevelNone;
    private FrameLayout bigEyesLevelNone;
    private ImageView skinNoneIcon;
    private ImageView toneNoneIcon;
    private ImageView faceLiftNoneIcon;
    private ImageView bigEyesNoneIcon;
    private TextView skinLevel1;
    private TextView skinLevel2;
    private TextView skinLevel3;
    private TextView skinLevel4;
    private TextView skinLevel5;
    private TextView faceLiftLevel1;
    private TextView faceLiftLevel2;
    private TextView faceLiftLevel3;
    private TextView faceLiftLevel4;
    private TextView faceLiftLevel5;
    private TextView bigEyesLevel1;
    private TextView bigEyesLevel2;
    public int currentTab;
    public double zoomLevel;
    public double zoomLevel2;
    private ArrayList<View> overlayViews = new ArrayList<>();
    private boolean smoothSelected = true;
    private boolean isFlashOn = false;
    private boolean faceLiftSelected = false;
    /**
     * Only one of smoothSelected, isFlashOn, faceLiftSelected and bigEyesSelected is set at a
     * time. Every tab click and page change sets all four together. isFlashOn is the tone tab's
     * flag.
     */
    private boolean bigEyesSelected = false;

    /**
     * Pages are the prebuilt views in the list, not fresh copies. The same View object is added
     * and removed for a position, so the list must not change while the adapter is attached.
     */
    private class BeautyPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public BeautyPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    private void initViews3() {
        beautyLayout = (FrameLayout) findViewById(R.id.beauty_layout);
        beautyPager = (CustomViewPager) findViewById(R.id.beauty_pager);
        effectPanel = (LinearLayout) findViewById(R.id.smooth);
        stickerPanelTwo = (LinearLayout) findViewById(R.id.tone);
        beautyPanelTwo = (LinearLayout) findViewById(R.id.face_lift);
        bigEyesOption = (LinearLayout) findViewById(R.id.big_eyes);
        // Panels are inflated without a parent so the pager adapter can attach them later.
        skinPanel = View.inflate(this, R.layout.skin_btn_layout, null);
        tonePanel = View.inflate(this, R.layout.tone_btn_layout, null);
        faceLiftPanel = View.inflate(this, R.layout.facelift_btn_layout, null);
        bigEyesPanel = View.inflate(this, R.layout.bigeyes_btn_layout, null);
        pageFrameOne = (FrameLayout) skinPanel.findViewById(R.id.skin_level_none);
        skinNoneIcon = (ImageView) skinPanel.findViewById(R.id.skin_none_icon);
        skinLevel1 = (TextView) skinPanel.findViewById(R.id.skin_level_1);
        skinLevel2 = (TextView) skinPanel.findViewById(R.id.skin_level_2);
        skinLevel3 = (TextView) skinPanel.findViewById(R.id.skin_level_3);
        skinLevel4 = (TextView) skinPanel.findViewById(R.id.skin_level_4);
        skinLevel5 = (TextView) skinPanel.findViewById(R.id.skin_level_5);
        pageFrameTwo = (FrameLayout) tonePanel.findViewById(R.id.tone_level_none);
        toneNoneIcon = (ImageView) tonePanel.findViewById(R.id.tone_none_icon);
        contrastLabel = (TextView) tonePanel.findViewById(R.id.tone_level_1);
        saturationLabel = (TextView) tonePanel.findViewById(R.id.tone_level_2);
        sharpnessLabel = (TextView) tonePanel.findViewById(R.id.tone_level_3);
        toneLevel4 = (TextView) tonePanel.findViewById(R.id.tone_level_4);
        grainLabel = (TextView) tonePanel.findViewById(R.id.tone_level_5);
        faceLiftLevelNone = (FrameLayout) faceLiftPanel.findViewById(R.id.facelift_level_none);
        faceLiftNoneIcon = (ImageView) faceLiftPanel.findViewById(R.id.facelift_none_icon);
        faceLiftLevel1 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_1);
        faceLiftLevel2 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_2);
        faceLiftLevel3 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_3);
        faceLiftLevel4 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_4);
        faceLiftLevel5 = (TextView) faceLiftPanel.findViewById(R.id.facelift_level_5);
        bigEyesLevelNone = (FrameLayout) bigEyesPanel.findViewById(R.id.bigeyes_level_none);
        bigEyesNoneIcon = (ImageView) bigEyesPanel.findViewById(R.id.bigeyes_none_icon);
        bigEyesLevel1 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_1);
        bigEyesLevel2 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_2);
        bigEyesLevel3 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_3);
        bigEyesLevel4 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_4);
        bigEyesLevel5 = (TextView) bigEyesPanel.findViewById(R.id.bigeyes_level_5);
        smoothButton = (ImageView) findViewById(R.id.smooth_btn);
        delayIcon = (ImageView) findViewById(R.id.tone_btn);
        brightnessIcon = (ImageView) findViewById(R.id.face_lift_btn);
        bigEyesButton = (ImageView) findViewById(R.id.big_eyes_btn);
        sharpnessText = (TextView) findViewById(R.id.smooth_text);
        toneText = (TextView) findViewById(R.id.tone_text);
        faceLiftText = (TextView) findViewById(R.id.face_lift_text);
        bigEyesText = (TextView) findViewById(R.id.big_eyes_text);
        skinIndicator = findViewById(R.id.smooth_point);
        delayDivider = findViewById(R.id.tone_point);
        brightnessDivider = findViewById(R.id.face_lift_point);
        bigEyesPoint = findViewById(R.id.big_eyes_point);

        // Only the skin and tone pages are shown in the pager
        overlayViews.add(skinPanel);
        overlayViews.add(tonePanel);
        // With two pages and a limit of 1, both panels stay attached and are not destroyed while
        // swiping.
        beautyPager.setOffscreenPageLimit(1);
        beautyPager.setAdapter(new BeautyPagerAdapter(overlayViews));
        effectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tab that is already selected is ignored, so the selection is not
                // refreshed again and the analytics event is not sent twice.
                if (!smoothSelected) {
                    smoothSelected = true;
                    isFlashOn = false;
                    faceLiftSelected = false;
                    bigEyesSelected = false;
                    // The flags must be updated before this call, because refreshBeautySelection
                    // reads them to pick the icon, the text colour and the stored level.
                    refreshBeautySelection();
                    beautyPager.setCurrentItem(0);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_skin");
                }
            }
        });
        // Tone tab. It follows the same pattern as the smooth tab, with isFlashOn as its selected
        // flag.
        stickerPanelTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFlashOn) {
                    smoothSelected = false;
                    isFlashOn = true;
                    faceLiftSelected = false;
                    bigEyesSelected = false;
                    refreshBeautySelection();
                    // If the page actually changes, the pager also calls onPageSelected. That sets
                    // the same flags and refreshes a second time.
                    beautyPager.setCurrentItem(1);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_tone");
                }
            }
        });
        beautyPanelTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!faceLiftSelected) {
                    smoothSelected = false;
                    isFlashOn = false;
                    faceLiftSelected = true;
                    bigEyesSelected = false;
                    refreshBeautySelection();
                    beautyPager.setCurrentItem(2);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_facelift");
                }
            }
        });
        bigEyesOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!bigEyesSelected) {
                    smoothSelected = false;
                    isFlashOn = false;
                    faceLiftSelected = false;
                    bigEyesSelected = true;
                    refreshBeautySelection();
                    beautyPager.setCurrentItem(3);
                    MobclickAgent.onEvent(CameraPreviewActivity.this, "beauty_click_enlarge");
                }
            }
        });
        // Keeps the tab flags in step when the user swipes between pages instead of tapping a tab.
        beautyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        smoothSelected = true;
                        isFlashOn = false;
                        faceLiftSelected = false;
                        bigEyesSelected = false;
                        refreshBeautySelection();
                        break;
                    case 1:
                        smoothSelected = false;
                        isFlashOn = true;
                        faceLiftSelected = false;
                        bigEyesSelected = false;
                        refreshBeautySelection();
                        break;
                    case 2:
                        smoothSelected = false;
                        isFlashOn = false;
                        faceLiftSelected = true;
                        bigEyesSelected = false;
                        refreshBeautySelection();
                        break;
                    case 3:
                        smoothSelected = false;
                        isFlashOn = false;
                        faceLiftSelected = false;
                        bigEyesSelected = true;
                        refreshBeautySelection();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pageFrameOne.setOnClickListener(this);
        skinLevel1.setOnClickListener(this);
        skinLevel2.setOnClickListener(this);
        skinLevel3.setOnClickListener(this);
        skinLevel4.setOnClickListener(this);
        skinLevel5.setOnClickListener(this);
        pageFrameTwo.setOnClickListener(this);
        contrastLabel.setOnClickListener(this);
        saturationLabel.setOnClickListener(this);
        sharpnessLabel.setOnClickListener(this);
        toneLevel4.setOnClickListener(this);
        grainLabel.setOnClickListener(this);
        faceLiftLevelNone.setOnClickListener(this);
        faceLiftLevel1.setOnClickListener(this);
        faceLiftLevel2.setOnClickListener(this);
        faceLiftLevel3.setOnClickListener(this);
        faceLiftLevel4.setOnClickListener(this);
        faceLiftLevel5.setOnClickListener(this);
        bigEyesLevelNone.setOnClickListener(this);
        bigEyesLevel1.setOnClickListener(this);
        bigEyesLevel2.setOnClickListener(this);
        bigEyesLevel3.setOnClickListener(this);
        bigEyesLevel4.setOnClickListener(this);
        bigEyesLevel5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == pageFrameOne) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == skinLevel1) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == skinLevel2) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == skinLevel3) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        } else if (view == skinLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == skinLevel5) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        } else if (view == pageFrameTwo) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == contrastLabel) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == saturationLabel) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == sharpnessLabel) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        } else if (view == toneLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == grainLabel) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        } else if (view == faceLiftLevelNone) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == faceLiftLevel1) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == faceLiftLevel2) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == faceLiftLevel3) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        } else if (view == faceLiftLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == faceLiftLevel5) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        } else if (view == bigEyesLevelNone) {
            setBeautyLevel2(0);
            reportBeautyClick(0);
        } else if (view == bigEyesLevel1) {
            setBeautyLevel2(1);
            reportBeautyClick(1);
        } else if (view == bigEyesLevel2) {
            setBeautyLevel2(2);
            reportBeautyClick(2);
        } else if (view == bigEyesLevel3) {
            setBeautyLevel2(3);
            reportBeautyClick(3);
        }else if (view == bigEyesLevel4) {
            setBeautyLevel2(4);
            reportBeautyClick(4);
        } else if (view == bigEyesLevel5) {
            setBeautyLevel2(5);
            reportBeautyClick(5);
        }
    }

    /**
     * Redraws the tab bar from the selection flags, then applies the stored level for the selected
     * tab.
     */
    private void refreshBeautySelection() {
        // Every tab is first reset to its plain icon and white text, so only the selected tab ends
        // up highlighted.
        smoothButton.setImageResource(R.drawable.ic_beauty_smooth);
        delayIcon.setImageResource(R.drawable.ic_beauty_tone);
        brightnessIcon.setImageResource(R.drawable.ic_beauty_facelift);
        bigEyesButton.setImageResource(R.drawable.ic_beauty_big_eyes);
        sharpnessText.setTextColor(Color.WHITE);
        toneText.setTextColor(Color.WHITE);
        faceLiftText.setTextColor(Color.WHITE);
        bigEyesText.setTextColor(Color.WHITE);
        // Stays 0 when no tab is selected. For the smooth tab it also stays 0 when glRender is
        // null.
        int level = 0;
        if (smoothSelected) {
            smoothButton.setImageResource(R.drawable.ic_beauty_smooth_sel);
            // 0xffffff00 is opaque yellow in ARGB. It marks the selected tab's label.
            sharpnessText.setTextColor(0xffffff00);
            if (glRender != null) {
                // The smooth level is stored per camera. It defaults to 5 on the front camera and
                // 0 on the rear.
                if (glRender.isFrontCamera()) {
                    level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getInt(PreferenceKeys.frontBeautyLevelKey(), 5);
                } else {
                    level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                            .getInt(PreferenceKeys.rearBeautyLevelKey(), 0);
                }
            }
        } else if (isFlashOn) {
            delayIcon.setImageResource(R.drawable.ic_beauty_tone_sel);
            toneText.setTextColor(0xffffff00);
            // Tone, face lift and big eyes each have one stored level with a default of 0, shared
            // by both cameras.
            level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                    .getInt(PreferenceKeys.beautyToneLevelKey(), 0);
        } else if (faceLiftSelected) {
            brightnessIcon.setImageResource(R.drawable.ic_beauty_facelift_sel);
            faceLiftText.setTextColor(0xffffff00);
            level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                    .getInt(PreferenceKeys.beautyFaceliftLevelKey(), 0);
        } else if (bigEyesSelected){
            bigEyesButton.setImageResource(R.drawable.ic_beauty_big_eyes_sel);
            bigEyesText.setTextColor(0xffffff00);
            level = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this)
                    .getInt(PreferenceKeys.beautyBigeyesLevelKey(), 0);
        }
        // Uses the same call as the level buttons, so switching tabs restores that tab's saved
        // level.
        setBeautyLevel2(level);
    }
}
