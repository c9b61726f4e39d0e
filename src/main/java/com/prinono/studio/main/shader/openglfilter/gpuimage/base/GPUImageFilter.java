package com.prinono.studio.main.shader.openglfilter.gpuimage.base;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.prinono.studio.main.shader.openglfilter.common.IAsyncLoadImgListener;
import com.prinono.studio.main.shader.openglfilter.common.ImageLoader;
import com.prinono.studio.main.shader.openglfilter.gpuimage.draw.OpenGlUtils;
import com.prinono.studio.main.util.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;

/**
 * A step of the AR effects chain (GPUImageFilterGroupBase). This one draws its input unchanged;
 * the face effects draw their own meshes over it (onDrawArraysAfter) at the faces of setFaces,
 * whose 106 landmarks are in view pixels: 0-32 the jaw from left to right, 33-42 the brows, 43-51
 * the nose (46 its tip), 52-73 the eyes, 84-103 the mouth, 104 and 105 the pupils. GL calls need
 * the GL thread.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    public static final String NO_FILTER_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";
    /** Textured triangles in clip space, each vertex with its own opacity. */
    private static final String MESH_VERTEX_SHADER = "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "attribute float aAlpha;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying float vAlpha;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "    vTexCoord = aTexCoord;\n"
            + "    vAlpha = aAlpha;\n"
            + "}\n";
    private static final String MESH_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying float vAlpha;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(color.rgb, color.a * vAlpha);\n"
            + "}\n";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int program;
    protected int attribPosition;
    protected int uniformTexture;
    protected int attribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;
    private int meshProgram;

    protected int faceCount;
    protected PointF[][] faces;
    protected int viewWidth;
    protected int viewHeight;
    /** The device's tilt, DirectionDetector.getOrientation. */
    protected int direction = 1;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    protected void onInit() {
        program = ShaderUtils.createProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    }

    /**
     * After init: load what the effect draws (textures) here.
     */
    protected void onInitialized() {
    }

    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        if (meshProgram != 0) {
            GLES20.glDeleteProgram(meshProgram);
            meshProgram = 0;
        }
        onDestroy();
    }

    protected void onDestroy() {
    }

    /**
     * Groups free their framebuffers here; a single filter has none.
     */
    public void destroyFramebuffers() {
    }

    /**
     * The settings of the params.json this filter draws; null for a filter without one.
     */
    protected AbsData getData() {
        return null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return program;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * The faces found in the current frame: faceCount of them, each faces[i] landmarks in pixels
     * of a width x height view. The arrays are the caller's and change with every frame.
     */
    public void setFaces(int faceCount, PointF[][] faces, int width, int height) {
        this.faceCount = faces == null ? 0 : Math.min(faceCount, faces.length);
        this.faces = faces;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Draws textureId into framebuffer (0 is the screen) at the output size.
     */
    public void draw(int textureId, int framebuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        if (!initialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        onDrawArraysAfter(textureId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * After the input is drawn, into the same framebuffer: the face effects draw here.
     */
    protected void onDrawArraysAfter(int inputTexture) {
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                if (runOnDraw.isEmpty()) {
                    return;
                }
                task = runOnDraw.removeFirst();
            }
            task.run();
        }
    }

    /**
     * A landmark of the view in clip space (x right, y up, -1 to 1), into out at index.
     */
    protected void toClipSpace(PointF point, float[] out, int index) {
        out[index] = point.x / viewWidth * 2f - 1f;
        out[index + 1] = 1f - point.y / viewHeight * 2f;
    }

    /**
     * The same landmark in the input texture, which holds the view's picture upright.
     */
    protected void toTextureSpace(PointF point, float[] out, int index) {
        out[index] = point.x / viewWidth;
        out[index + 1] = 1f - point.y / viewHeight;
    }

    /**
     * Draws triangles of texture over what is there, blended by the texture's alpha times each
     * vertex's alpha. positions (clip space) and texCoords hold two values a vertex, alphas one.
     */
    protected void drawMesh(int texture, float[] positions, float[] texCoords, float[] alphas, short[] indices) {
        if (texture == 0 || indices.length == 0) {
            return;
        }
        if (meshProgram == 0) {
            meshProgram = ShaderUtils.createProgram(MESH_VERTEX_SHADER, MESH_FRAGMENT_SHADER);
        }
        GLES20.glUseProgram(meshProgram);
        int position = GLES20.glGetAttribLocation(meshProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(meshProgram, "aTexCoord");
        int alpha = GLES20.glGetAttribLocation(meshProgram, "aAlpha");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(positions));
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(texCoords));
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(alpha, 1, GLES20.GL_FLOAT, false, 0, floatBuffer(alphas));
        GLES20.glEnableVertexAttribArray(alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(meshProgram, "uTexture"), 1);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glDisableVertexAttribArray(alpha);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(program);
    }

    /**
     * Draws a mesh of texture onto one face: vertex k sits on the face's landmark indexes[k].
     */
    protected void drawLandmarkMesh(int texture, PointF[] face, int[] indexes, float[] texCoords,
                                    float[] alphas, short[] triangles) {
        float[] positions = new float[indexes.length * 2];
        for (int k = 0; k < indexes.length; k++) {
            toClipSpace(face[indexes[k]], positions, k * 2);
        }
        drawMesh(texture, positions, texCoords, alphas, triangles);
    }

    /**
     * A texture of an image file (through ImageLoader); 0 when the file can't be read. size gets
     * the image's width and height.
     */
    protected static int loadImageTexture(String path, final int[] size) {
        final Bitmap[] loaded = new Bitmap[1];
        ImageLoader.getLoader().loadImage("file://" + path, new IAsyncLoadImgListener() {
            @Override
            public void onImageLoaded(String location, Bitmap bitmap) {
                loaded[0] = bitmap;
            }
        });
        if (loaded[0] == null) {
            return 0;
        }
        size[0] = loaded[0].getWidth();
        size[1] = loaded[0].getHeight();
        return OpenGlUtils.loadTexture(loaded[0], OpenGlUtils.NO_TEXTURE, true);
    }

    protected static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
