/*
 * Adds the sTexture sampler uniform to the base link step so a renderer can point it at a texture
 * unit after linking.
 */
package com.prinono.studio.main.glessential.program;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.util.ShaderUtils;

public class GLSimpleProgram extends GLAbsProgram {
    private int textureUniformLocation;

    public GLSimpleProgram(Context context, String vertexPathInAssets, String fragmentPathInAssets) {
        super(context, vertexPathInAssets, fragmentPathInAssets);
    }

    public GLSimpleProgram(String vertexShaderSource, String fragmentShaderSource) {
        super(vertexShaderSource, fragmentShaderSource);
    }

    @Override
    public void linkProgram() {
        // The base link runs first because the uniform lookup needs the program id it sets.
        super.linkProgram();
        // 获取纹理句柄
        textureUniformLocation = GLES20.glGetUniformLocation(getProgram(), "sTexture");
        ShaderUtils.checkGlError("glGetUniformLocation uniform samplerExternalOES sTexture");

    }

    public int getTextureUniformLocation() {
        return textureUniformLocation;
    }
}
