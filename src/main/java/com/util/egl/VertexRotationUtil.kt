package com.util.egl

import android.opengl.Matrix

object VertexRotationUtil {

    /**
     * For the named angles, ordinal times 90 gives the degrees: ROTATION_270 is ordinal 3.
     */
    enum class Rotation {
        NORMAL,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270;

        /** The angle in degrees: 0, 90, 180 or 270. */
        fun asInt(): Int = ordinal * 90
    }

    /**
     * The rotation of a clockwise angle in degrees; any multiple of 90, negative ones included,
     * maps to its named angle (-90 is ROTATION_270), and other angles round towards zero to one.
     */
    @JvmStatic
    fun fromDegrees(degrees: Int): Rotation = Rotation.values()[((degrees / 90) % 4 + 4) % 4]

    /**
     * The matrix that places the full-screen quad's vertices: each vertex is turned clockwise by
     * rotation about the centre and then scaled by scaleX and scaleY along the screen's axes
     * (negated on a flipped axis). For example ROTATION_90 moves the right edge's midpoint (1, 0)
     * to the bottom (0, -scaleY).
     */
    @JvmStatic
    fun getMatrix(rotation: Rotation, scaleX: Float, scaleY: Float, flipHorizontal: Boolean, flipVertical: Boolean): FloatArray {
        val matrix = FloatArray(16)
        Matrix.setIdentityM(matrix, 0)
        Matrix.scaleM(matrix, 0, if (flipHorizontal) -scaleX else scaleX, if (flipVertical) -scaleY else scaleY, 1f)
        Matrix.rotateM(matrix, 0, -90f * rotation.ordinal, 0f, 0f, 1f)
        return matrix
    }

}
