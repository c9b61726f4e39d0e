/*
 * Builds every effect's fragment shader by placing one GLSL statement between a shared HEAD and
 * TAIL. HEAD declares the inputs and helper functions, then opens main with uv, the pixel c and
 * its luma y; TAIL closes main. The constructor hands the chosen shader to PassThroughFilter,
 * which also fills uTexelSize with one output pixel. onInit looks up uTime after linking, and
 * onSetUniforms sets it before each draw only when the shader has that uniform.
 */
package com.prinono.studio.main.filter.effect;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * One of the camera's picture effects, each a fragment shader that does what its name says.
 * Shaders get uTexelSize (one pixel) and uTime (seconds, for the moving grain).
 */
public class EffectFilter extends PassThroughFilter {
    /**
     * edge returns the Sobel gradient magnitude over the 3x3 neighbours one pixel away. For a hard
     * black-to-white step, gx = 4 and gy = 0, so edge = 4, and thresholds such as TOON's 0.4 are
     * also crossed by much softer edges. boxBlur averages 25 samples spaced spread pixels apart;
     * spread 2 spans 9 pixels.
     */
    private static final String HEAD = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec2 uTexelSize;\n"
            + "uniform float uTime;\n"
            + "const vec3 luma = vec3(0.299, 0.587, 0.114);\n"
            + "vec4 pick(vec2 uv) { return texture2D(sTexture, uv); }\n"
            // The luminance gradient (Sobel) around uv.
            + "float edge(vec2 uv) {\n"
            + "    vec2 t = uTexelSize;\n"
            + "    float tl = dot(pick(uv + vec2(-t.x, t.y)).rgb, luma);\n"
            + "    float l = dot(pick(uv + vec2(-t.x, 0.0)).rgb, luma);\n"
            + "    float bl = dot(pick(uv + vec2(-t.x, -t.y)).rgb, luma);\n"
            + "    float tt = dot(pick(uv + vec2(0.0, t.y)).rgb, luma);\n"
            + "    float b = dot(pick(uv + vec2(0.0, -t.y)).rgb, luma);\n"
            + "    float tr = dot(pick(uv + vec2(t.x, t.y)).rgb, luma);\n"
            + "    float r = dot(pick(uv + vec2(t.x, 0.0)).rgb, luma);\n"
            + "    float br = dot(pick(uv + vec2(t.x, -t.y)).rgb, luma);\n"
            + "    float gx = -tl - 2.0 * l - bl + tr + 2.0 * r + br;\n"
            + "    float gy = -bl - 2.0 * b - br + tl + 2.0 * tt + tr;\n"
            + "    return length(vec2(gx, gy));\n"
            + "}\n"
            + "vec4 boxBlur(vec2 uv, float spread) {\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            sum += pick(uv + vec2(float(i), float(j)) * uTexelSize * spread);\n"
            + "        }\n"
            + "    }\n"
            + "    return sum / 25.0;\n"
            + "}\n"
            + "void main() {\n"
            + "    vec2 uv = vTextureCoord;\n"
            + "    vec4 c = pick(uv);\n"
            + "    float y = dot(c.rgb, luma);\n";
    /**
     * Closes the main that HEAD leaves open.
     */
    private static final String TAIL = "}\n";

