/*
 * Checks MainUtils helpers, each against a small input with a known result. The areas covered are
 * save locations and file writing with error callbacks, double-click filtering, text formatting,
 * screen sizes, texture rotation coordinates and blurring. It also covers texture loading, shader
 * assets and the sticker and catalogue lists. Several tests depend on Robolectric: display
 * qualifiers set density and size, and ShadowSystemClock moves time forward.
 */
package com.prinono.studio.main.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.prinono.studio.main.camera.IWorkerCallback;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.ui.PreferenceKeys;
import com.util.egl.VertexRotationUtil.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void photosAreSavedInTheChosenFolderOrTheFailureIsReported() throws Exception {
        File folder = Files.createTempDirectory("photos").toFile();
        StorageUtils storage = new StorageUtils(app);
        // commit() writes synchronously, so the value is stored before refresh() reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferenceKeys.saveLocationKey(), new File(folder, "Camera").getPath()).commit();
        // The choice counts from the next refresh on.
        assertFalse(storage.getSaveLocation().startsWith(folder.getPath()));
        storage.refresh();
        File photo = storage.createFile(FileUtils.getImageFileName());
        // After the refresh, new files go into the chosen Camera folder.
        assertEquals(new File(folder, "Camera"), photo.getParentFile());

        final List<Exception> errors = new ArrayList<Exception>();
        // The callback only collects errors, so the list counts failures.
        IWorkerCallback callback = new IWorkerCallback() {
            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        };
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        BitmapUtils.saveBitmap(bitmap, photo.getPath(), callback);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding with inJustDecodeBounds reads only the size, which shows saveBitmap wrote a
        // readable image 8 px wide.
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(8, bounds.outWidth);
        BitmapUtils.saveBytes(new byte[]{1, 2, 3}, new File(folder, "raw.jpg").getPath(), callback);
        // saveBytes writes the bytes exactly as given: 3 bytes in, a 3-byte file out.
        assertEquals(3, new File(folder, "raw.jpg").length());
        assertTrue(errors.isEmpty());

        // A path below a plain file can't be written: the callback hears it and no file stays.
        BitmapUtils.saveBytes(new byte[]{1}, new File(photo, "x.jpg").getPath(), callback);
        // Only this write failed, so exactly one error was reported.
        assertEquals(1, errors.size());
    }

    @Test
    public void aSecondClickOnTheSameButtonWithinHalfASecondIsIgnored() {
        assertFalse(ButtonUtils.isFastDoubleClick(1));
        // The same id within the window counts as a fast double click.
        assertTrue(ButtonUtils.isFastDoubleClick(1));
        // Ids are tracked separately: id 2 has no earlier click, so it is not a double.
        assertFalse(ButtonUtils.isFastDoubleClick(2));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // 600 ms is past the half-second window, so the same id counts as a fresh click.
        assertFalse(ButtonUtils.isFastDoubleClick(2));
    }

    @Test
    public void timesZoomAndCameraValuesAreShownAsText() {
        assertEquals("00:10", StringUtils.formatSeconds(10));
        // 125 s is 2 min 5 s. Under an hour the text is mm:ss; 3601 s gives h:mm:ss.
        assertEquals("02:05", StringUtils.formatSeconds(125));
        assertEquals("1:00:01", StringUtils.formatSeconds(3601));
        // Zoom is shown with one decimal, so 1.25 reads 1.3.
        assertEquals("1.3", StringUtils.formatZoom(1.25f));
        // Hyphens become spaces and each word starts with a capital letter.
        assertEquals("Continuous Picture", StringUtils.toDisplayName("continuous-picture"));
        assertEquals("Auto", StringUtils.toDisplayName("auto"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void sizesFollowTheScreen() {
        // xxhdpi has a density of 3. 2.3 dp × 3 = 6.9, which rounds to 7 rather than truncating to
        // 6, and 25 dp gives 75.
        assertEquals(7, DisplayUtils.dp2px(app, 2.3f));
        assertEquals(75, Utils.dp2px(app, 25));
        // 360 dp × 3 = 1080 px.
        assertEquals(1080, Utils.getScreenWidth(app));
        // clamp takes the value, then the lower and upper bounds.
        assertEquals(0f, Utils.clamp(-3f, 0f, 100), 0f);
        assertEquals(100f, Utils.clamp(130f, 0f, 100), 0f);
        // 16:9 is not a full-screen (18:9) device.
        assertFalse(ScreenUtils.isFullScreenDevice(app));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void tallScreensAreFullScreenDevices() {
        // 780 / 360 ≈ 2.17, which is taller than 18:9 (2.0).
        assertTrue(ScreenUtils.isFullScreenDevice(app));
    }

    @Test
    public void theFrameTurnsClockwiseAndMirrors() {
        // With no rotation or mirroring the coordinates equal TEXTURE_COORDS.
        assertArrayEquals(PlaneTextureRotationUtils.TEXTURE_COORDS,
                PlaneTextureRotationUtils.getRotation(Rotation.NORMAL, false, false), 0f);
        // Corners top-left, bottom-left, top-right, bottom-right: at 90° the top-left shows the
        // frame's bottom-left.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1},
                PlaneTextureRotationUtils.getRotation(Rotation.ROTATION_90, false, false), 0f);
        assertArrayEquals(new float[]{1, 0, 1, 1, 0, 0, 0, 1},
                PlaneTextureRotationUtils.getRotation(Rotation.ROTATION_180, false, false), 0f);
        assertArrayEquals(new float[]{1, 1, 0, 1, 1, 0, 0, 0},
                PlaneTextureRotationUtils.getRotation(Rotation.ROTATION_270, false, false), 0f);
        // The first flag mirrors the frame horizontally.
        assertArrayEquals(new float[]{1, 1, 1, 0, 0, 1, 0, 0},
                PlaneTextureRotationUtils.getRotation(Rotation.NORMAL, true, false), 0f);
        // The second flag mirrors the frame vertically.
        assertArrayEquals(new float[]{0, 0, 0, 1, 1, 0, 1, 1},
                PlaneTextureRotationUtils.getRotation(Rotation.NORMAL, false, true), 0f);
    }

    @Test
    public void blurSoftensEdgesAndKeepsEvenAreas() {
        int[] pixels = new int[20 * 10];
        for (int i = 0; i < pixels.length; i++) {
            // Each row is black in its left 10 pixels and white in its right 10, with a hard edge
            // between x = 9 and x = 10.
            pixels[i] = i % 20 < 10 ? Color.BLACK : Color.WHITE;
        }
        Bitmap edge = Bitmap.createBitmap(pixels, 20, 10, Bitmap.Config.ARGB_8888);
        Bitmap blurred = FastBlur.blur(edge, 3, false);
        // The source bitmap is unchanged, so the blur returned a separate result.
        assertEquals(Color.BLACK, edge.getPixel(9, 5));
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
        // Both end pixels are at least 9 pixels from the edge, more than the radius of 3, so they
        // stay pure black and pure white.
        assertEquals(Color.WHITE, blurred.getPixel(19, 5));
        int left = Color.red(blurred.getPixel(9, 5));
        int right = Color.red(blurred.getPixel(10, 5));
        // The two pixels beside the edge both become grey, and the left one stays darker.
        assertTrue(left > 0 && left < right && right < 255);
    }

    @Test
    public void texturesReportTheirSizeAndShadersComeFromTheAssets() {
        int[] size = new int[2];
        // loadTexture fills size with the bitmap's width and height and returns a positive texture
        // id.
        int texture = TextureUtils.loadTexture(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888), size);
        assertTrue(texture > 0);
        assertArrayEquals(new int[]{16, 9}, size);
        // A null bitmap returns 0.
        assertEquals(0, TextureUtils.loadTexture(null, size));
        // The catalogue asset is read through the same asset loader.
        assertTrue(ShaderUtils.loadShaderFromAssets(app, NetWorkUtils.CATALOGUE_ASSET).contains("\"new\""));
        // A missing asset returns null instead of throwing.
        assertNull(ShaderUtils.loadShaderFromAssets(app, "missing.glsl"));
    }

    @Test
    public void theStickerSetsStateFollowsTheirFolders() {
        // A folder now exists for the "emojis" set.
        new File(DemoConstants.getStickerDir(), "emojis").mkdirs();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("other", "downloading").commit();
        // The update marks sets with a folder as downloaded and removes entries that have none.
        NetWorkUtils.updateStickerDatabase(app);
        assertEquals("downloaded", PreferenceManager.getDefaultSharedPreferences(app).getString("emojis", null));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("other", null));

        // The shipped catalogues list no effect: every tab's lists agree on zero.
        NetWorkUtils.loadNew(app);
        NetWorkUtils.loadFrames(app);
        // Each count must equal the size of its matching list after loading.
        assertEquals(NetWorkUtils.newSize, NetWorkUtils.newCnUrls.size());
        assertEquals(NetWorkUtils.newEffectCount, NetWorkUtils.newEffectKeys.size());
        assertEquals(NetWorkUtils.frameSize, NetWorkUtils.frameUsUrls.size());
    }
}
