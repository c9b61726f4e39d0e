/*
 * Robolectric tests that drive VideoEditActivity through its panels with clicks and synthetic
 * touch events, then press export and read the VideoProcessConfig carried in the intent it starts
 * for a result. Each test opens a fresh editor with two clips and clears the DeviceGl shadow's
 * recorded uniforms and textures. A test opens a menu panel, makes a choice, confirms or cancels
 * it, and only then exports. export() clears the static isExporting flag, so a test can export
 * more than once. One test builds VideoProgressActivity from the sent intent to see a filter draw,
 * and another reopens the project from its saved draft.
 */
package com.prinono.studio.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.filter.more.filter.FilterType;
import com.filter.more.filter.GlFilter;
import com.filter.more.filter.GlLookUpTableFilter;
import com.filter.more.filter.TestFliter;
import com.prinono.studio.editor.ext.EditorOptionsKt;
import com.util.AssetsUtils;
import com.util.egl.VideoProcessConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Colour filter, FX, art effects, adjustments and transitions, ratio, background:
 * each choice made in its panel lands in the lists the export turns into GL filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceGl.class, DeviceGl.Textures.class})
public class EditorEffectJobsTest {

    // A JUnit rule, so it runs around every test, while the editor itself comes from
    // EditorProject's static helpers.
    @Rule
    public final EditorProject project = new EditorProject();

    // Reassigned in the draft test when the project is reopened, so the helpers always work on the
    // current editor.
    private VideoEditActivity editor;

    @Before
    public void openTwoClips() throws Exception {
        // Without this, texture and uniform counts would carry over between tests; the size-1
        // texture assertions depend on starting from an empty record.
        DeviceGl.reset();
        // The clips last 4000 ms (landscape) and 3000 ms (portrait), for a 7000 ms timeline; that
        // total is the colour filter's end time, and the 4000 ms cut is where the transition is
        // centred.
        editor = EditorProject.open(EditorProject.picked(EditorProject.video("a.mp4", 4000, 1280, 720),
                EditorProject.video("c.mp4", 3000, 720, 1280))).get();
    }

    // The menu click takes effect only after the main looper runs, so the panel is read after
    // idle().
    private View menu(int id) {
        editor.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return editor.getCurrentPanel().getView();
    }

    // Down time and event time are the same instant, with the touch at (10, 10) and no meta state.
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Holds effect index of an FX or art panel down while 1 s of the video plays. */
    private void hold(View panel, int index) {
        // The index counts child views of the list in layout order, so it matches the option index
        // used in the export assertions, such as 3 for configOptions().get(3).
        View item = ((ViewGroup) panel.findViewById(R.id.ll_container)).getChildAt(index);
        touch(item, MotionEvent.ACTION_DOWN);
        // Advancing the looper clock by a second lets the panel's timed callbacks run while the
        // item is held, so the recorded FX span has endTimeMs above startTimeMs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(item, MotionEvent.ACTION_UP);
    }

    /** Drags the adjustment bar from its middle to its right end (the brightness panel's 50). */
    private void slideToMax(View panel) {
        // The x values come from the bar's laid-out width, so the down lands at half its width and
        // the move reaches its full width.
        View bar = panel.findViewById(R.id.seekbar_controll);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
    }

    private Intent export() {
        editor.findViewById(R.id.tv_edit_export).performClick();
        // The editor starts the export screen for a result, so the intent is taken from the
        // shadow's queue of started-for-result activities.
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        // Cleared after every export so that the next export in the same test, as in the draft
        // test, starts with the flag false.
        VideoEditActivity.isExporting = false;
        return sent.intent;
    }

    private static VideoProcessConfig config(Intent export) {
        // getSerializableExtra returns null when the extra is absent, so a missing config fails at
        // the first list access.
        return (VideoProcessConfig) export.getSerializableExtra("videoProcessConfig");
    }

