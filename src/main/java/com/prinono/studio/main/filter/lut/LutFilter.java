package com.prinono.studio.main.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prinono.studio.main.filter.base.PassThroughFilter;
import com.prinono.studio.main.util.BitmapUtils;
import com.prinono.studio.main.util.TextureUtils;

/**
 * Maps every colour through a lookup table: a 512 x 512 image (PNG or JPEG file) of 8 x 8 tiles,
 * 64 x 64 pixels each, tile n holding blue level n and, inside it, red along x and green along
 * y, as the filter shop's packs ship them. A table that can't be read leaves the picture as it
 * is.
 */
public class LutFilter extends PassThroughFilter {
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform sampler2D uLut;\n"
            + "uniform float uHasLut;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    float blue = color.b * 63.0;\n"
            + "    vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
            + "    vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
            + "    vec2 inTile = vec2(0.5 / 512.0) + (63.0 / 512.0) * color.rg;\n"
            + "    vec4 c1 = texture2D(uLut, tile1 * 0.125 + inTile);\n"
            + "    vec4 c2 = texture2D(uLut, tile2 * 0.125 + inTile);\n"
            + "    vec4 mapped = mix(c1, c2, fract(blue));\n"
            + "    gl_FragColor = vec4(mix(color.rgb, mapped.rgb, uHasLut), color.a);\n"
            + "}\n";

    private final String lutPath;
    private int lutTexture;
    private int lutLocation;
    private int hasLutLocation;

    public LutFilter(Context context, String lutPath) {
        super(context, VERTEX_SHADER, FRAGMENT);
        this.lutPath = lutPath;
    }

    @Override
    protected void onInit() {
        lutLocation = uniform("uLut");
        hasLutLocation = uniform("uHasLut");
        Bitmap lut = BitmapUtils.decodeFile(lutPath);
        lutTexture = TextureUtils.loadTexture(lut, null);
        if (lut != null) {
            lut.recycle();
        }
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        GLES20.glUniform1i(lutLocation, 1);
        GLES20.glUniform1f(hasLutLocation, lutTexture != 0 ? 1.0f : 0.0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onAfterDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (lutTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
            lutTexture = 0;
        }
    }
}
