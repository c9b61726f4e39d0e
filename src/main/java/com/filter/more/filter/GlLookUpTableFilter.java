package com.filter.more.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.filter.more.EglUtil;

/**
 * LUT滤镜，使用查找表（Lookup Table）实现图像的颜色映射
 */
public class GlLookUpTableFilter extends GlFilter {
    private Bitmap lutBitmap;
    private int textureId;

    @Override
    public void onSetUniforms() {
        // The sampler is given unit 3 to match GL_TEXTURE3 below, so the two must change together.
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
        // Loads only while textureId is -1, so repeated initProgram calls keep the existing
        // texture.
        if (textureId == -1) {
            textureId = EglUtil.loadTexture(lutBitmap, -1, false);
        }
    }

    public void recycleBitmap() {
        if (lutBitmap != null && !lutBitmap.isRecycled()) {
            lutBitmap.recycle();
            // Setting the field to null after recycling makes a second call a no-op.
            lutBitmap = null;
        }
    }
}
