package com.prinono.studio.main.filter.beautify;

import android.content.Context;
import android.opengl.GLES20;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * Highlights and shadows: lifts the dark parts and holds back the bright ones by level (0 leaves
 * the picture as it is; GLRender uses 0.2 to 0.7), so more detail shows at both ends.
 */
public class ToneFilter extends PassThroughFilter {
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform float uLevel;\n"
            + "const vec3 luma = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    float y = dot(color.rgb, luma);\n"
            + "    float newY = y + uLevel * y * (1.0 - y) * (1.0 - y) - uLevel * 0.5 * y * y * (1.0 - y);\n"
            + "    vec3 result = y > 0.0 ? color.rgb * (newY / y) : vec3(newY);\n"
            + "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n"
            + "}\n";

    private float level;
    private int levelLocation;

    public ToneFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT);
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    protected void onInit() {
        levelLocation = uniform("uLevel");
    }

    @Override
    protected void onSetUniforms() {
        GLES20.glUniform1f(levelLocation, level);
    }
}
