/*
 * Overlays drifting bokeh circles on the input. The fragment shader builds a gradient background,
 * adds five rotated, differently moving layers of soft circles, and adds the result to the sampled
 * texture. setTime wraps time into a short cycle and stores it in phase. On each draw,
 * onSetUniforms passes phase as iTime and the view size from setViewSize as iResolution, so
 * setViewSize needs to run before the first draw or the shader divides by zero.
 */
package com.filter.more.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GlCircle1Filter extends GlFilter {
    private float defaultWidth = 300;
    private float defaultOffset = 0;
    private int mouseLocation;
    private int resolutionLocation;
    private int timeLocation;
    private int touchXLocation;
    private int touchYLocation;
    private float defaultHeight = 1540;

    /**
     * BokehLayer tiles p into 450-unit cells and shifts alternate rows by half a cell. A hash of
     * the cell index sets each cell's brightness, a radius between 30 and 70, and a stretch of 0.9
     * to 1.1 per axis. Circle equals length(p) - r, so each disc is fully lit inside and fades to
     * nothing 25 units past its edge, with a weaker exponential glow beyond.
     */
    public GlCircle1Filter() {
        // In mainImage, p maps x to -1000..1000 and y to the same range times height / width; for
        // a 1080 × 1920 view, p.y spans about ±1778. For phases from setTime, time = iTime - 15
        // lies between -15 and about -11.86. Each Rotate call turns p further, so later layers
        // inherit the earlier rotations. The final colour adds 0.5 to the texture's alpha.
        super(VERTEX_SHADER, "precision highp float;\n" +
                "uniform vec3 iResolution;\n" +
                "uniform highp sampler2D sTexture;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform float iTime;\n" +
                "uniform float width;\n" +
                "uniform float height;" +
                "uniform float touchX;" +
                "uniform float touchY;" +
                "const float MATH_PI\t= float( 3.14159265359 );\n" +
                "\n" +
                "void Rotate( inout vec2 p, float a ) \n" +
                "{\n" +
                "\tp = cos( a ) * p + sin( a ) * vec2( p.y, -p.x );\n" +
                "}\n" +
                "\n" +
                "float Circle( vec2 p, float r )\n" +
                "{\n" +
                "    return ( length( p / r ) - 1.0 ) * r;\n" +
                "}\n" +
                "\n" +
                "float Rand( vec2 c )\n" +
                "{\n" +
                "\treturn fract( sin( dot( c.xy, vec2( 12.9898, 78.233 ) ) ) * 43758.5453 );\n" +
                "}\n" +
                "\n" +
                "float saturate( float x )\n" +
                "{\n" +
                "\treturn clamp( x, 0.0, 1.0 );\n" +
                "}\n" +
                "\n" +
                "void BokehLayer( inout vec3 color, vec2 p, vec3 c )   \n" +
                "{\n" +
                "    float wrap = 450.0;    \n" +
                "    if ( mod( floor( p.y / wrap + 0.5 ), 2.0 ) == 0.0 )\n" +
                "    {\n" +
                "        p.x += wrap * 0.5;\n" +
                "    }    \n" +
                "    \n" +
                "    vec2 p2 = mod( p + 0.5 * wrap, wrap ) - 0.5 * wrap;\n" +
                "    vec2 cell = floor( p / wrap + 0.5 );\n" +
                "    float cellR = Rand( cell );\n" +
                "        \n" +
                "    c *= fract( cellR * 3.33 + 3.33 );    \n" +
                "    float radius = mix( 30.0, 70.0, fract( cellR * 7.77 + 7.77 ) );\n" +
                "    p2.x *= mix( 0.9, 1.1, fract( cellR * 11.13 + 11.13 ) );\n" +
                "    p2.y *= mix( 0.9, 1.1, fract( cellR * 17.17 + 17.17 ) );\n" +
                "    \n" +
                "    float sdf = Circle( p2, radius );\n" +
                "    float circle = 1.0 - smoothstep( 0.0, 1.0, sdf * 0.04 );\n" +
                "    float glow\t = exp( -sdf * 0.025 ) * 0.3 * ( 1.0 - circle );\n" +
                "    color += c * ( circle + glow );\n" +
                "}\n" +
                "\n" +
                "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                "{    \n" +
                "\tvec2 uv = fragCoord.xy / iResolution.xy;\n" +
                "\tvec2 p = ( 2.0 * fragCoord - iResolution.xy ) / iResolution.x * 1000.0;\n" +
                "    \n" +
                "    // background\n" +
                "\tvec3 color = mix( vec3( 0.3, 0.1, 0.3 ), vec3( 0.1, 0.4, 0.5 ), dot( uv, vec2( 0.2, 0.7 ) ) );\n" +
                "\n" +
                "    float time = iTime - 15.0;\n" +
                "    \n" +
                "    Rotate( p, 0.2 + time * 0.03 );\n" +
                "    BokehLayer( color, p + vec2( -50.0 * time +  0.0, 0.0  ), 3.0 * vec3( 0.4, 0.1, 0.2 ) );\n" +
                "\tRotate( p, 0.3 - time * 0.05 );\n" +
                "    BokehLayer( color, p + vec2( -70.0 * time + 33.0, -33.0 ), 3.5 * vec3( 0.6, 0.4, 0.2 ) );\n" +
                "\tRotate( p, 0.5 + time * 0.07 );\n" +
                "    BokehLayer( color, p + vec2( -60.0 * time + 55.0, 55.0 ), 3.0 * vec3( 0.4, 0.3, 0.2 ) );\n" +
                "    Rotate( p, 0.9 - time * 0.03 );\n" +
                "    BokehLayer( color, p + vec2( -25.0 * time + 77.0, 77.0 ), 3.0 * vec3( 0.4, 0.2, 0.1 ) );    \n" +
                "    Rotate( p, 0.0 + time * 0.05 );\n" +
                "    BokehLayer( color, p + vec2( -15.0 * time + 99.0, 99.0 ), 3.0 * vec3( 0.2, 0.0, 0.4 ) );     \n" +
                "\n" +
                "fragColor = texture2D(sTexture,uv) + vec4( color, 0.5 );\n" +
                "}" +
                "void main() {\n" +
                "mainImage(gl_FragColor, vTextureCoord*iResolution.xy);\n" +
                "}");
    }

    @Override
    protected void onSetUniforms() {
        mouseLocation = GLES20.glGetUniformLocation(program, "iMouse");
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY");
        GLES20.glUniform1f(timeLocation, phase);
        GLES20.glUniform1f(touchXLocation, viewWidth);
        GLES20.glUniform1f(touchYLocation, viewHeight);
        FloatBuffer floatBuffer = FloatBuffer.wrap(new float[]{viewWidth, viewHeight, 1});
        // Only the x and y components enter the shader's maths; z is set to 1.
        GLES20.glUniform3fv(resolutionLocation, 1, floatBuffer);
        FloatBuffer floatBuffer1 = FloatBuffer.wrap(new float[]{0, 0, 0, 0});
        GLES20.glUniform2fv(mouseLocation, 1, floatBuffer1);
    }

    @Override
    public void setTime(long time) {
        // Same wrap as GlBadTv3Filter: time 6000 or 12000 gives 0 and time 5999 gives about 3.141,
        // so iTime restarts each cycle and the bokeh jumps back.
        float f = time % 6000 / 600.0f * 2 * 3.14159f * 0.05f;

        // Logs the derived phase and the raw time at debug level on every call.
        Log.d("234", "setTime: f = " + f);
        Log.d("234", "setTime: time = " + time);
        phase = f;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.CIRCLES1;
    }

}