    @Test
    public void eachFilterEffectAndAdjustmentChosenLandsInItsExportList() {
        // Row 1 is expected to be "Hefe"; row 0 is the original picture, as the other filter tests
        // use it.
        View filters = menu(R.id.tv_menu_filter);
        ((ViewGroup) filters.findViewById(R.id.ll_container)).getChildAt(1).performClick();
        filters.findViewById(R.id.iv_confirm).performClick();
        View fx = menu(R.id.tv_menu_fx);
        hold(fx, 3);
        fx.findViewById(R.id.iv_confirm).performClick();
        View art = menu(R.id.tv_menu_art);
        hold(art, 0);
        art.findViewById(R.id.iv_confirm).performClick();
        View adjust = menu(R.id.tv_menu_adjust);
        slideToMax(adjust);
        adjust.findViewById(R.id.iv_adjust_confirm).performClick();

        Intent sent = export();
        VideoProcessConfig config = config(sent);
        assertEquals("Hefe", sent.getStringExtra("videoFilterName"));
        assertEquals(1, config.filterConfigList.size());
        assertEquals("Hefe", config.filterConfigList.get(0).filterName);
        // 7000 is 4000 + 3000, so the colour filter covers the whole project and not one clip.
        assertEquals(7000, config.filterConfigList.get(0).endTimeMs);
        assertEquals(1, config.fxFilterConfigList.size());
        VideoProcessConfig.FilterConfig held = config.fxFilterConfigList.get(0);
        // The held row index and the configOptions index are the same, 3, so the name must match.
        assertEquals(EditorOptionsKt.configOptions().get(3).getOptionName(), held.filterName);
        assertTrue(held.endTimeMs > held.startTimeMs);
        assertEquals(1, config.artFxFilterConfigList.size());
        assertEquals(FilterType.SOBEL.name(), config.artFxFilterConfigList.get(0).filterName);
        assertEquals(1, config.adjustFilterConfigList.size());
        assertEquals(FilterType.BRIGHTNESS.name(), config.adjustFilterConfigList.get(0).filterName);
        // The bar moved from middle to end gives 50, the value the javadoc of slideToMax names.
        assertEquals(50, config.adjustFilterConfigList.get(0).adjustProgress, 0.01);

        // the export screen's brightness filter draws with the slider's value (50 of 100)
        VideoProgressActivity progress = Robolectric.buildActivity(VideoProgressActivity.class, sent).setup().get();
        // The first period of the composer's adjustment filters is the brightness filter; drawing
        // it with texture 0 and null buffers only records its uniforms through DeviceGl.
        GlFilter brightness = progress.mp4Composer.adjustmentFilters.getPeriods().get(0).getFilter();
        brightness.drawFrame(0, null, null);
        // The progress of 50 reaches the shader as 50 / 100 = 0.5.
        assertEquals(0.5f, DeviceGl.uniforms.get("brightness"), 0.001f);
    }

    @Test
    public void cancelledEffectsAndTheOriginalPictureLeaveNothingInTheExport() {
        View filters = menu(R.id.tv_menu_filter);
        ((ViewGroup) filters.findViewById(R.id.ll_container)).getChildAt(2).performClick();
        ((ViewGroup) filters.findViewById(R.id.ll_container)).getChildAt(0).performClick();
        filters.findViewById(R.id.iv_confirm).performClick();
        // an FX kept by its panel's OK, then one held and cancelled
        View fx = menu(R.id.tv_menu_fx);
        hold(fx, 0);
        fx.findViewById(R.id.iv_confirm).performClick();
        menu(R.id.tv_menu_fx);
        hold(fx, 1);
        // Cancel drops only the effect held in this visit, and the one kept earlier by OK remains.
        fx.findViewById(R.id.iv_fx_cancel).performClick();
        View art = menu(R.id.tv_menu_art);
        hold(art, 1);
        art.findViewById(R.id.iv_fx_cancel).performClick();
        View adjust = menu(R.id.tv_menu_adjust);
        slideToMax(adjust);
        // The slider moved to 50 and then cancelled leaves no adjustment in the export.
        adjust.findViewById(R.id.iv_adjust_cancel).performClick();

        VideoProcessConfig config = config(export());
        assertEquals(0, config.filterConfigList.size());
        assertEquals(1, config.fxFilterConfigList.size());
        assertEquals(EditorOptionsKt.configOptions().get(0).getOptionName(), config.fxFilterConfigList.get(0).filterName);
        assertEquals(0, config.artFxFilterConfigList.size());
        assertEquals(0, config.adjustFilterConfigList.size());
    }

