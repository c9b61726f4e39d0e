package com.prinono.studio.main.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.camera.s9.camera.R;
import com.prinono.studio.main.FilterShop.FilterShopActivity;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerMulti;
import com.prinono.studio.main.util.ButtonUtils;
import com.prinono.studio.main.util.NetWorkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import host.CameraHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's filters and its AR effects and stickers, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLookJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = device();
    }

    /**
     * CameraHost's device with free space (or the shutter refuses to take anything), in a fresh
     * process: the tests' shared class loader keeps the shutter's last click (on a clock that
     * starts again each test) and the effect flags from the test before.
     */
    static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraHost.install(app);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Field lastViewId = ButtonUtils.class.getDeclaredField("lastViewId");
        lastViewId.setAccessible(true);
        lastViewId.setInt(null, -1);
        CameraApplication.effectEnabled = false;
        CameraApplication.fullScreenEffect = false;
        return app;
    }

    @After
    public void tearDown() {
        // the online catalogues as they ship (the share test lists effects of its own)
        NetWorkUtils.loadNew(app);
    }

    static ActivityController<CameraPreviewActivity> launch(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<CameraPreviewActivity> controller =
                Robolectric.buildActivity(CameraPreviewActivity.class, launch).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view of a list's cell, laid out as the screen would. */
    static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView list(CameraPreviewActivity camera, int id) {
        return (RecyclerView) camera.findViewById(id);
    }

    /** A tap on the shutter button (it takes touches, not clicks). */
    static void shutter(CameraPreviewActivity camera) {
        View button = camera.findViewById(R.id.tpb);
        press(button, MotionEvent.ACTION_DOWN);
        press(button, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static void back(CameraPreviewActivity camera) {
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A private field of the screen's classes (the state the tests check has no getter). */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void filterListRandomFilterRemoveCompareAndTheStore() {
        CameraPreviewActivity camera = launch(app).get();
        camera.findViewById(R.id.ib_filter).performClick();
        idle();
        RecyclerView filters = list(camera, R.id.filter_list);
        assertTrue(filters.isShown());

        cell(filters, 5).performClick();
        assertEquals(FilterType.WARM_3, camera.getRender().getFilterType());
        assertTrue(camera.findViewById(R.id.remove_filter_effect).isShown());

        camera.findViewById(R.id.ib_random_filter).performClick();
        FilterType random = camera.getRender().getFilterType();
        int selected = ((FilterAdapter) filters.getAdapter()).getSelectedPosition();
        assertEquals(FilterType.values()[selected], random);

        // held down, the compare button shows the picture without the filter; let go, it is back
        View compare = camera.findViewById(R.id.ib_compare);
        press(compare, MotionEvent.ACTION_DOWN);
        assertEquals(FilterType.NONE, camera.getRender().getFilterType());
        press(compare, MotionEvent.ACTION_UP);
        assertEquals(random, camera.getRender().getFilterType());

        camera.findViewById(R.id.remove_filter_effect).performClick();
        assertEquals(FilterType.NONE, camera.getRender().getFilterType());
        assertFalse(camera.findViewById(R.id.remove_filter_effect).isShown());

        // the list's first cell is the filter store
        cell(filters, 0).performClick();
        Intent store = shadowOf(camera).getNextStartedActivity();
        assertEquals(FilterShopActivity.class.getName(), store.getComponent().getClassName());
    }

    @Test
    public void builtInEffectAndStampApplyAndClear() throws Exception {
        CameraPreviewActivity camera = launch(app).get();
        // the built-in effects are copied out of the assets at start, off the main thread
        File params = new File(DemoConstants.getLocalEffectDir(), "10012_2/params.json");
        for (int i = 0; i < 100 && !params.exists(); i++) {
            Thread.sleep(50);
        }
        camera.findViewById(R.id.ib_sticker).performClick();
        idle();
        RecyclerView effects = list(camera, R.id.effect_list);
        assertEquals(3, effects.getAdapter().getItemCount());

        cell(effects, 1).findViewById(R.id.effect_root).performClick();
        GPUImageFilterGroupBase group = (GPUImageFilterGroupBase) field(camera, "filterGroup");
        List<?> chain = (List<?>) field(group, "filters");
        assertTrue(chain.get(1) instanceof DynamicStickerMulti);
        DynamicStickerData sticker = (DynamicStickerData) field(chain.get(1), "data");
        assertEquals("nose", sticker.items.get(0).folder);
        assertTrue(camera.isFaceDetectionEnabled());
        assertTrue(camera.findViewById(R.id.remove_sticker_effect).isShown());

        // the remove button goes back to the plain pass-through group and stops the detection
        camera.findViewById(R.id.remove_sticker_effect).performClick();
        group = (GPUImageFilterGroupBase) field(camera, "filterGroup");
        assertEquals(1, ((List<?>) field(group, "filters")).size());
        assertFalse(camera.isFaceDetectionEnabled());

        // the stamps (tab 7): a tap puts one on the picture, a second tap clears them
        cell(list(camera, R.id.sticker_tab_list), 7).performClick();
        idle();
        RecyclerView stamps = list(camera, R.id.sticker_list);
        assertEquals(3, stamps.getAdapter().getItemCount());
        cell(stamps, 0).performClick();
        assertTrue(camera.hasStickers());
        cell(stamps, 0).performClick();
        assertFalse(camera.hasStickers());
    }

    @Test
    public void onlineListsTakeTheFailurePath() {
        CameraPreviewActivity camera = launch(app).get();
        camera.findViewById(R.id.ib_sticker).performClick();
        idle();
        RecyclerView tabs = list(camera, R.id.sticker_tab_list);

        // the emoji set's address stays encrypted: the download fails and the tab is as before
        StickerTabAdapter tabAdapter = (StickerTabAdapter) tabs.getAdapter();
        String[] before = tabAdapter.activeDownloadUrls;
        cell(tabs, 8).performClick();
        assertEquals("downloading", PreferenceManager.getDefaultSharedPreferences(app).getString("emojis", null));
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        idle();
        assertFalse(download.isShowing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("emojis", null));
        assertNotSame(before, tabAdapter.activeDownloadUrls);
        assertFalse(new File(DemoConstants.getStickerDir(), "emojis").exists());

        // the glasses catalogue ships empty: its cells offer no address, the dialog only closes
        cell(tabs, 4).performClick();
        idle();
        RecyclerView online = list(camera, R.id.online_effect_list);
        cell(online, 0).findViewById(R.id.effect_root).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(empty.isShowing());
        assertEquals("downloading", PreferenceManager.getDefaultSharedPreferences(app).getString("glasses_1", null));
        empty.findViewById(R.id.close).performClick();
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("glasses_1", null));
        assertEquals(0, NetWorkUtils.glassesSize);

        // a row past the fifteenth (a placeholder) bound into that cell takes no tap
        RecyclerView.ViewHolder recycled = online.getChildViewHolder(cell(online, 0));
        online.getAdapter().onBindViewHolder(recycled, 16);
        recycled.itemView.findViewById(R.id.effect_root).performClick();
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("glasses_1", null));
    }

    @Test
    public void theLockedEffectAsksForAShareThenUnlocks() throws Exception {
        ActivityController<CameraPreviewActivity> controller = launch(app);
        CameraPreviewActivity camera = controller.get();
        // a "new" catalogue of six effects, the sixth (new_6, the locked one) downloaded; the
        // addresses don't decrypt, so they pass through as they are
        for (int i = 1; i <= 6; i++) {
            NetWorkUtils.newCnUrls.add("cdn/new_" + i + ".zip");
            NetWorkUtils.newUsUrls.add("cdn/new_" + i + ".zip");
            NetWorkUtils.newCnThumbnails.add("/missing/" + i + ".png");
            NetWorkUtils.newUsThumbnails.add("/missing/" + i + ".png");
        }
        NetWorkUtils.newSize = 6;
        NetWorkUtils.newEffectCount = 6;
        assertTrue(new File(DemoConstants.getOnlineEffectDir(), "new_6").mkdirs());

        camera.findViewById(R.id.ib_sticker).performClick();
        idle();
        cell(list(camera, R.id.sticker_tab_list), 2).performClick();
        idle();
        RecyclerView online = list(camera, R.id.online_effect_list);
        assertEquals(6, online.getAdapter().getItemCount());
        cell(online, 5).findViewById(R.id.effect_root).performClick();
        back(camera);

        shutter(camera);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // back from the share, the effect is unlocked: the next shot asks no more
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("not_show_share_dialog", false));
        shutter(camera);
        assertSame(share, ShadowDialog.getLatestDialog());
    }
}
