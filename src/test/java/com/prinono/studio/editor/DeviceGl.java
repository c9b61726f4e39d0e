package com.prinono.studio.editor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GL as a device gives it, for the editor's filters and export: the limits a phone reports (the
 * host's GL reports 0, which no export frame fits), each uniform location standing for its name,
 * and the values and pictures the filters hand to GL kept for the tests to read.
 */
@Implements(GLES20.class)
public class DeviceGl extends ShadowGLES20 {
    static final Map<String, Float> uniforms = new HashMap<>();
    static final List<Bitmap> textures = new ArrayList<>();
    private static final List<String> names = new ArrayList<>();

    static void reset() {
        uniforms.clear();
        textures.clear();
    }

    @Implementation
    protected static void glGetIntegerv(int name, int[] values, int offset) {
        boolean limit = name == GLES20.GL_MAX_TEXTURE_SIZE || name == GLES20.GL_MAX_RENDERBUFFER_SIZE;
        values[offset] = limit ? 4096 : 0;
    }

    /** The filters' shaders have two attributes; any other name is a uniform's (-1 here). */
    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return name.equals("aPosition") ? 0 : name.equals("aTextureCoord") ? 1 : -1;
    }

    @Implementation
    protected static synchronized int glGetUniformLocation(int program, String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
        return names.indexOf(name) + 1;
    }

    @Implementation
    protected static synchronized void glUniform1f(int location, float value) {
        if (location > 0) {
            uniforms.put(names.get(location - 1), value);
        }
    }

    /** Pictures uploaded as textures. */
    @Implements(GLUtils.class)
    public static class Textures {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            textures.add(bitmap);
        }
    }
}