    @Test
    public void aColourFilterDrawsWithItsOwnLookUpTableAndTheOriginalWithNone() {
        String path = EditorOptionsKt.filterPathOf("Walden");
        GlFilter walden = FilterType.createGlFilter("Walden", path, RuntimeEnvironment.getApplication());
        assertTrue(walden instanceof GlLookUpTableFilter);
        walden.drawFrame(0, null, null);
        // The lookup-table filter uploads exactly one texture, its table bitmap.
        assertEquals(1, DeviceGl.textures.size());
        Bitmap table = AssetsUtils.loadBitmap(RuntimeEnvironment.getApplication(), path, null);
        Bitmap uploaded = DeviceGl.textures.get(0);
        assertEquals(512, uploaded.getWidth());
        // The uploaded texture is compared at one sample pixel with the asset loaded directly, to
        // show it is that filter's own table.
        assertEquals(table.getPixel(300, 400), uploaded.getPixel(300, 400));
        // each named look has its table among the assets
        for (int i = 1; i < VideoEditActivity.filterOptions().size(); i++) {
            String name = VideoEditActivity.filterOptions().get(i).getOptionName();
            assertTrue(name, FilterType.createGlFilter(name, EditorOptionsKt.filterPathOf(name), editor) instanceof GlLookUpTableFilter);
        }

        GlFilter original = FilterType.createGlFilter("", EditorOptionsKt.filterPathOf(""), RuntimeEnvironment.getApplication());
        assertFalse(original instanceof GlLookUpTableFilter);
        original.drawFrame(0, null, null);
        // Still one texture after the original draws, so the filter built from "" uploads none.
        assertEquals(1, DeviceGl.textures.size());
    }

    @Test
    public void aTransitionRatioAndBlurredBackgroundGoToTheExport() {
        RecyclerView clips = editor.findViewById(R.id.rv_clips);
        // Each clip row carries its own transition button; this one belongs to the first clip.
        clips.getChildAt(0).findViewById(R.id.iv_add_transition).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView transitions = editor.getCurrentPanel().getView().findViewById(R.id.rv_transition);
        // Row 1 of the transition list is expected to be the PIXEL filter.
        transitions.getChildAt(1).performClick();
        editor.getCurrentPanel().getView().findViewById(R.id.iv_transition_confirm).performClick();
        View ratio = menu(R.id.tv_menu_ratio);
        ratio.findViewById(R.id.fl_16_9).performClick();
        ratio.findViewById(R.id.iv_ratio_confirm).performClick();
        View background = menu(R.id.tv_menu_background);
        RecyclerView tiles = background.findViewById(R.id.rv_background);
        tiles.getChildAt(1).findViewById(R.id.iv_bg_texture).performClick();
        background.findViewById(R.id.iv_bubbletext_confirm).performClick();

        Intent sent = export();
        VideoProcessConfig config = config(sent);
        assertEquals(1, config.transitionFilterConfigList.size());
        VideoProcessConfig.FilterConfig transition = config.transitionFilterConfigList.get(0);
        assertEquals(FilterType.PIXEL.name(), transition.filterName);
        // over the last half second of the first clip and the first of the second
        assertEquals(3500, transition.startTimeMs);
        assertEquals(4500, transition.endTimeMs);
        assertEquals("16:9", sent.getStringExtra("videoSaveRatioName"));
        // 16 / 9 ≈ 1.778, given as the float ratio beside its name.
        assertEquals(16f / 9f, sent.getFloatExtra("videoRatio", 0), 0.001f);
        // The default of -1 makes a missing extra fail the test instead of matching a mode.
        assertEquals(TestFliter.BACKGROUND_BLUR, sent.getIntExtra("videoBackMode", -1));
    }