    public static final String GRAYSCALE = body("gl_FragColor = vec4(vec3(y), c.a);");
    public static final String SEPIA = body("gl_FragColor = vec4(clamp(vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),"
            + " dot(c.rgb, vec3(0.349, 0.686, 0.168)), dot(c.rgb, vec3(0.272, 0.534, 0.131))), 0.0, 1.0), c.a);");
    public static final String INVERT = body("gl_FragColor = vec4(1.0 - c.rgb, c.a);");
    /**
     * Rounds each channel to six steps. Example: 0.47 × 5 + 0.5 = 2.85, which floors to 2 and
     * gives 0.4.
     */
    public static final String POSTERIZE = body("gl_FragColor = vec4(floor(c.rgb * 5.0 + 0.5) / 5.0, c.a);");
    /**
     * Every pixel in a 16x16-pixel block samples the block's centre, so the block shows one
     * colour.
     */
    public static final String PIXELATE = body("vec2 block = uTexelSize * 16.0;"
            + " gl_FragColor = pick((floor(uv / block) + 0.5) * block);");
    /**
     * Compares the two diagonal neighbours: flat areas come out mid-grey (0.5), and slopes lighten
     * or darken by twice the luma difference.
     */
    public static final String EMBOSS = body("float e = dot(pick(uv + uTexelSize).rgb - pick(uv - uTexelSize).rgb, luma);"
            + " gl_FragColor = vec4(vec3(clamp(0.5 + 2.0 * e, 0.0, 1.0)), c.a);");
    /**
     * Edges of strength 0.67 or more turn fully black, and flat areas stay near white, tinted
     * slightly by y.
     */
    public static final String SKETCH = body("float pencil = 1.0 - clamp(edge(uv) * 1.5, 0.0, 1.0);"
            + " gl_FragColor = vec4(vec3(pencil * (0.9 + 0.1 * y)), c.a);");
    public static final String TOON = body("vec3 flatColor = floor(c.rgb * 6.0 + 0.5) / 6.0;"
            + " gl_FragColor = vec4(edge(uv) > 0.4 ? vec3(0.0) : flatColor, c.a);");
    public static final String EDGE_DETECT = body("gl_FragColor = vec4(vec3(clamp(edge(uv), 0.0, 1.0)), c.a);");
    /**
     * Cells are 10 pixels wide, and d is measured in cell widths. A black cell gets a dot of
     * radius 0.7, which reaches almost to the corners (0.707). A white cell gets no dot.
     */
    public static final String HALFTONE = body("vec2 cell = uTexelSize * 10.0;"
            + " vec2 centre = (floor(uv / cell) + 0.5) * cell;"
            + " float dark = 1.0 - dot(pick(centre).rgb, luma);"
            + " vec2 d = (uv - centre) / cell;"
            + " gl_FragColor = vec4(vec3(length(d) < 0.7 * sqrt(dark) ? 0.0 : 1.0), c.a);");
    /**
     * gl_FragCoord is in window pixels, so the lines stay 10 pixels apart at any resolution. Each
     * darker luma band adds one more line set: one below 0.8, two below 0.6, three below 0.4 and
     * four below 0.2.
     */
    public static final String CROSSHATCH = body("vec2 p = gl_FragCoord.xy; float ink = 1.0;"
            + " if (y < 0.8 && mod(p.x + p.y, 10.0) < 1.0) ink = 0.0;"
            + " if (y < 0.6 && mod(p.x - p.y, 10.0) < 1.0) ink = 0.0;"
            + " if (y < 0.4 && mod(p.x + p.y - 5.0, 10.0) < 1.0) ink = 0.0;"
            + " if (y < 0.2 && mod(p.x - p.y - 5.0, 10.0) < 1.0) ink = 0.0;"
            + " gl_FragColor = vec4(vec3(ink), c.a);");
    /**
     * The turn is 2.5 radians at the centre and falls linearly to 0 at radius 0.5. Example: r =
     * 0.25 turns by 1.25 radians. Outside radius 0.5 the picture is unchanged.
     */
    public static final String SWIRL = body("vec2 d = uv - 0.5; float r = length(d);"
            + " float angle = r < 0.5 ? 2.5 * (0.5 - r) / 0.5 : 0.0;"
            + " float s = sin(angle); float co = cos(angle);"
            + " gl_FragColor = pick(0.5 + vec2(d.x * co - d.y * s, d.x * s + d.y * co));");
    /**
     * k runs from 0.5 at the centre to 1 at radius 0.4, and the sample offset is scaled by k².
     * Example: r = 0.2 gives k = 0.75, so the pixel samples from 0.5625 of its distance, which
     * magnifies the middle.
     */
    public static final String BULGE = body("vec2 d = uv - 0.5; float r = length(d); vec2 src = uv;"
            + " if (r < 0.4) { float k = 1.0 - (0.4 - r) / 0.4 * 0.5; src = 0.5 + d * k * k; }"
            + " gl_FragColor = pick(src);");
    /**
     * Here the offset factor runs from 1.6 at the centre down to 1 at radius 0.4, which samples
     * from further out and shrinks the middle.
     */
    public static final String PINCH = body("vec2 d = uv - 0.5; float r = length(d); vec2 src = uv;"
            + " if (r < 0.4) { src = 0.5 + d * (1.0 + (0.4 - r) / 0.4 * 0.6); }"
            + " gl_FragColor = pick(src);");
    /**
     * The right half repeats the left half, flipped.
     */
    public static final String MIRROR = body("gl_FragColor = pick(vec2(uv.x > 0.5 ? 1.0 - uv.x : uv.x, uv.y));");
    /**
     * step(0.5, c.rgb) is 1 for channels of 0.5 or more, so only those channels are inverted.
     */
    public static final String SOLARIZE = body("gl_FragColor = vec4(mix(c.rgb, 1.0 - c.rgb, step(0.5, c.rgb)), c.a);");
    /**
     * Luma 0 is blue, 0.5 green and 1 red. Example: y = 0.25 gives a colour halfway between blue
     * and green.
     */
    public static final String THERMAL = body("vec3 cold = vec3(0.0, 0.0, 1.0); vec3 mid = vec3(0.0, 1.0, 0.0);"
            + " vec3 hot = vec3(1.0, 0.0, 0.0);"
            + " vec3 heat = y < 0.5 ? mix(cold, mid, y * 2.0) : mix(mid, hot, (y - 0.5) * 2.0);"
            + " gl_FragColor = vec4(heat, c.a);");
    /**
     * The noise value in [0, 1) changes every frame because uTime is part of the hash input.
     * Brightness alternates between 0.85 and 1 every two pixel rows. The picture fades to black
     * between 0.4 and 0.75 from the centre.
     */
    public static final String NIGHT_VISION = body("float n = fract(sin(dot(uv + uTime, vec2(12.9898, 78.233))) * 43758.5453);"
            + " float lines = 0.85 + 0.15 * mod(floor(gl_FragCoord.y / 2.0), 2.0);"
            + " float v = clamp(y * 1.8 + (n - 0.5) * 0.15, 0.0, 1.0) * lines;"
            + " v *= 1.0 - smoothstep(0.4, 0.75, distance(uv, vec2(0.5)));"
            + " gl_FragColor = vec4(0.1 * v, v, 0.1 * v, c.a);");
    public static final String XRAY = body("gl_FragColor = vec4(vec3(1.0 - y) * vec3(0.8, 0.9, 1.0), c.a);");
    /**
     * Red is taken from 6 pixels to the right and blue from 6 pixels to the left; green stays in
     * place.
     */
    public static final String RGB_SPLIT = body("vec2 off = vec2(uTexelSize.x * 6.0, 0.0);"
            + " gl_FragColor = vec4(pick(uv + off).r, c.g, pick(uv - off).b, c.a);");
    /**
     * Alternate pairs of pixel rows are darkened to 70 %, after a 10 % gain.
     */
    public static final String SCANLINES = body("float line = mod(floor(gl_FragCoord.y / 2.0), 2.0) < 1.0 ? 0.7 : 1.0;"
            + " gl_FragColor = vec4(clamp(c.rgb * 1.1, 0.0, 1.0) * line, c.a);");
    /**
     * Adds grain of up to ±0.06 per pixel, sampled at 100 times the uv frequency so it looks
     * fine-grained.
     */
    public static final String FILM_GRAIN = body("float n = fract(sin(dot(uv * 100.0 + uTime, vec2(12.9898, 78.233))) * 43758.5453);"
            + " gl_FragColor = vec4(clamp(c.rgb + (n - 0.5) * 0.12, 0.0, 1.0), c.a);");
    /**
     * Pushes each pixel away from the average of its four direct neighbours by 1.5 times the
     * difference.
     */
    public static final String SHARPEN = body("vec4 around = (pick(uv + vec2(uTexelSize.x, 0.0)) + pick(uv - vec2(uTexelSize.x, 0.0))"
            + " + pick(uv + vec2(0.0, uTexelSize.y)) + pick(uv - vec2(0.0, uTexelSize.y))) / 4.0;"
            + " gl_FragColor = vec4(clamp(c.rgb + (c.rgb - around.rgb) * 1.5, 0.0, 1.0), c.a);");
    /**
     * Screen blend of the pixel with a dimmed blur. Example: c = 0.5 and halo = 0.4 give 1 − 0.5 ×
     * 0.6 = 0.7.
     */
    public static final String GLOW = body("vec3 halo = boxBlur(uv, 3.0).rgb * 0.6;"
            + " gl_FragColor = vec4(1.0 - (1.0 - c.rgb) * (1.0 - halo), c.a);");
    public static final String DUOTONE = body("gl_FragColor = vec4(mix(vec3(0.15, 0.05, 0.35), vec3(1.0, 0.75, 0.3), y), c.a);");
    /**
     * Folds the angle around the centre into one 60-degree wedge, mirrored about its middle, so
     * six copies repeat around the frame.
     */
    public static final String KALEIDOSCOPE = body("vec2 d = uv - 0.5; float r = length(d);"
            + " float segment = 6.2831853 / 6.0;"
            + " float a = mod(atan(d.y, d.x), segment); a = abs(a - segment / 2.0);"
            + " gl_FragColor = pick(0.5 + r * vec2(cos(a), sin(a)));");
    public static final String BLUR = body("gl_FragColor = boxBlur(uv, 2.0);");
    /**
     * Lowers contrast around mid-grey, then mixes towards a pale blue-grey. The mix grows from 0
     * at uv.y = 0 to 35 % at uv.y = 1, the top.
     */
    public static final String HAZE = body("vec3 haze = vec3(0.85, 0.88, 0.92);"
            + " vec3 soft = (c.rgb - 0.5) * 0.85 + 0.5;"
            + " gl_FragColor = vec4(mix(soft, haze, 0.35 * uv.y), c.a);");

    /**
     * GL reports -1 for a uniform name the linked program lacks, which can include uniforms the
     * shader declares but never reads.
     */
    private int timeLocation;

    public EffectFilter(Context context, String fragmentShader) {
        super(context, VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void onInit() {
        timeLocation = uniform("uTime");
    }

    @Override
    protected void onSetUniforms() {
        if (timeLocation >= 0) {
            // The value stays in seconds between 0 and 99.999 and wraps every 100 seconds.
            // Example: uptime 1234567 ms gives 34.567.
            GLES20.glUniform1f(timeLocation, (SystemClock.uptimeMillis() % 100000) / 1000.0f);
        }
    }

    /**
     * Each call returns a complete shader. The statement is indented and ends with a newline so
     * TAIL starts on its own line.
     */
    private static String body(String main) {
        return HEAD + "    " + main + "\n" + TAIL;
    }
}
