/*
 * Checks the colour values the editor's pickers produce: the string form ColorPickerPreference
 * converts to and from, the string a ColorPickerLayout reports with its alpha slider hidden or
 * shown, and the ints three swatch adapters pass to their click listeners. Each test works inside
 * a FragmentActivity built by Robolectric, which gives the layout and adapters their context.
 */
package com.prinono.studio.editor.colorpicker;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.adapter.BackgroundColorAdapter;
import com.prinono.studio.editor.adapter.TextBackgroundColorAdapter;
import com.prinono.studio.editor.adapter.TextStickerColorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The colour values the text and background pickers hand on. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickersTest {

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own freshly
     * set-up activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void colourValuesAreAARRGGBBStrings() {
        // a parses a "#AARRGGBB" string into an int and b formats an int back; in 0x803366CC, 80
        // is alpha and 33, 66, CC are red, green and blue.
        assertEquals(0xFFFFFFFF, ColorPickerPreference.a("#FFFFFFFF"));
        assertEquals(0x803366CC, ColorPickerPreference.a("#803366CC"));
        assertEquals("#803366CC", ColorPickerPreference.b(0x803366CC));
        assertEquals("#FF000000", ColorPickerPreference.b(0xFF000000));
    }

    @Test
    public void thePickerGivesItsColourWithAlphaOnlyWhenItsSliderShows() {
        ColorPickerLayout picker = ColorPickerLayout.create(activity);
        picker.setColor(0x803366CC);
        // With the alpha slider hidden, the reported string has FF for alpha even though 80 was
        // set.
        assertEquals("#FF3366CC", picker.getColorValue());

        picker.setAlphaSliderVisible(true);
        // Once the slider shows, the alpha of 80 that was set comes back in the string.
        assertEquals("#803366CC", picker.getColorValue());

        // the rows under the swatch: alpha, red, green, blue
        SeekBar red = (SeekBar) ((LinearLayout) picker.getChildAt(2)).getChildAt(1);
        // Progress 255 turns red from 33 to FF, while alpha 80, green 66 and blue CC stay as they
        // were.
        red.setProgress(255);
        assertEquals("#80FF66CC", picker.getColorValue());
    }

    /**
     * Creates a holder for one item, binds it to position and clicks its R.id.icon view, as a tap
     * on that swatch would, without a RecyclerView to lay it out.
     */
    private void tap(RecyclerView.Adapter adapter, int position) {
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.icon).performClick();
    }

    @Test
    public void theSwatchesHandOnTheirColours() {
        final List<String> picked = new ArrayList<>();
        TextStickerColorAdapter text = new TextStickerColorAdapter(activity);
        text.setOnTextColorItemClickListener(color -> picked.add("text " + Integer.toHexString(color)));
        // Position 0 of the text list hands on opaque black, ff000000.
        tap(text, 0);
        BackgroundColorAdapter background = new BackgroundColorAdapter(activity);
        background.setOnColorItemClickListener(color -> picked.add("background " + Integer.toHexString(color)));
        // Position 4 of the background list hands on ffff5c5c.
        tap(background, 4);
        TextBackgroundColorAdapter label = new TextBackgroundColorAdapter(activity);
        label.setOnTextBackgroundColorItemClickListener(new TextBackgroundColorAdapter.OnTextBackgroundColorItemClickListener() {
            @Override
            public void onTextBackgroundColorItemClick(int color) {
                picked.add("label " + Integer.toHexString(color));
            }

            @Override
            public void onBackgroundClear(boolean forceSetAlpha) {
                picked.add("label cleared " + forceSetAlpha);
            }
        });
        // Position 0 of the label list clears the background and passes forceSetAlpha true, where
        // position 1 hands on a colour.
        tap(label, 0);
        tap(label, 1);

        // The list keeps the order of the calls, so a listener that fired twice or not at all
        // would change the string.
        assertEquals("[text ff000000, background ffff5c5c, label cleared true, label ff000000]", picked.toString());
    }
}
