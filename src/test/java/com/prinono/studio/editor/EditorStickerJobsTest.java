/*
 * Tests that drive a VideoEditActivity, opened on a picked 4000 ms video, by clicking its menus,
 * panels and list items, then read the static lists that the export click fills. waitFor polls the
 * looper and real time for work that runs on worker threads. zip and png build the bodies the
 * EditorProject rule's proxy server returns for the download paths. page switches a panel's pager
 * before its fragment's views are looked up. The last test builds a StickerView by itself and
 * reads the opacity it draws at chosen times.
 */
package com.prinono.studio.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.filter.more.bean.AnimationInfoBean;
import com.filter.more.bean.StickerFilterInfoBean;
import com.prinono.studio.editor.view.BaseImageView;
import com.prinono.studio.editor.view.StickerView;
import com.raltaria.Animation_Cycle_Wobble;
import com.raltaria.Animation_Fade_In;
import com.raltaria.Animation_Fade_Out;
import com.raltaria.Animation_Slide_Fade_In_L2R;
import com.raltaria.Animation_Slide_Fade_Out_R2L;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's stickers, from the sticker and animation menu items of a picked project to
 * the lists the export reads: the bundled and the downloaded stickers with their animations, and
 * the Lottie animations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickerJobsTest {

    /**
     * Before each test the rule starts the local server and points the http.proxyHost and
     * http.proxyPort properties at it; after the test it clears them. A path must be given to
     * serve before the editor asks for it, or the request gets a 404.
     */
    @Rule
    public final EditorProject project = new EditorProject();

    /** Runs the main looper (its clock too) until the condition holds: downloads run on workers. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, each advancing the looper clock 10 ms and sleeping 10 ms of real
        // time, so roughly 10 s of each. The clock step lets delayed posts run, and the sleep
        // gives worker threads time to post their results.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked again after the loop so that a timeout fails here instead of
        // letting the test go on with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    /** A zip of (name, text) pairs; a null text stands for a red PNG. */
    static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Entries are read in pairs: an even index holds the entry name and the next index holds
        // its text. For example, zip("d/1.png", null) gives one entry holding a red PNG. An odd
        // count makes entries[i + 1] go out of bounds.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1] == null ? png(Color.RED) : entries[i + 1].getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // Closing the ZipOutputStream writes the archive's central directory, so the bytes are
        // read only after the close.
        zip.close();
        return bytes.toByteArray();
    }

    static byte[] png(int color) {
        // A solid 30 x 30 picture; PNG is lossless, so every pixel decodes back to the given
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Fragment page(VideoEditActivity activity, int pagerId, int index) {
        // The view is looked up in the panel the activity shows now, so a click that opens that
        // panel must come first.
        ViewPager pager = activity.getCurrentPanel().getView().findViewById(pagerId);
        pager.setCurrentItem(index);
        // Idling after the page change lets the pager's posted work run before callers read the
        // fragment's views.
        shadowOf(getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void aBundledStickerGetsItsInOutAndCycleAnimationsAndGoesToTheExport() throws Exception {
        // The clip lasts 4000 ms, which sets the sticker's end time checked below.
        File video = EditorProject.video("a.mp4", 4000, 1280, 720);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(video)).get();
        activity.findViewById(R.id.tv_menu_sticker).performClick();
        shadowOf(getMainLooper()).idle();
        activity.getCurrentPanel().getView().findViewById(R.id.rl_addsticker).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView emojis = page(activity, R.id.vp, 0).getView().findViewById(R.id.rv_sticker);
        // Item 0 of page 0 is the first bundled emoji; tapping it adds a sticker to the sticker
        // container.
        emojis.getChildAt(0).findViewById(R.id.iv_sticker).performClick();
        shadowOf(getMainLooper()).idle();
        ViewGroup stickers = activity.findViewById(R.id.fl_sticker_container);
        BaseImageView sticker = (BaseImageView) stickers.getChildAt(0);
        // the emoji's picture (assets/sticker/emojis/1.png.png), from now to the end of the edit
        assertEquals(Color.rgb(0xFF, 0xD2, 0x3C), sticker.getBitmap().getPixel(24, 24));
        assertEquals(4000, sticker.getEndTime());

        // in: slide in from the left, which brings its slide out; out: slide out to the right
        activity.getCurrentPanel().getView().findViewById(R.id.rl_addanimate).performClick();
        shadowOf(getMainLooper()).idle();
        View panel = activity.getCurrentPanel().getView();
        RecyclerView inOut = panel.findViewById(R.id.rv_in_out_animate);
        // Item 1 of the in/out list picks the in animation. The out tab then switches the same
        // list to out animations, from which item 2 is picked.
        inOut.getChildAt(1).findViewById(R.id.animate_item_layout).performClick();
        panel.findViewById(R.id.out).performClick();
        shadowOf(getMainLooper()).idle();
        inOut.getChildAt(2).findViewById(R.id.animate_item_layout).performClick();
        assertTrue(sticker.getAnimations().get(0) instanceof Animation_Slide_Fade_In_L2R);
        assertTrue(sticker.getAnimations().get(1) instanceof Animation_Slide_Fade_Out_R2L);
        // With both an in and an out animation set, the sticker's animation time is 500 ms.
        assertEquals(500, sticker.getAnimDuration());
        panel.findViewById(R.id.iv_sticker_animate_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        // The export click fills the static VideoEditActivity.stickerFilterInfoList, which is read
        // straight after.
        activity.findViewById(R.id.tv_edit_export).performClick();
        StickerFilterInfoBean exported = VideoEditActivity.stickerFilterInfoList.get(0);
        // assertSame checks that the export holds the sticker's own bitmap object, not an equal
        // picture.
        assertSame(sticker.getBitmap(), exported.getBitmap());
        assertEquals(sticker.getStickerMatrix(), exported.getMatrix());
        assertEquals(2, exported.getAnimations().size());
        assertEquals(500, exported.getAnimDuration());
        assertEquals(4000L, (long) exported.getEndTimeMs());
        // A cancelled export result brings the editor back, so the same sticker can be edited a
        // second time.
        activity.onActivityResult(VideoEditActivity.REQUEST_EXPORT, android.app.Activity.RESULT_CANCELED, null);

        // a cycle animation takes the place of both, over the cycle bar's second
        activity.getCurrentPanel().getView().findViewById(R.id.rl_addanimate).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView cycles = activity.getCurrentPanel().getView().findViewById(R.id.rv_cycle_animate);
        // Item 3 of the cycle list is the wobble. It replaces the in and out pair, so one
        // animation remains, running 1000 ms, with animate mode 2.
        cycles.getChildAt(3).findViewById(R.id.animate_item_layout).performClick();
        activity.findViewById(R.id.tv_edit_export).performClick();
        exported = VideoEditActivity.stickerFilterInfoList.get(0);
        assertEquals(1, exported.getAnimations().size());
        assertTrue(exported.getAnimations().get(0) instanceof Animation_Cycle_Wobble);
        assertEquals(1000, exported.getAnimDuration());
        assertEquals(2, sticker.getAnimate_mode());
    }

    @Test
    public void downloadedStickersAndLottieAnimationsPlayFromTheirFiles() throws Exception {
        // A pack of four frames. The dispatcher matches only the request's path, so the host the
        // editor asks for does not matter.
        project.serve("/video_editor/dynamic_sticker/dyn2.zip", zip("dyn2/wave/1.png", null, "dyn2/wave/2.png", null,
                "dyn2/wave/3.png", null, "dyn2/wave/4.png", null));
        // The bundled Lottie JSON is copied into the pack as both A.json and B.json, so each
        // downloaded entry is a valid animation.
        String json = new String(okio.Okio.buffer(okio.Okio.source(RuntimeEnvironment.getApplication().getAssets()
                .open("lottie_animation_json/in_out/anim_in_01.json"))).readByteArray(), StandardCharsets.UTF_8);
        project.serve("/video_editor/lottie_animate/mobilo.zip", zip("mobilo/A.json", json, "mobilo/B.json", json));
        File video = EditorProject.video("a.mp4", 4000, 1280, 720);
        VideoEditActivity activity = EditorProject.open(EditorProject.picked(video)).get();
        ViewGroup stickers = activity.findViewById(R.id.fl_sticker_container);

        // the first page of downloaded stickers: its zip comes from the project's server
        activity.findViewById(R.id.tv_menu_sticker).performClick();
        shadowOf(getMainLooper()).idle();
        activity.getCurrentPanel().getView().findViewById(R.id.rl_addsticker).performClick();
        shadowOf(getMainLooper()).idle();
        // Page 5 of the sticker pager holds downloaded stickers, which appear only after the
        // download button is pressed.
        Fragment downloads = page(activity, R.id.vp, 5);
        downloads.getView().findViewById(R.id.rl_download_button).performClick();
        final RecyclerView grid = downloads.getView().findViewById(R.id.rv_net_sticker);
        // The zip downloads and unpacks off the main thread, so the test waits until the grid
        // shows its one item.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_sticker).performClick();
        shadowOf(getMainLooper()).idle();
        BaseImageView animated = (BaseImageView) stickers.getChildAt(0);
        // frames 1 .. n-2 of the folder's n pictures, played in turn
        assertEquals(2, animated.getBitmapList().size());
        // Back closes the sticker panel so the animation menu item can be reached.
        activity.onBackPressed();

        // a Lottie animation of the assets, and one of the downloaded pack
        activity.findViewById(R.id.tv_menu_animation).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView bundled = page(activity, R.id.vp_animation, 0).getView().findViewById(R.id.rv_animation);
        bundled.getChildAt(0).findViewById(R.id.iv_animation).performClick();
        // The sticker already sits at index 0, so the first Lottie view is child 1.
        final LottieAnimationView lottie = (LottieAnimationView) stickers.getChildAt(1);
        final float[] played = {0};
        // Records the highest fraction reached; passing 0.5 shows the animation advances as the
        // looper clock runs.
        lottie.addAnimatorUpdateListener(animation -> played[0] = Math.max(played[0], animation.getAnimatedFraction()));
        waitFor(() -> played[0] > 0.5f);
        assertEquals(1000, lottie.getDuration());
        activity.onBackPressed();
        activity.findViewById(R.id.tv_menu_animation).performClick();
        shadowOf(getMainLooper()).idle();
        // Page 2 of the animation pager holds the downloadable pack.
        Fragment pack = page(activity, R.id.vp_animation, 2);
        pack.getView().findViewById(R.id.rl_download_button).performClick();
        final RecyclerView packGrid = pack.getView().findViewById(R.id.rv_net_animation);
        // Two items, one for each JSON file in the pack.
        waitFor(() -> packGrid.getChildCount() == 2);
        packGrid.getChildAt(1).findViewById(R.id.iv_animation).performClick();
        final LottieAnimationView downloaded = (LottieAnimationView) stickers.getChildAt(2);
        // The composition loads from the unpacked file asynchronously, so the export waits until
        // it is set.
        waitFor(() -> downloaded.getComposition() != null);

        activity.findViewById(R.id.tv_edit_export).performClick();
        // The frame-animated downloaded sticker is exported marked as a GIF.
        assertTrue(VideoEditActivity.stickerFilterInfoList.get(0).isGif());
        AnimationInfoBean first = VideoEditActivity.animationViewInfoList.get(0);
        assertEquals("lottie_animation_json/in_out/anim_in_01.json", first.getAnimName());
        assertEquals(1000, first.getAnimDuration());
        // The downloaded animation is named by its unpacked file's path, and item 1 is B.json.
        assertTrue(VideoEditActivity.animationViewInfoList.get(1).getAnimName().endsWith("mobilo" + File.separator + "B.json"));
    }

    /** Draws a white sticker at time (ms) and gives the opacity at its centre. */
    private static int alphaAt(StickerView sticker, long time) {
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // updateFrame runs before draw, so the alpha drawn is the one for that time.
        sticker.updateFrame(time);
        sticker.draw(new Canvas(frame));
        return Color.alpha(frame.getPixel((int) sticker.getCenterCoord()[0], (int) sticker.getCenterCoord()[1]));
    }

    @Test
    public void aStickerIsDrawnStillWhereNoneOfItsAnimationsRuns() {
        // Built without an activity; setViewSize gives it the area it places the bitmap in.
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication());
        sticker.setViewSize(320, 480);
        Bitmap white = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        sticker.setBitmap(white);
        sticker.setStartTime(0);
        sticker.setEndTime(4000);
        // With no animations, the sticker is fully opaque anywhere inside 0..4000 ms.
        assertEquals(255, alphaAt(sticker, 2000));

        sticker.setAnimDuration(1000);
        sticker.getAnimations().add(new Animation_Fade_In(0));
        sticker.getAnimations().add(new Animation_Fade_Out(0));
        // The fade-in runs over the first 1000 ms: at 500 ms, 255 * 500 / 1000 = 127.5, so 127
        // within a tolerance of 2.
        assertEquals(127, alphaAt(sticker, 500), 2);
        assertEquals(255, alphaAt(sticker, 2000));
        // The fade-out runs over the last 1000 ms: at 3750 ms, 250 ms remain, and 255 * 250 / 1000
        // = 63.75, so 63 within a tolerance of 2.
        assertEquals(63, alphaAt(sticker, 3750), 2);
    }
}
