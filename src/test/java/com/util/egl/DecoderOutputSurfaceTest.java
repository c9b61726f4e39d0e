/*
 * Checks how decoded pictures are placed on the output. FillMode.getScale is called with a
 * rotation, the input size, the output size and an optional custom item, and returns x and y scale
 * factors. VertexRotationUtil builds turn, scale and flip matrices. DecoderOutputSurface combines
 * these into its final MVP matrix. Every matrix is judged by where place sends a vertex.
 */
package com.util.egl;

import android.opengl.Matrix;

import com.filter.more.filter.GlFilter;
import com.filter.mp4compose.FillMode;
import com.filter.mp4compose.FillModeCustomItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DecoderOutputSurfaceTest {

    /** Where the matrix puts the vertex (x, y). */
    private static float[] place(float[] matrix, float x, float y) {
        // multiplyMV needs a four-element result. The vertex is given w = 1, and only x and y are
        // kept.
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, matrix, 0, new float[]{x, y, 0, 1}, 0);
        return new float[]{out[0], out[1]};
    }

    @Test
    public void fillModesScaleThePictureToTheOutput() {
        // Fitting 1920×1080 into 1080×1920 keeps x at 1 and shrinks y to (1080·1080)/(1920·1920) ≈
        // 0.316.
        assertArrayEquals(new float[]{1, 0.316f}, FillMode.PRESERVE_ASPECT_FIT.getScale(0, 1920, 1080, 1080, 1920, null), 0.001f);
        // Crop scales the other way: x grows to 1 / 0.316 ≈ 3.16 so the picture covers the whole
        // output.
        assertArrayEquals(new float[]{3.16f, 1}, FillMode.PRESERVE_ASPECT_CROP.getScale(0, 1920, 1080, 1080, 1920, null), 0.01f);
        // A 1080×1920 picture in a 1920×1920 square keeps y at 1 and narrows x to 1080 / 1920 =
        // 0.5625.
        assertArrayEquals(new float[]{0.5625f, 1}, FillMode.PRESERVE_ASPECT_FIT.getScale(0, 1080, 1920, 1920, 1920, null), 0.001f);
        // Turned a quarter, the landscape picture stands upright and fills the portrait output.
        assertArrayEquals(new float[]{1, 1}, FillMode.PRESERVE_ASPECT_FIT.getScale(90, 1920, 1080, 1080, 1920, null), 0.001f);
        // CUSTOM with no item leaves the picture unscaled.
        assertArrayEquals(new float[]{1, 1}, FillMode.CUSTOM.getScale(0, 1920, 1080, 1080, 1920, null), 0);
        assertArrayEquals(new float[]{2, 2}, FillMode.CUSTOM.getScale(0, 1920, 1080, 1080, 1920, new FillModeCustomItem(2, 0, 0, 0)), 0);
    }

    @Test
    public void verticesTurnClockwiseThenScaleAndFlip() {
        // ROTATION_90 takes (1, 0) to (0, −1), a clockwise turn.
        assertArrayEquals(new float[]{0, -1}, place(VertexRotationUtil.getMatrix(VertexRotationUtil.Rotation.ROTATION_90, 1, 1, false, false), 1, 0), 0.0001f);
        assertArrayEquals(new float[]{-1, 0}, place(VertexRotationUtil.getMatrix(VertexRotationUtil.Rotation.ROTATION_180, 1, 1, false, false), 1, 0), 0.0001f);
        // (1, 0) is first turned to (0, 1), and then y is halved, so turning comes before scaling.
        assertArrayEquals(new float[]{0, 0.5f}, place(VertexRotationUtil.getMatrix(VertexRotationUtil.Rotation.ROTATION_270, 1, 0.5f, false, false), 1, 0), 0.0001f);
        // The horizontal flip negates x only.
        assertArrayEquals(new float[]{-1, 1}, place(VertexRotationUtil.getMatrix(VertexRotationUtil.Rotation.NORMAL, 1, 1, true, false), 1, 1), 0.0001f);
        // Degrees wrap into 0–359: −90 becomes 270 and 450 becomes 90.
        assertEquals(VertexRotationUtil.Rotation.ROTATION_270, VertexRotationUtil.fromDegrees(-90));
        assertEquals(VertexRotationUtil.Rotation.ROTATION_90, VertexRotationUtil.fromDegrees(450));
    }

    @Test
    public void theFinalDrawPlacesTheOutputPictureByTheFillMode() {
        // A plain filter and an empty filter list. The fill mode is not set, and the first check
        // below gives the fitted result.
        DecoderOutputSurface surface = new DecoderOutputSurface(new GlFilter(), new GlFilterList());
        surface.setOutputResolution(new Resolution(1920, 1080));
        // Fitted: the landscape picture's corner lands at the full width, 0.316 of the height.
        assertArrayEquals(new float[]{1, 0.316f}, place(surface.getMvpMatrix(1080, 1920), 1, 1), 0.001f);
        surface.setFillMode(FillMode.CUSTOM);
        surface.setFlipVertical(true);
        // CUSTOM with no item gives a unit scale, and the vertical flip negates y.
        assertArrayEquals(new float[]{1, -1}, place(surface.getMvpMatrix(1080, 1920), 1, 1), 0.001f);
        surface.setFillModeCustomItem(new FillModeCustomItem(0.5f, 90, 0.25f, 0));
        // Once a custom item is set, CUSTOM places the picture from that item instead of the unit
        // scale, and the flipped corner moves to (0.75, 0.5).
        assertArrayEquals(new float[]{0.75f, 0.5f}, place(surface.getMvpMatrix(1080, 1920), 1, 1), 0.001f);
    }
}
