package com.filter.more.filter;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;

import com.filter.more.EglUtil;

/**
 * The canvas of the player and the composer: draws the decoder's frame (an external OES texture)
 * into the video rect, over a background of one colour, a picture or the frame itself blurred
 * inside the background rect, on black. Rects are left, top, right, bottom as fractions of the
 * canvas (0, 0 is the top-left corner); the texture rect picks the part of the frame that is shown.
 */
public class TestFliter extends GlFilter {
    public static final int BACKGROUND_BLUR = 0;
    public static final int BACKGROUND_COLOR = 1;
    public static final int BACKGROUND_BITMAP = 2;
    /** Transform mode: the texture rect is stretched over the video rect. */
    public static final int TRANSFORM_STRETCH = 0;
    /** Transform mode: the frame keeps its ratio inside the video rect (needs setRatio). */
    public static final int TRANSFORM_KEEP_RATIO = 1;

    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "uniform sampler2D backgroundTexture;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "uniform vec4 videoRect;\n"
            + "uniform vec4 textureRect;\n"
            + "uniform vec4 backgroundRect;\n"
            + "uniform vec4 backgroundColor;\n"
            + "uniform float backgroundType;\n"
            + "vec4 blurred(vec2 p) {\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            vec2 q = p + vec2(float(x), float(y)) * 0.02;\n"
            + "            sum += texture2D(sTexture, (uSTMatrix * vec4(q.x, 1.0 - q.y, 0.0, 1.0)).xy);\n"
            + "        }\n"
            + "    }\n"
            + "    return sum / 25.0;\n"
            + "}\n"
            + "bool inside(vec2 p, vec4 r) {\n"
            + "    return p.x >= r.x && p.x <= r.z && p.y >= r.y && p.y <= r.w;\n"
            + "}\n"
            + "void main() {\n"
            + "    vec2 p = vec2(vTextureCoord.x, 1.0 - vTextureCoord.y);\n"
            + "    vec4 color = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "    if (inside(p, backgroundRect)) {\n"
            + "        vec2 b = (p - backgroundRect.xy) / (backgroundRect.zw - backgroundRect.xy);\n"
            + "        color = backgroundType == 2.0 ? texture2D(backgroundTexture, b) : backgroundType == 0.0 ? blurred(b) : backgroundColor;\n"
            + "    }\n"
            + "    if (inside(p, videoRect)) {\n"
            + "        vec2 v = mix(textureRect.xy, textureRect.zw, (p - videoRect.xy) / (videoRect.zw - videoRect.xy));\n"
            + "        color = texture2D(sTexture, (uSTMatrix * vec4(v.x, 1.0 - v.y, 0.0, 1.0)).xy);\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    private final float[] stMatrix = new float[16];
    private final float[] videoRect = {0, 0, 1, 1};
    private final float[] textureRect = {0, 0, 1, 1};
    private final float[] backgroundRect = {0, 0, 1, 1};
    private final float[] backgroundColor = {0, 0, 0, 1};
    private int backgroundType = BACKGROUND_COLOR;
    private Bitmap backgroundBitmap;
    private boolean backgroundChanged;
    private int backgroundTexture = EglUtil.NO_TEXTURE;
    private int transformMode = TRANSFORM_STRETCH;
    private float ratio;
    private Handler handler;
    private boolean playing;

    public TestFliter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        Matrix.setIdentityM(stMatrix, 0);
    }

    /**
     * The SurfaceTexture's transform of the frame's texture coordinates.
     */
    public void setStMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, stMatrix, 0, 16);
    }

    public void setVideoRect(float left, float top, float right, float bottom) {
        set(videoRect, left, top, right, bottom);
    }

    public void setTextureRect(float left, float top, float right, float bottom) {
        set(textureRect, left, top, right, bottom);
    }

    public void setBackgroundRect(float left, float top, float right, float bottom) {
        set(backgroundRect, left, top, right, bottom);
    }

    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        set(backgroundColor, red, green, blue, alpha);
    }

    /**
     * BACKGROUND_BITMAP shows the background bitmap, BACKGROUND_BLUR the frame blurred; any other
     * type the background colour.
     */
    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
        this.backgroundChanged = true;
    }

    public void setTransformMode(int transformMode) {
        this.transformMode = transformMode;
    }

    /**
     * The composer's name for the transform mode.
     */
    public void setOesFilterType(int type) {
        setTransformMode(type);
    }

    /**
     * The frame's width over its height, used by TRANSFORM_KEEP_RATIO; 0 stretches.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * While playing, the handler gets message 1 (pause) once the drawn time reaches the end of
     * the last clip.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void setTime(long time) {
        super.setTime(time);
        if (playing && handler != null && !videoBeans.isEmpty()
                && time >= videoBeans.get(videoBeans.size() - 1).getSegmentEnd()) {
            playing = false;
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onTextureBound(int textureId) {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    }

    @Override
    protected void onSetUniforms() {
        float[] rect = videoRect.clone();
        float rectWidth = (rect[2] - rect[0]) * viewWidth;
        float rectHeight = (rect[3] - rect[1]) * viewHeight;
        if (transformMode == TRANSFORM_KEEP_RATIO && ratio > 0 && rectWidth > 0 && rectHeight > 0) {
            // Shrink one side of the rect about its centre so the frame keeps its ratio.
            float[] scale = {1, 1};
            if (ratio > rectWidth / rectHeight) {
                scale[1] = rectWidth / ratio / rectHeight;
            } else {
                scale[0] = rectHeight * ratio / rectWidth;
            }
            for (int i = 0; i < 2; i++) {
                float center = (rect[i] + rect[i + 2]) / 2;
                float half = (rect[i + 2] - rect[i]) * scale[i] / 2;
                rect[i] = center - half;
                rect[i + 2] = center + half;
            }
        }
        GLES20.glUniformMatrix4fv(findLocation("uSTMatrix"), 1, false, stMatrix, 0);
        GLES20.glUniform4fv(findLocation("videoRect"), 1, rect, 0);
        GLES20.glUniform4fv(findLocation("textureRect"), 1, textureRect, 0);
        GLES20.glUniform4fv(findLocation("backgroundRect"), 1, backgroundRect, 0);
        GLES20.glUniform4fv(findLocation("backgroundColor"), 1, backgroundColor, 0);
        GLES20.glUniform1f(findLocation("backgroundType"), backgroundType);
        if (backgroundChanged && backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            deleteBackgroundTexture();
            backgroundTexture = EglUtil.loadTexture(backgroundBitmap, EglUtil.NO_TEXTURE, false);
            backgroundChanged = false;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture);
        GLES20.glUniform1i(findLocation("backgroundTexture"), 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        super.release();
        deleteBackgroundTexture();
        backgroundChanged = true;
    }

    private void deleteBackgroundTexture() {
        if (backgroundTexture != EglUtil.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{backgroundTexture}, 0);
            backgroundTexture = EglUtil.NO_TEXTURE;
        }
    }

    private static void set(float[] values, float a, float b, float c, float d) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
    }
}
