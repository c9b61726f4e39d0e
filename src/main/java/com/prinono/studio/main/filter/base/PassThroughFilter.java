package com.prinono.studio.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.glessential.program.GLSimpleProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws its input texture unchanged over the whole output. Filters that change the picture
 * extend it with their own fragment shader, which reads sTexture at vTextureCoord; a shader that
 * declares uTexelSize gets the size of one output pixel in texture units.
 */
public class PassThroughFilter extends AbsFilter {
    public static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = aTextureCoord;\n"
            + "}\n";
    /**
     * Texture coordinates go through uTexMatrix (OESFilter, Rotate2DFilter).
     */
    protected static final String MATRIX_VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n"
            + "}\n";
    public static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * Corners bottom-left, bottom-right, top-left, top-right; texture (0, 0) is the bottom-left,
     * as in a framebuffer's texture.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] MIRRORED_TEXTURE_COORDS = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};

    protected final Context context;
    protected final GLSimpleProgram program;
    private final String fragmentShader;
    private final FloatBuffer positionBuffer = floatBuffer(POSITIONS);
    private FloatBuffer textureBuffer = floatBuffer(TEXTURE_COORDS);
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    protected int outputWidth;
    protected int outputHeight;
    private int texelSizeLocation = -1;

    public PassThroughFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    protected PassThroughFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.fragmentShader = fragmentShader;
        this.program = new GLSimpleProgram(vertexShader, fragmentShader);
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    /**
     * Draws the input mirrored left-right (the video encoder's copy of a front-camera preview).
     */
    public void setMirror(boolean mirror) {
        textureBuffer = floatBuffer(mirror ? MIRRORED_TEXTURE_COORDS : TEXTURE_COORDS);
    }

    @Override
    public void init() {
        program.linkProgram();
        texelSizeLocation = GLES20.glGetUniformLocation(program.getProgram(), "uTexelSize");
        onInit();
    }

    /**
     * After linking: look up the shader's own uniforms here.
     */
    protected void onInit() {
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public void onFrameAvailable(int textureId) {
        program.useProgram();
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniform1i(program.getTextureUniformLocation(), 0);
        if (texelSizeLocation >= 0 && outputWidth > 0 && outputHeight > 0) {
            GLES20.glUniform2f(texelSizeLocation, 1.0f / outputWidth, 1.0f / outputHeight);
        }
        onSetUniforms();
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(program.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(program.getPositionLocation());
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(program.getTextureCoordLocation(), 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(program.getTextureCoordLocation());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(program.getPositionLocation());
        GLES20.glDisableVertexAttribArray(program.getTextureCoordLocation());
        onAfterDraw();
        GLES20.glBindTexture(textureTarget, 0);
    }

    /**
     * With the program in use, before the quad is drawn: set the shader's own uniforms here.
     */
    protected void onSetUniforms() {
    }

    /**
     * After the quad is drawn, with the input texture still bound: unbind extra textures here.
     */
    protected void onAfterDraw() {
    }

    @Override
    public void destroy() {
        program.deleteProgram();
    }

    protected int uniform(String name) {
        return GLES20.glGetUniformLocation(program.getProgram(), name);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
