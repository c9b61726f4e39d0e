/*
 * Builds its whole view tree in code: the swatch, then four label and slider rows in the order of
 * CHANNELS. The colour is never stored; getColor reads it from the sliders each time. Every slider
 * change repaints the swatch from that value. Instances are made only through create, starting
 * white with the alpha row hidden.
 */
package com.prinono.studio.editor.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour picker to put in a dialog: a swatch of the colour above one slider per channel (alpha,
 * red, green, blue, 0..255). With the alpha slider hidden the colour is opaque. getColorValue
 * gives the colour as "#AARRGGBB".
 */
public class ColorPickerLayout extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * This order fixes the slider indices: 0 alpha, 1 red, 2 green, 3 blue.
     */
    private static final String[] CHANNELS = {"A", "R", "G", "B"};

    private View swatch;
    private SeekBar[] sliders = new SeekBar[4];
    private LinearLayout alphaRow;
    /**
     * While false, getColor ignores the alpha slider and uses 255.
     */
    private boolean alphaSliderVisible;

    private ColorPickerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16dp in pixels, reused as the layout unit: the swatch is three units tall and the labels
        // two units wide. At density 2 that is 32px of padding and a 96px swatch.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 3));
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(CHANNELS[i]);
            row.addView(label, new LayoutParams(padding * 2, LayoutParams.WRAP_CONTENT));
            sliders[i] = new SeekBar(context);
            sliders[i].setMax(255);
            sliders[i].setOnSeekBarChangeListener(this);
            // Zero width with weight 1 lets the slider fill whatever the label leaves.
            row.addView(sliders[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(row);
            if (i == 0) {
                alphaRow = row;
            }
        }
        // Must run after the loop, because updateSwatch reads every slider and the swatch.
        setAlphaSliderVisible(false);
        setColor(Color.WHITE);
    }

    public static ColorPickerLayout create(FragmentActivity activity) {
        return new ColorPickerLayout(activity);
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        alphaRow.setVisibility(visible ? VISIBLE : GONE);
        updateSwatch();
    }

    public void setColor(int color) {
        // Each setProgress may repaint through onProgressChanged. The final updateSwatch covers
        // the case where no slider value changes.
        sliders[0].setProgress(Color.alpha(color));
        sliders[1].setProgress(Color.red(color));
        sliders[2].setProgress(Color.green(color));
        sliders[3].setProgress(Color.blue(color));
        updateSwatch();
    }

    private int getColor() {
        // For example, with sliders at 128, 255, 0, 0 and alpha hidden, the result is 0xFFFF0000.
        int alpha = alphaSliderVisible ? sliders[0].getProgress() : 255;
        return Color.argb(alpha, sliders[1].getProgress(), sliders[2].getProgress(), sliders[3].getProgress());
    }

    public String getColorValue() {
        // For example, opaque red gives "#FFFF0000".
        return ColorPickerPreference.b(getColor());
    }

    private void updateSwatch() {
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Repaints for every change, whether from the user or from setColor.
        updateSwatch();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
