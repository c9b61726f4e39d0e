package com.filter.more.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.filter.more.EglUtil;

/**
 * Shows a still picture (the image of a picture clip) instead of the frame: the picture keeps its
 * ratio, centred, and the frame shows around it. Without a picture the frame passes through.
 */
public class ImageTypeVideoFilter extends GlFilter {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform lowp sampler2D imageTexture;\n"
            + "uniform vec2 imageScale;\n"
            + "void main() {\n"
            + "    vec2 uv = (vec2(vTextureCoord.x, 1.0 - vTextureCoord.y) - 0.5) / imageScale + 0.5;\n"
            + "    if (imageScale.x > 0.0 && uv.x >= 0.0 && uv.x <= 1.0 && uv.y >= 0.0 && uv.y <= 1.0) {\n"
            + "        gl_FragColor = texture2D(imageTexture, uv);\n"
            + "    } else {\n"
            + "        gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "    }\n"
            + "}\n";

    private Bitmap image;
    private boolean imageChanged;
    private int imageTexture = EglUtil.NO_TEXTURE;

    public ImageTypeVideoFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        this.imageChanged = true;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.IMAGE_TYPE_VIDEO;
    }

    @Override
    protected void onSetUniforms() {
        if (imageChanged && image != null && !image.isRecycled()) {
            deleteImageTexture();
            imageTexture = EglUtil.loadTexture(image, EglUtil.NO_TEXTURE, false);
            imageChanged = false;
        }
        // The share of the output the picture covers on each axis: a 4:3 picture on a 9:16 output
        // spans the whole width and 0.42 of the height.
        float[] scale = {0, 0};
        if (imageTexture != EglUtil.NO_TEXTURE && image != null && viewWidth > 0 && viewHeight > 0) {
            float imageRatio = (float) image.getWidth() / image.getHeight();
            float viewRatio = (float) viewWidth / viewHeight;
            scale[0] = imageRatio > viewRatio ? 1 : imageRatio / viewRatio;
            scale[1] = imageRatio > viewRatio ? viewRatio / imageRatio : 1;
        }
        GLES20.glUniform2fv(findLocation("imageScale"), 1, scale, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(findLocation("imageTexture"), 3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        super.release();
        deleteImageTexture();
        imageChanged = true;
    }

    private void deleteImageTexture() {
        if (imageTexture != EglUtil.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
            imageTexture = EglUtil.NO_TEXTURE;
        }
    }
}
