/*
 * Recolours the input through a colour lookup table image. The table bitmap is uploaded as a GL
 * texture once, right after the program is built, and onSetUniforms binds it to texture unit 3 on
 * every draw so the shader can sample it beside sTexture.
 */
package com.filter.more.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.filter.more.EglUtil;

/**
 * LUT滤镜，使用查找表（Lookup Table）实现图像的颜色映射
 */
public class GlLookUpTableFilter extends GlFilter {
    /**
     * The table is 512 x 512 pixels, 8 x 8 tiles of 64 x 64: tile n holds blue level n and, inside
     * it, red along x and green along y. Each colour is looked up between its two blue levels.
     */
    private static final String LUT_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "uniform lowp sampler2D lutTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    float blue = color.b * 63.0;\n"
            + "    vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
            + "    vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
            + "    vec2 inTile = vec2(0.5 / 512.0) + (63.0 / 512.0) * color.rg;\n"
            + "    vec3 mapped = mix(texture2D(lutTexture, tile1 * 0.125 + inTile).rgb,\n"
            + "            texture2D(lutTexture, tile2 * 0.125 + inTile).rgb, fract(blue));\n"
            + "    gl_FragColor = vec4(mapped, color.a);\n"
            + "}\n";
    private Bitmap lutBitmap;
    /**
     * -1 means not yet uploaded; loadLutTexture uploads only while it is -1, so repeated
     * initProgram calls reuse the first texture.
     */
    private int textureId = -1;

    public GlLookUpTableFilter(Bitmap lutBitmap) {
        // Half a texel plus 63/512 per unit of red or green lands on texel centres 0.5 to 63.5
        // inside a tile; blue 0.5 becomes level 31.5, mixing tile 31 at (7, 3) and tile 32 at (0,
        // 4) half and half.
        super(VERTEX_SHADER, LUT_FRAGMENT_SHADER);
        this.lutBitmap = lutBitmap;
    }

    @Override
    public void onSetUniforms() {
        int label = findLocation("lutTexture");
        // 激活纹理单元3
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // 绑定LUT纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // 采样器使用纹理单元3
        GLES20.glUniform1i(label, 3);
    }

    //加载纹理
    @Override
    public void initProgram() {
        super.initProgram();
        loadLutTexture();
    }

    //需要加载一个显卡可识别的纹理
    private void loadLutTexture() {
        if (textureId == -1) {
            textureId = EglUtil.loadTexture(lutBitmap, -1, false);
        }
    }

    /**
     * Call only after initProgram has uploaded the table, because the upload reads lutBitmap and
     * it is null afterwards.
     */
    public void recycleBitmap() {
        if (lutBitmap != null && !lutBitmap.isRecycled()) {
            lutBitmap.recycle();
            lutBitmap = null;
        }
    }
}
