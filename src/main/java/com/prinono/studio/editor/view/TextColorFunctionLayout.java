/*
 * Edits the style of one TextSticker: text color and opacity, label background color and opacity,
 * background corner radius, and shadow radius and X/Y offset. When inflation finishes, the view
 * looks up its children, attaches two horizontal color lists and six seek bars to this class as
 * listener, and binds four tabs. setCurrentTextSticker must then be called so the controls reflect
 * the sticker and the first tab is shown. Tab clicks highlight one tab and show its matching panel
 * while hiding the other three. User changes from sliders and color lists are converted from
 * slider units into sticker units and written directly into the shared currentTextSticker.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.adapter.TextBackgroundColorAdapter;
import com.prinono.studio.editor.adapter.TextStickerColorAdapter;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.view.bubbleseekbar.BubbleSeekBar;

/**
 * 文字样式编辑控制面板
 */
public class TextColorFunctionLayout extends RelativeLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TextBackgroundColorAdapter.OnTextBackgroundColorItemClickListener,
        TextStickerColorAdapter.OnTextColorItemClickListener,
        BubbleSeekBar.OnProgressChangedListener {
    /**
     * Used only as the log tag in onTextBackgroundColorItemClick.
     */
    String tag = getClass().getName();



    private TextStickerColorAdapter textStickerColorAdapter; //文字颜色
    private TextBackgroundColorAdapter textBackgroundColorAdapter;   //背景色

    private RecyclerView textColorRecycler;
    private RecyclerView labelColorRecycler;

    private TextView tabText;   //文字颜色tab
    private TextView tabLabel;  //标签颜色tab
    private TextView tabRadius;  //背景圆角tab
    private TextView tabShadow;  //阴影tab

    private RelativeLayout textFunctionLayout;    //文字颜色面板
    private RelativeLayout labelFunctionLayout;   //标签颜色面板
    private RelativeLayout cornerFunctionLayout;  //背景圆角面板
    private RelativeLayout shadowFunctionLayout;  //阴影面板


    // 文字透明度
    private BubbleSeekBar textAlphaSeekBar;
    // 背景透明度
    private BubbleSeekBar textBgAlphaSeekBar;
    // 背景圆角
    private BubbleSeekBar textBgCornerSeekBar;
    // 阴影距离
    private BubbleSeekBar shadowDistanceSeekBar;
    // x轴偏移量
    private SeekBar shadowXSeekBar;
    // y轴偏移量
    private SeekBar shadowYSeekBar;
    //文字透明度百分比
    private TextView textAlphaPercent;
    //标签透明度百分比
    private TextView labelAlphaPercent;
    //背景4角矩形的百分比
    private TextView bgCornerPercent;
    //阴影大小百分比
    private TextView shadowPercent;

    /**
     * One instance is added to both color recyclers, giving each list 12 dp of start and end
     * spacing.
     */
    private VideoThumbSpacingItemDecoration spacingItemDecoration;
    /**
     * Null until setCurrentTextSticker runs. The color-item and shadow-offset callbacks
     * dereference it without a null check, so a sticker must be set before those controls are
     * used.
     */
    private TextSticker currentTextSticker;

    public TextColorFunctionLayout(Context context) {
        super(context);
    }

    public TextColorFunctionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextColorFunctionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * initViews must run first, because both bind methods call into fields it assigns; reversing
     * the order would hit null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews(); // 初始化view
        bindTabListeners(); // 绑定Tab监听
        bindAdapterListeners(); // 绑定Adapter监听


    }

    /**
     * Resolves every child by id and configures ranges. The color adapters are built with the
     * application context rather than the view's context.
     */
    private void initViews() {

        //----------文本区域------------
        //文本颜色
        textColorRecycler = (RecyclerView) findViewById(R.id.rv_textcolor);
        textStickerColorAdapter = new TextStickerColorAdapter(getContext().getApplicationContext());
        textColorRecycler.setAdapter(textStickerColorAdapter);
        //标签颜色
        labelColorRecycler = (RecyclerView) findViewById(R.id.rv_labelcolor);
        textBackgroundColorAdapter = new TextBackgroundColorAdapter(getContext().getApplicationContext());
        labelColorRecycler.setAdapter(textBackgroundColorAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textColorRecycler.setLayoutManager(layoutManager);
        spacingItemDecoration = new VideoThumbSpacingItemDecoration();
        spacingItemDecoration.setStartSpacing(DisplayUtil.dp2px(12));
        spacingItemDecoration.setEndSpacing(DisplayUtil.dp2px(12));
        textColorRecycler.addItemDecoration(spacingItemDecoration);

        // A second layout manager is needed because a RecyclerView layout manager can be attached
        // to only one RecyclerView at a time.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        labelColorRecycler.setLayoutManager(layoutManager2);
        labelColorRecycler.addItemDecoration(spacingItemDecoration);


        //----------功能Tab区域------------
        //文本颜色
        tabText = (TextView) findViewById(R.id.tab_text);
        //标签颜色
        tabLabel = (TextView) findViewById(R.id.tab_label);
        //背景圆角
        tabRadius = (TextView) findViewById(R.id.tab_radius);
        //阴影
        tabShadow = (TextView) findViewById(R.id.tab_shadow);


        //----------功能区域------------
        //文本颜色面板
        textFunctionLayout = (RelativeLayout) findViewById(R.id.text_function_layout);
        //标签颜色面板
        labelFunctionLayout = (RelativeLayout) findViewById(R.id.label_function_layout);
        //背景圆角面板
        cornerFunctionLayout = (RelativeLayout) findViewById(R.id.corner_function_layout);
        //阴影面板
        shadowFunctionLayout = (RelativeLayout) findViewById(R.id.shadow_function_layout);

        //----------文本颜色面板------------
        //文本颜色透明度
        textAlphaSeekBar = (BubbleSeekBar) findViewById(R.id.text_alpha_seekbar);
        textAlphaSeekBar.setOnProgressChangedListener(this);
        // Each bubble seek bar is set to 0..100 through its fields, so its progress reads directly
        // as a percentage.
        textAlphaSeekBar.max=100;
        textAlphaSeekBar.min=0;

        //----------标签颜色面板------------
        //标签颜色透明度
        textBgAlphaSeekBar = (BubbleSeekBar) findViewById(R.id.text_bg_alpha_seekbar);
        textBgAlphaSeekBar.setOnProgressChangedListener(this);
        textBgAlphaSeekBar.max=100;
        textBgAlphaSeekBar.min=0;

        //----------背景圆角面板------------
        //背景圆角半径
        textBgCornerSeekBar = (BubbleSeekBar) findViewById(R.id.text_bg_corner_seekbar);
        textBgCornerSeekBar.setOnProgressChangedListener(this);
        textBgCornerSeekBar.max=100;
        textBgCornerSeekBar.min=0;
        //----------阴影面板------------
        //阴影距离
        shadowDistanceSeekBar = (BubbleSeekBar) findViewById(R.id.shadow_distance_seekbar);
        shadowDistanceSeekBar.setOnProgressChangedListener(this);
        shadowDistanceSeekBar.max=100;
        shadowDistanceSeekBar.min=0;

        //阴影X方向偏移量
        shadowXSeekBar = (SeekBar) findViewById(R.id.shadow_x_seekbar);
        // Progress 100 is the zero point, so offsets span -10..+10 in steps of 0.1. For example,
        // progress 150 becomes an offset of 5.0 and progress 30 becomes -7.0.
        shadowXSeekBar.setMax(200);
        shadowXSeekBar.setOnSeekBarChangeListener(this);
        //阴影Y方向偏移量
        shadowYSeekBar = (SeekBar) findViewById(R.id.shadow_y_seekbar);
        shadowYSeekBar.setMax(200);
        shadowYSeekBar.setOnSeekBarChangeListener(this);

        //百分比
        //文字透明度百分比
        textAlphaPercent = (TextView) findViewById(R.id.tv_text_alpha_precent);
        //背景圆角百分比
        bgCornerPercent = (TextView) findViewById(R.id.tv_bg_corner_precent);
        //标签透明度百分比
        labelAlphaPercent = (TextView) findViewById(R.id.tv_label_alpha_precent);
        //阴影大小百分比
        shadowPercent = (TextView) findViewById(R.id.tv_shadow_precent);


    }

    private void bindTabListeners() {
        tabText.setOnClickListener(this);
        tabLabel.setOnClickListener(this);
        tabRadius.setOnClickListener(this);
        tabShadow.setOnClickListener(this);
    }


    private void bindAdapterListeners() {
        textStickerColorAdapter.setOnTextColorItemClickListener(this);
        textBackgroundColorAdapter.setOnTextBackgroundColorItemClickListener(this);
    }

    public TextSticker getmCurrentTextSticker() {
        return currentTextSticker;
    }

    /**
     * Converts the sticker's stored values into slider positions, the inverse of the
     * onProgressChanged formulas. Alpha 0..255 is divided by 2.55, so 255 gives 100 and 204 gives
     * 80. The corner radius becomes a percentage of dp2px(10), so a radius of half that gives 50.
     * The shadow radius is multiplied by 10, so 3.5 gives 35. A shadow offset of -2.5 gives 75.
     */
    public void setCurrentTextSticker(TextSticker currentTextSticker) {
        this.currentTextSticker = currentTextSticker;
        //设置文字透明度
        textAlphaSeekBar.setProgress(currentTextSticker.getTextAlpha() / 2.55f);
        //设置标签透明度
        textBgAlphaSeekBar.setProgress(currentTextSticker.getBackgroundAlpha() / 2.55f);
        //设置4角圆角矩形角度
        textBgCornerSeekBar.setProgress(currentTextSticker.getBgCornerRadius() / ((float) DisplayUtil.dp2px(10)) * 100);
        //阴影距离
        shadowDistanceSeekBar.setProgress(currentTextSticker.getShadowRadius()*10);
        //阴影X方向偏移量
        shadowXSeekBar.setProgress((int) (currentTextSticker.getShadowX() * 10) + 100);
        //阴影Y方向偏移量
        shadowYSeekBar.setProgress((int) (currentTextSticker.getShadowY() * 10) + 100);

        // Every newly assigned sticker resets the panel to the text-color tab and its panel.
        selectTab(R.id.tab_text); // 默认选中第一个Tab
        showFunctionGroup(textFunctionLayout); // 默认显示第一个功能组合

    }

    /**
     * Each of the four tab ids highlights itself and shows its own panel. Clicks from any other
     * view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_text:
                selectTab(v.getId());
                showFunctionGroup(textFunctionLayout);
                break;

            case R.id.tab_label:
                selectTab(v.getId());
                showFunctionGroup(labelFunctionLayout);
                break;

            case R.id.tab_radius:
                selectTab(v.getId());
                showFunctionGroup(cornerFunctionLayout);
                break;

            case R.id.tab_shadow:
                selectTab(v.getId());
                showFunctionGroup(shadowFunctionLayout);
                break;

            default:
                break;
        }
    }


    /**
     * All four tabs are first reset to the dim color, then the chosen tab turns white, so at most
     * one tab is highlighted. An unknown id leaves the colors untouched.
     */
    private void selectTab(int tabId) {
        switch (tabId) {

            case R.id.tab_text:
                resetTabTextColors();
                tabText.setTextColor(Color.parseColor("#ffffff"));
                break;

            case R.id.tab_label:
                resetTabTextColors();
                tabLabel.setTextColor(Color.parseColor("#ffffff"));
                break;

            case R.id.tab_radius:
                resetTabTextColors();
                tabRadius.setTextColor(Color.parseColor("#ffffff"));
                break;

            case R.id.tab_shadow:
                resetTabTextColors();
                tabShadow.setTextColor(Color.parseColor("#ffffff"));
                break;

            default:
                break;
        }
    }

    private void resetTabTextColors() {
        tabLabel.setTextColor(Color.parseColor("#4c4c4c"));
        tabRadius.setTextColor(Color.parseColor("#4c4c4c"));
        tabText.setTextColor(Color.parseColor("#4c4c4c"));
        tabShadow.setTextColor(Color.parseColor("#4c4c4c"));
    }

    /**
     * Makes exactly the panel that matches visible and sets the other three to GONE. A group that
     * is none of the four changes nothing.
     */
    private void showFunctionGroup(ViewGroup viewGroup) {
        if (viewGroup.equals(textFunctionLayout)) {
            textFunctionLayout.setVisibility(VISIBLE);
            labelFunctionLayout.setVisibility(GONE);
            cornerFunctionLayout.setVisibility(GONE);
            shadowFunctionLayout.setVisibility(GONE);
        } else if (viewGroup.equals(labelFunctionLayout)) {
            labelFunctionLayout.setVisibility(VISIBLE);
            textFunctionLayout.setVisibility(GONE);
            shadowFunctionLayout.setVisibility(GONE);
            cornerFunctionLayout.setVisibility(GONE);
        } else if (viewGroup.equals(cornerFunctionLayout)) {
            textFunctionLayout.setVisibility(GONE);
            labelFunctionLayout.setVisibility(GONE);
            shadowFunctionLayout.setVisibility(GONE);
            cornerFunctionLayout.setVisibility(VISIBLE);
        } else if (viewGroup.equals(shadowFunctionLayout)) {
            textFunctionLayout.setVisibility(GONE);
            labelFunctionLayout.setVisibility(GONE);
            cornerFunctionLayout.setVisibility(GONE);
            shadowFunctionLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * The picked color is applied to the sticker immediately, without checking whether a sticker
     * is set.
     */
    @Override
    public void onTextColorItemClick(int textColor) {
        currentTextSticker.setTextColor(textColor);
    }


    /**
     * After the new background color is applied, the sticker's last background alpha is re-applied
     * with the flag false, and the label-alpha slider is moved to match. For example, a last alpha
     * of 204 puts the slider at 80.
     */
    @Override
    public void onTextBackgroundColorItemClick(int backgroundColor) {
        currentTextSticker.setBackgroundColor(backgroundColor);
        Log.d(tag, "onTextBackgroundColorItemClick: = " + currentTextSticker.getLastBackgroundAlpha());
        currentTextSticker.setBackgroundAlpha(currentTextSticker.getLastBackgroundAlpha(), false);
        textBgAlphaSeekBar.setProgress(currentTextSticker.getLastBackgroundAlpha() / 2.55f);
    }

    /**
     * Acts only when forceSetAlpha is true: the background alpha is set to 0 with the flag passed
     * through, and the slider is zeroed. With false, nothing happens.
     */
    @Override
    public void onBackgroundClear(boolean forceSetAlpha) {
        if (forceSetAlpha) {
            currentTextSticker.setBackgroundAlpha(0, forceSetAlpha);
            textBgAlphaSeekBar.setProgress(0);
        }
    }

    /**
     * Touch start and stop on the shadow offset bars need no handling; only progress changes are
     * used.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The bar that fired is identified by equality against the four fields. The sticker is written
     * only when b is true and a sticker is set.
     */
    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
        if (bubbleSeekBar.equals(textAlphaSeekBar)) {
            if (b && currentTextSticker != null) {
                // The percentage is scaled to 0..255 and truncated, so 50 becomes 127 and 100
                // becomes 255.
                currentTextSticker.setTextAlpha((int) (i*2.55f));
            }
        } else if (bubbleSeekBar.equals(textBgAlphaSeekBar)) {
            if (b && currentTextSticker != null) {
                currentTextSticker.setBackgroundAlpha((int) (i*2.55f), false);
            }
        } else if (bubbleSeekBar.equals(textBgCornerSeekBar)) {
            if (b && currentTextSticker != null) {
                // The percentage is applied to a 10 dp maximum radius. For example, with dp2px(10)
                // equal to 30, a value of 50 gives 15 px.
                currentTextSticker.setBgCornerRadius((int) (DisplayUtil.dp2px(10) * (i / 100f)));
            }
        } else if (bubbleSeekBar.equals(shadowDistanceSeekBar)) {
            if (b && currentTextSticker != null) {
                // The slider value is divided by 10, so 35 becomes a shadow radius of 3.5.
                currentTextSticker.setShadowRadius(i / 10f);
            }
        }
        // The percent label is refreshed whatever the value of b and whether or not a sticker is
        // set, so programmatic changes update the text too. It reads getProgress() instead of i.
        if (textAlphaPercent != null && bubbleSeekBar.equals(textAlphaSeekBar)) {
            textAlphaPercent.setText(textAlphaSeekBar.getProgress() + "%");
        } else if (labelAlphaPercent != null && bubbleSeekBar.equals(textBgAlphaSeekBar)) {
            labelAlphaPercent.setText(textBgAlphaSeekBar.getProgress() + "%");
        } else if (bgCornerPercent != null && bubbleSeekBar.equals(textBgCornerSeekBar)) {
            bgCornerPercent.setText(textBgCornerSeekBar.getProgress() + "%");
        } else if (shadowPercent != null && bubbleSeekBar.equals(shadowDistanceSeekBar)) {
            shadowPercent.setText(shadowDistanceSeekBar.getProgress() + "%");
        }
    }

    /**
     * b is SeekBar's fromUser flag. The setProgress calls in setCurrentTextSticker therefore do
     * not write back to the sticker, while user drags map (i - 100) / 10 into the offset, so 120
     * becomes 2.0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b) {
            if (seekBar.equals(shadowXSeekBar)) {
                currentTextSticker.setShadowX((i - 100) / 10f);
            } else if (seekBar.equals(shadowYSeekBar)) {
                currentTextSticker.setShadowY((i - 100) / 10f);
            }
        }
    }

    /**
     * Press and release on the bubble bars need no handling; values are applied in
     * onProgressChanged.
     */
    @Override
    public void onActionDown(BubbleSeekBar bubbleSeekBar, int symbol, float progress) {
    }

    @Override
    public void onActionUp(BubbleSeekBar bubbleSeekBar, int symbol, float progress, boolean stop) {
    }
}
