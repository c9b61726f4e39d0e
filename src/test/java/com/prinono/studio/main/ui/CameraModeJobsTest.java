/*
 * Drives the camera screen's mode features end to end under Robolectric: the More list's toggles,
 * the beauty level, pro-mode camera settings, collages and the full-screen effect's ratio rule.
 * Each test starts from the shared device reset of CameraLookJobsTest plus a back camera whose
 * parameters are written before launch. It then taps views, idles the main looper and reads
 * private state by reflection through the helpers imported from that class. Settings that must
 * survive are checked on a second activity launched in the same application. The collage tests
 * count files in the save folder and delete each picture they make.
 */
package com.prinono.studio.main.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.camera.s9.camera.R;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.ui.module.CollageIndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.List;

import static com.prinono.studio.main.ui.CameraLookJobsTest.cell;
import static com.prinono.studio.main.ui.CameraLookJobsTest.field;
import static com.prinono.studio.main.ui.CameraLookJobsTest.idle;
import static com.prinono.studio.main.ui.CameraLookJobsTest.launch;
import static com.prinono.studio.main.ui.CameraLookJobsTest.list;
import static com.prinono.studio.main.ui.CameraLookJobsTest.shutter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The camera's beauty, HDR and More toggles, pro mode and collage, from
 * the launcher, on a device whose back camera offers scene modes, white balances, colour effects,
 * ISO values and video sizes, with large memory and free space.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraModeJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the shutter's last click and the effect flags left by earlier tests, and
        // registers free storage.
        app = CameraLookJobsTest.device();
        // Reports a 512 MB heap, the large-memory device the class describes.
        ShadowSystemProperties.override("dalvik.vm.heapsize", "512m");
        // Parameters are written through a camera opened and released before launch; the tests
        // rely on the activity's own camera 0 then offering these lists.
        Camera back = Camera.open(0);
        Camera.Parameters parameters = back.getParameters();
        parameters.set("video-size-values", "320x240,640x480");
        parameters.set("scene-mode-values", "auto,night,portrait,sports");
        parameters.set("scene-mode", "auto");
        parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent");
        parameters.set("whitebalance", "auto");
        parameters.set("effect-values", "none,mono,sepia,negative");
        parameters.set("effect", "none");
        // Index 1 of each list is what the pro-mode test picks: "100" here, "night", "daylight",
        // "mono" and "infinity" for the others.
        parameters.set("iso-values", "auto,100,200,400,800");
        parameters.set("iso", "auto");
        parameters.set("focus-mode-values", "auto,infinity,macro,continuous-picture");
        back.setParameters(parameters);
        back.release();
    }

    /**
     * Opens the More panel only when it is hidden, so consecutive calls keep it open instead of
     * tapping its button again.
     */
    private static void more(CameraPreviewActivity camera, int position) {
        if (!camera.findViewById(R.id.rl_more).isShown()) {
            camera.findViewById(R.id.ib_more).performClick();
            idle();
        }
        RecyclerView more = list(camera, R.id.rv_more);
        // The list is laid out at 320 wide and up to 470 high so that view holders exist; a
        // position not laid out would give a null holder and fail on the click.
        more.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        more.layout(0, 0, 320, more.getMeasuredHeight());
        more.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static List<String> moreValues(CameraPreviewActivity camera) throws Exception {
        // Values are indexed by More position, for example 3 grid, 5 timer, 6 sound, 9 reduction
        // and 12 night.
        return (List<String>) field(camera, "settingValues");
    }

    private static Camera.Parameters parameters(CameraPreviewActivity camera) throws Exception {
        // Reads from the camera object inside the engine, so the assertions see what reached the
        // camera rather than what the panel shows.
        return ((Camera) field(camera.getCameraView().getCameraEngine(), "camera")).getParameters();
    }

    private static int beautifyLevel(CameraPreviewActivity camera) throws Exception {
        return (Integer) field(camera.getRender(), "beautifyLevel");
    }

    @Test
    public void beautyHdrAndTheMoreTogglesAreKeptForTheNextStart() throws Exception {
        CameraPreviewActivity camera = launch(app).get();
        // Position 1 is HDR; the same tap twice turns it on and then off.
        more(camera, 1);
        assertTrue(camera.isHdrOn());
        more(camera, 1);
        assertFalse(camera.isHdrOn());
        // After these taps, 3, 5, 6 and 12 are checked again on the relaunched screen below.
        for (int position : new int[]{3, 5, 6, 7, 8, 10, 12}) {
            more(camera, position);
        }
        assertTrue(camera.isVignetteOn());
        // food mode brings radial tilt-shift with it; reduction then takes tilt-shift off
        assertTrue(camera.isFoodOn() && camera.isTiltShiftOn());
        // Reduction's stored value becomes "reduction_on", and turning it on takes tilt-shift off
        // again.
        more(camera, 9);
        assertEquals("reduction_on", moreValues(camera).get(9));
        assertFalse(camera.isTiltShiftOn());

        camera.findViewById(R.id.ib_beauty).performClick();
        idle();
        camera.findViewById(R.id.skin_level_3).performClick();
        assertEquals(3, beautifyLevel(camera));

        // A second launch in the same application, with nothing cleared, so it starts from the
        // choices saved above.
        CameraPreviewActivity next = launch(app).get();
        List<String> values = moreValues(next);
        assertEquals("grid_3x3", values.get(3));
        assertEquals("timer_3s", values.get(5));
        assertEquals("sound_on", values.get(6));
        assertEquals("night_on", values.get(12));
        next.findViewById(R.id.ib_beauty).performClick();
        idle();
        assertEquals(3, beautifyLevel(next));
        // The chosen level's label is drawn yellow on the new screen.
        assertEquals(Color.YELLOW, ((TextView) next.findViewById(R.id.skin_level_3)).getCurrentTextColor());
    }

    @Test
    public void proModeChoicesReachTheCameraParameters() throws Exception {
        CameraPreviewActivity camera = launch(app).get();
        // Position 2 turns pro mode on, which exposes the rows below.
        more(camera, 2);
        assertTrue(camera.isProOn());
        // Each pair is a row that opens its choices and the list those choices appear in.
        int[][] rows = {{R.id.ll_iso, R.id.rv_iso}, {R.id.ll_white_balance, R.id.rv_white_balance},
                {R.id.ll_scene, R.id.rv_scene}, {R.id.ll_color, R.id.rv_color}, {R.id.ll_focus, R.id.rv_focus}};
        for (int[] row : rows) {
            camera.findViewById(row[0]).performClick();
            idle();
            // Cell 1 is the second value of each list set in setUp.
            cell(list(camera, row[1]), 1).performClick();
            idle();
        }
        Camera.Parameters chosen = parameters(camera);
        assertEquals("100", chosen.get("iso"));
        assertEquals("daylight", chosen.getWhiteBalance());
        assertEquals("night", chosen.getSceneMode());
        assertEquals("mono", chosen.getColorEffect());
        assertEquals(Camera.Parameters.FOCUS_MODE_INFINITY, chosen.getFocusMode());

        // the exposure bar's right end is the camera's highest compensation (6 steps of 0.5)
        camera.findViewById(R.id.ll_exposure).performClick();
        idle();
        View bar = camera.findViewById(R.id.bsb_exposure);
        long now = SystemClock.uptimeMillis();
        // Down and up land on the bar's last pixel with no move between, so the bar goes straight
        // to its right end: 6 steps of 0.5 show as "3.0".
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        assertEquals(6, parameters(camera).getExposureCompensation());
        assertEquals("3.0", ((TextView) camera.findViewById(R.id.tv_exposure)).getText().toString());
    }

    /**
     * The renderer's GL thread never runs here: the test reports a surface of 48x64 and draws the
     * frames itself (GL calls do nothing, so each snapshot is blank), which runs the snapshots the
     * shutter and the auto-collage timer hand to it.
     */
    @Test
    public void collageCellsFillOneByOneIntoOnePicture() throws Exception {
        CameraPreviewActivity camera = launch(app).get();
        // Position 11 turns collage mode on before the 2x2 layout is chosen.
        more(camera, 11);
        camera.findViewById(R.id.ib_collage_2x2).performClick();
        idle();
        GLRender render = camera.getRender();
        render.onSurfaceChanged(null, 48, 64);
        CollageIndicatorView indicator = (CollageIndicatorView) camera.findViewById(R.id.collage_indicator_view);
        File folder = camera.getStorageUtils().getSaveFolder();
        for (int cell = 1; cell <= 4; cell++) {
            shutter(camera);
            // Three drawn frames give the snapshot handed over by the shutter a chance to run.
            for (int frame = 0; frame < 3; frame++) {
                render.onDrawFrame(null);
            }
            idle();
            // The indicator reads 1, 2 and 3 after the first three shots and wraps to 0 after the
            // fourth, when the collage is complete.
            assertEquals(cell % 4, field(indicator, "index"));
        }
        // The four cells end up in one saved file, not one per shot.
        File[] pictures = folder.listFiles();
        assertEquals(1, pictures.length);
        Bitmap collage = BitmapFactory.decodeFile(pictures[0].getPath());
        assertEquals(96, collage.getWidth());
        assertEquals(96, collage.getHeight());

        // auto-collage every 125 ms: one press takes the four cells
        camera.findViewById(R.id.ib_auto_collage).performClick();
        // Emptying the folder lets the loop below detect the auto-collage's picture.
        pictures[0].delete();
        shutter(camera);
        // Waits up to 50 times 100 ms, drawing a frame each time, since the timer's snapshots only
        // run when a frame is drawn here.
        for (int wait = 0; wait < 50 && folder.listFiles().length == 0; wait++) {
            Thread.sleep(100);
            render.onDrawFrame(null);
        }
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void collageCellsKeepTheOrderOfTheShots() throws Exception {
        CameraPreviewActivity camera = launch(app).get();
        CollageIndicatorView indicator = (CollageIndicatorView) camera.findViewById(R.id.collage_indicator_view);
        File folder = camera.getStorageUtils().getSaveFolder();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
                Color.WHITE, Color.BLACK, Color.GRAY};
        // per layout (collage type 1 to 6): the centre of each shot's cell, frames of 30x60
        int[][][] centres = {
                {{15, 30}, {45, 30}},
                {{15, 7}, {15, 22}},
                {{15, 15}, {45, 15}, {15, 45}, {45, 45}},
                {{10, 30}, {30, 30}, {50, 30}},
                {{15, 5}, {15, 15}, {15, 25}},
                {{15, 15}, {45, 15}, {75, 15}, {15, 45}, {45, 45}, {75, 45}, {15, 75}, {45, 75}, {75, 75}}};
        for (int type = 1; type <= 6; type++) {
            // A new collage per layout, so no cells carry over from the layout before.
            CollageUtils collage = new CollageUtils(camera, indicator);
            collage.setCollageType(type);
            // Layout numbers start at 1, so type 3 reads centres[2], the 2x2 grid whose second
            // shot (green) is checked at (45, 15).
            int[][] cells = centres[type - 1];
            for (int shot = 0; shot < cells.length; shot++) {
                Bitmap frame = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
                frame.eraseColor(colors[shot]);
                collage.addFrame(frame);
            }
            File[] pictures = folder.listFiles();
            assertEquals(1, pictures.length);
            Bitmap picture = BitmapFactory.decodeFile(pictures[0].getPath());
            for (int shot = 0; shot < cells.length; shot++) {
                int pixel = picture.getPixel(cells[shot][0], cells[shot][1]);
                String where = "type " + type + " shot " + shot;
                // Each channel may be off by 24, so the check is which shot fills the cell, not an
                // exact pixel.
                assertEquals(where, Color.red(colors[shot]), Color.red(pixel), 24);
                assertEquals(where, Color.green(colors[shot]), Color.green(pixel), 24);
                assertEquals(where, Color.blue(colors[shot]), Color.blue(pixel), 24);
            }
            // Deleting the picture keeps the next layout's count at one file.
            pictures[0].delete();
        }
    }

    @Test
    public void aFullScreenEffectLeavesWhenTheRatioIsNoLongerFull() throws Exception {
        // the camera was left on the full-screen ratio (a 16:9 picture size)
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A stored rear picture size of 1280 by 720 makes the screen start on the full-screen
        // ratio.
        preferences.edit().putString(PreferenceKeys.rearCameraResolutionKey(), "1280 720").commit();
        CameraPreviewActivity camera = launch(app).get();
        // frame 1 downloaded earlier: its cell applies it as a full-screen effect
        assertTrue(new File(DemoConstants.getOnlineEffectDir(), "frame_1").mkdirs());
        camera.findViewById(R.id.ib_sticker).performClick();
        idle();
        // Tab 6 holds the frame effects, and cell 0 of its online list is frame 1.
        cell(list(camera, R.id.sticker_tab_list), 6).performClick();
        idle();
        cell(list(camera, R.id.online_effect_list), 0).findViewById(R.id.effect_root).performClick();
        idle();
        assertTrue(camera.isFaceDetectionEnabled());
        assertTrue(CameraApplication.fullScreenEffect);

        // Back closes the effect panel before the ratio buttons are used.
        CameraLookJobsTest.back(camera);
        camera.findViewById(R.id.ib_collage).performClick();
        idle();
        // Leaving the full-screen ratio for 4:3 both stops face detection and clears the
        // full-screen flag.
        camera.findViewById(R.id.ib_ratio_4x3).performClick();
        idle();
        assertFalse(camera.isFaceDetectionEnabled());
        assertFalse(CameraApplication.fullScreenEffect);
    }
}
