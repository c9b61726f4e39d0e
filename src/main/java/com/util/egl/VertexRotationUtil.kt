package com.util.egl

object VertexRotationUtil {

    /**
     * For the named angles, ordinal times 90 gives the degrees: ROTATION_270 is ordinal 3.
     */
    enum class Rotation {
        NORMAL,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270
    }

}
