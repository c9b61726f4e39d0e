/*
 * Holds a vertex and fragment shader source pair and turns it into a linked GL program on demand.
 * The sources come from assets when a context is given, or are passed in directly. linkProgram
 * builds the program and caches the handles of the aPosition and aTextureCoord attributes, and
 * subclasses extend it to look up more locations. The expected order is construct, then
 * linkProgram and useProgram on a thread with a current GL context, then the getters, and finally
 * deleteProgram.
 */
package com.prinono.studio.main.glessential.program;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.util.ShaderUtils;

public abstract class GLAbsProgram {
    private String vertexShaderSource;
    private String fragmentShaderSource;

    private int programId;

    private int positionLocation;
    private int textureCoordLocation;

    public GLAbsProgram(Context context, String vertexPathInAssets, String fragmentPathInAssets) {
        // With a null context both sources stay null and nothing is read from assets.
        if (context != null) {
            vertexShaderSource = ShaderUtils.loadShaderFromAssets(context, vertexPathInAssets);
            fragmentShaderSource = ShaderUtils.loadShaderFromAssets(context, fragmentPathInAssets);
        }
    }

    public GLAbsProgram(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }

    public void linkProgram() {
        // 生成OpenGL程序类型
        programId = ShaderUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        // A zero id means createProgram produced no program, so the attribute lookups are skipped
        // and the locations keep their previous values (0 on a first call).
        if (programId == 0) { // 判断程序是否被加载
            return;
        }

        // 获得在图形程序中使用的属性的位置句柄
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "aPosition");
        ShaderUtils.checkGlError("glGetAttribLocation aPosition");
        // GL returns -1 for a name that is not an active attribute, for example one the shader
        // declares but never uses.
        if (positionLocation == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }

        // 获得参数aTextureCoord的句柄，该阵列将包含纹理坐标
        textureCoordLocation = GLES20.glGetAttribLocation(getProgram(), "aTextureCoord");
        ShaderUtils.checkGlError("glGetAttribLocation aTextureCoord");
        if (textureCoordLocation == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
    }

    public void useProgram() {
        GLES20.glUseProgram(getProgram());
        ShaderUtils.checkGlError("glUseProgram");
    }

    public int getProgram() {
        return programId;
    }

    /**
     * programId is not reset, so getProgram still returns the deleted id afterwards.
     */
    public void deleteProgram() {
        GLES20.glDeleteProgram(programId);
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    public int getTextureCoordLocation() {
        return textureCoordLocation;
    }
}
