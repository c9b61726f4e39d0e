/*
 * Base class for the filters. It holds GLSL vertex and fragment sources, compiles and links them
 * lazily on the first draw, and renders one textured full-screen quad per draw call. The draw
 * methods set up the program, matrix, vertex attributes and texture unit 0, then call the hooks
 * subclasses override, including onSetUniforms for their own uniforms, before issuing the draw.
 * Locations found by name are cached in attributeLocations until release deletes the GL objects.
 * All GLES20 calls need a current OpenGL ES context on the calling thread.
 */
package com.filter.more.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.bean.VideoBean;
import com.filter.more.EFramebufferObject;
import com.filter.more.EglUtil;
import com.filter.more.TextureUtils;
import com.library.util.GlUtil;
import com.util.MatrixUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class GlFilter {
    public static int defaultDuration = 6000;
    /**
     * Transforms aPosition by uMVPMatrix and forwards aTextureCoord.xy to the fragment shader as
     * vTextureCoord.
     */
    public static final String VERTEX_SHADER = "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "void main() {\n" +
            "    gl_Position =  uMVPMatrix * aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    private static final String DEFAULT_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "void main() {\n"
            + "gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * Each vertex is interleaved as x, y, z, u, v: 5 floats or 20 bytes, matching the 20-byte
     * stride and 12-byte texture-coordinate offset used when drawing. The order top-left,
     * top-right, bottom-left, bottom-right forms the full-screen rectangle as a four-vertex
     * triangle strip, with texture v = 1 at the top.
     */
    private static float vertexCoords[] = {
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f
    };
    // Fallback names tried when a location is not found under its own name
    private static HashMap<String, String> textureAliases = new HashMap<>();

    static {
        textureAliases.put("sTexture", "inputTexture");
    }

    protected EFramebufferObject framebuffer;
    public EFramebufferObject outputFramebuffer;
    protected int program;
    protected int mvpMatrixLocation;
    protected long startTime, endTime;
    public int[] frameBufferIds;
    public int[] renderBufferIds;
    protected long frameTimestamp;
    protected int viewWidth, viewHeight, textureWidth, textureHeight;
    public float phase;
    public Random random = new Random();
    public float value = 0;
    protected boolean initialized = false;
    protected int index = 0;
    public String displayName;
    public String description;
    protected Vector<VideoBean> videoBeans = new Vector<>();
    protected final HashMap<String, Integer> attributeLocations = new HashMap<>();
    private int vertexBuffer;
    private int vertexShader;
    private int fragmentShader;
    private final String vertexSource;
    private final String fragmentSource;
    private int textureLocation;
    protected float[] mvpMatrix = new float[16];
    public float intensity = 5;
    protected long sourceTime = 0;
    private String externalFragmentShader = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    protected Context context;

    /**
     * Only stores the sources; nothing is compiled until initProgram, so construction needs no GL
     * context.
     */
    public GlFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexSource = vertexShader;
        this.fragmentSource = fragmentShader;
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        this(null, vertexShader, fragmentShader);
    }

    public GlFilter() {
        this(VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    /**
     * Reads both shader texts from raw resources, so context must not be null here, unlike the
     * two-string constructor, which leaves it null.
     */
    public GlFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        this(context, GlUtil.readText(context.getResources().openRawResource(vertexShaderId)), GlUtil.readText(context.getResources().openRawResource(fragmentShaderId)));
    }

    public void setTime(long time) {
        // Unlike the subclasses that wrap at 6000, this grows without bound. Time 6000 gives 10 ×
        // 2 × 3.14159 × 0.05 ≈ 3.1416, and time 12000 gives about 6.283.
        phase = time / 600.0f * 2 * 3.14159f * 0.05f;
    }


    public void setSourceTime(long sourceTime) {
        this.sourceTime = sourceTime;
    }

    public void setVideoBeans(Vector<VideoBean> vector) {
        // Keeps the caller's Vector itself rather than a copy, so later changes to it are seen
        // here.
        this.videoBeans = vector;
    }

    public String getFilterName() {
        return this.getClass().getSimpleName();
    }

    public FilterType getType() {
        return this.getFilterType();
    }

    public FilterType getFilterType() {
        return FilterType.DEFAULT;
    }

    public void onTextureBound(int textureId) {
    }

    protected void applyExtraUniforms(Map<String, Integer> extraUniforms) {

    }


    public void bindTextureLocation() {
        // Only valid after the program has been linked; initProgram calls it right after
        // createProgram.
        textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
    }

    public void initProgram() {
        // Deleting first lets initProgram run again without leaking the previous program, shaders
        // and buffer. On the first run the handles are 0, which OpenGL ignores on delete.
        release();
        vertexShader = EglUtil.loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        fragmentShader = EglUtil.loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        program = EglUtil.createProgram(vertexShader, fragmentShader, this);
        vertexBuffer = EglUtil.createBuffer(vertexCoords);
        bindTextureLocation();
        // Copied so that later edits to this filter's matrix cannot alter the array MatrixUtils
        // returns.
        this.mvpMatrix = Arrays.copyOf(MatrixUtils.getOriginalMatrix(), 16);
        TextureUtils.init();
        initialized = true;
    }

    public void onMatrixUpdated(float[] mvpMatrix) {
    }

    /**
     * Used from the next draw on; initProgram resets the matrix to the identity, so set it after
     * the program is built.
     */
    public void setMvpMatrix(float[] mvpMatrix) {
        // Arrays.copyOf truncates longer arrays and pads shorter ones with zeros to 16 entries.
        // The copy keeps later changes to the caller's array out of drawing.
        this.mvpMatrix = Arrays.copyOf(mvpMatrix, 16);
    }

    public void onInputSizeChanged(final int width, final int height) {
    }

    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void setViewSize(final int width, final int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setTextureSize(final int width, final int height) {
        textureWidth = width;
        textureHeight = height;
    }

    public void onOutputSizeChanged(final int width, final int height) {
    }

    public void onFloatChanged(float value) {

    }

    public void onPreDraw() {
    }

    /**
     * Also clears the cached locations, since they belong to the deleted program. It resets
     * initialized, so the next draw calls initProgram.
     */
    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
        GLES20.glDeleteShader(vertexShader);
        vertexShader = 0;
        GLES20.glDeleteShader(fragmentShader);
        fragmentShader = 0;
        GLES20.glDeleteBuffers(1, new int[]{vertexBuffer}, 0);
        vertexBuffer = 0;
        attributeLocations.clear();
        initialized = false;
    }


    public int drawFrame(int textureId, EFramebufferObject framebuffer, Map<String, Integer> extraParams) {

        // Builds the program on first use. useProgram must come before any glUniform call, because
        // those calls apply to the current program.
        ensureInitialized();
        useProgram();

        // Draws into whatever framebuffer the caller has bound, after clearing it to opaque white.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(findLocation("aPosition"));
        // Three position floats at offset 0 and two texture floats at byte offset 12, both with a
        // 20-byte stride, match the layout of vertexCoords.
        GLES20.glVertexAttribPointer(findLocation("aPosition"), 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glEnableVertexAttribArray(findLocation("aTextureCoord"));
        GLES20.glVertexAttribPointer(findLocation("aTextureCoord"), 2, GLES20.GL_FLOAT, false, 20, 12);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at unit 0, matching glActiveTexture above; findLocation falls back to
        // inputTexture for shaders that name the sampler that way.
        GLES20.glUniform1i(findLocation("sTexture"), 0);
        // Both size hooks receive the view size, for input and for output.
        onInputSizeChanged(viewWidth, viewHeight);
        onOutputSizeChanged(viewWidth, viewHeight);
        onPreDraw();

        onTextureBound(textureId);
        // Runs after the program, attributes and texture are set, so subclass glUniform calls
        // target this program. applyExtraUniforms comes last and can overwrite those values.
        onSetUniforms();
        applyExtraUniforms(extraParams);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinding leaves no attributes enabled and no texture or array buffer bound for the next
        // filter's draw.
        GLES20.glDisableVertexAttribArray(findLocation("aPosition"));
        GLES20.glDisableVertexAttribArray(findLocation("aTextureCoord"));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Returns the input texture id unchanged; the output is in the bound framebuffer.
        return textureId;
    }


    /**
     * Same pipeline as drawFrame, except that it clears before useProgram, calls onTextureBound
     * before binding the texture, skips the size hooks and returns -1.
     */
    public int drawFrameAtTime(final int texName, final EFramebufferObject fbo, long sourceTims, Map<String, Integer> extraParams) {

        ensureInitialized();

        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        useProgram();
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getVertexBuffer());
        GLES20.glEnableVertexAttribArray(findLocation("aPosition"));
        GLES20.glVertexAttribPointer(findLocation("aPosition"), 3, GLES20.GL_FLOAT, false, 4 * (3 + 2), 0);
        GLES20.glEnableVertexAttribArray(findLocation("aTextureCoord"));
        GLES20.glVertexAttribPointer(findLocation("aTextureCoord"), 2, GLES20.GL_FLOAT, false, 4 * (3 + 2), 3 * 4);
        onTextureBound(texName);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        GLES20.glUniform1i(findLocation("sTexture"), 0);
        onPreDraw();

        onSetUniforms();
        applyExtraUniforms(extraParams);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(findLocation("aPosition"));
        GLES20.glDisableVertexAttribArray(findLocation("aTextureCoord"));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        return -1;
    }

    protected void ensureInitialized() {
        if (!initialized) {
            initProgram();
        }
    }

    protected void onSetUniforms() {
    }

    protected final void useProgram() {
        GLES20.glUseProgram(program);
    }

    protected final int getVertexBuffer() {
        return vertexBuffer;
    }


    /**
     * Tries the name as an attribute, then as a uniform, and caches the result, including -1. When
     * both miss and an alias exists, such as sTexture mapped to inputTexture, it returns the
     * alias's lookup. That result is cached under the alias name only, so the original name is
     * looked up again on each call.
     */
    protected final int findLocation(String var) {
        Integer locationInteger = attributeLocations.get(var);
        if (locationInteger != null) {
            return locationInteger;
        }
        int location = GLES20.glGetAttribLocation(program, var);
        if (location == -1) {
            location = GLES20.glGetUniformLocation(program, var);
        }
        if (location == -1) {
            if (GlFilter.textureAliases.containsKey(var)) {
                return findLocation(GlFilter.textureAliases.get(var));
            }
        }
        attributeLocations.put(var, location);
        return location;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public void setFrameBufferIds(int[] frameBufferIds) {
        this.frameBufferIds = frameBufferIds;
    }

    public void setRenderBufferIds(int[] renderBufferIds) {
        this.renderBufferIds = renderBufferIds;
    }


    public void setFrameTimestamp(long frameTimestamp) {
        this.frameTimestamp = frameTimestamp;
    }


    public void setFramebuffer(EFramebufferObject framebuffer) {
        this.framebuffer = framebuffer;
    }


    public void setIndex(int index) {
        this.index = index;
    }
}