    @Test
    public void aPictureBackgroundGoesToTheExport() {
        View background = menu(R.id.tv_menu_background);
        RecyclerView tiles = background.findViewById(R.id.rv_background);
        // row 1 is the blur; the rows after it are the pictures of assets/sticker/bg_textures
        tiles.getChildAt(2).findViewById(R.id.iv_bg_texture).performClick();
        background.findViewById(R.id.iv_bubbletext_confirm).performClick();
        Intent sent = export();
        assertEquals(TestFliter.BACKGROUND_BITMAP, sent.getIntExtra("videoBackMode", -1));
        // Only the asset-relative prefix is checked, because the file name depends on the asset
        // folder's contents.
        assertTrue(sent.getStringExtra("videoBackgroundBitmapUrl").startsWith("sticker/bg_textures/"));
    }

    @Test
    public void theFrameChoicesKeepToTheirClipsAndSurviveADraft() throws Exception {
        RecyclerView clips = editor.findViewById(R.id.rv_clips);
        // the last clip offers no transition; a transition set, then taken away with None, and set again
        assertEquals(View.GONE, clips.getChildAt(1).findViewById(R.id.iv_add_transition).getVisibility());
        clips.getChildAt(0).findViewById(R.id.iv_add_transition).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView transitions = editor.getCurrentPanel().getView().findViewById(R.id.rv_transition);
        transitions.getChildAt(2).performClick();
        // Row 0 is None; exporting while the panel is still open shows that choosing it removed
        // the transition.
        transitions.getChildAt(0).performClick();
        assertEquals(0, config(export()).transitionFilterConfigList.size());
        // Row 4, confirmed this time, is expected after the reload to be BADTV3.
        transitions.getChildAt(4).performClick();
        editor.getCurrentPanel().getView().findViewById(R.id.iv_transition_confirm).performClick();
        View background = menu(R.id.tv_menu_background);
        // Row 0 of the background list holds a nested colour list, and its fifth swatch is
        // expected to be #ff5c5c.
        RecyclerView colours = ((RecyclerView) background.findViewById(R.id.rv_background)).getChildAt(0).findViewById(R.id.color_list);
        colours.getChildAt(4).findViewById(R.id.icon).performClick();
        background.findViewById(R.id.iv_bubbletext_confirm).performClick();
        Intent sent = export();
        assertEquals(TestFliter.BACKGROUND_COLOR, sent.getIntExtra("videoBackMode", -1));
        assertEquals(Color.parseColor("#ff5c5c"), sent.getIntExtra("videoBackgackgroundColor", 0));
        // Going back is the step before the draft file is read, and the reload below depends on
        // that file holding the project.
        editor.onBackPressed();

        // The draft file's JSON has an "id" array, and its first entry names the draft to reopen.
        String id = new JSONObject(new String(Files.readAllBytes(EditorProject.draftFile().toPath()), StandardCharsets.UTF_8))
                .getJSONArray("id").get(0).toString();
        // Reopening replaces the editor, so the export below reads only state restored from the
        // draft.
        editor = EditorProject.open(EditorProject.draft(id)).get();
        sent = export();
        assertEquals(FilterType.BADTV3.name(), config(sent).transitionFilterConfigList.get(0).filterName);
        assertEquals(TestFliter.BACKGROUND_COLOR, sent.getIntExtra("videoBackMode", -1));
        assertEquals(Color.parseColor("#ff5c5c"), sent.getIntExtra("videoBackgackgroundColor", 0));
    }
}
