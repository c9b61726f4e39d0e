/*
 * Draws the frame as a shrunk copy over a blurred backdrop, all in the fragment shader. It sets no
 * uniforms of its own and relies on PassThroughFilter to fill uTexelSize with one output pixel.
 */
package com.prinono.studio.main.filter.ext;

import android.content.Context;

import com.prinono.studio.main.filter.base.PassThroughFilter;

/**
 * The camera's "reduction" look: the picture, shrunk to 80 %, sits in the middle of a strongly
 * blurred copy of itself that fills the frame.
 */
public class BlurredFrameEffect extends PassThroughFilter {
    /**
     * Output coordinates are mapped back into the picture. Output x 0.1 maps to (0.1 − 0.5) / 0.8
     * + 0.5 = 0, and 0.9 maps to 1, so the sharp picture fills the middle 80 % each way. Outside
     * it, the backdrop averages a 7x7 grid of samples 8 pixels apart (49 pixels across), dims the
     * result to 85 % and sets alpha to 1.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec2 uTexelSize;\n"
            + "const float scale = 0.8;\n"
            + "void main() {\n"
            + "    vec2 inner = (vTextureCoord - 0.5) / scale + 0.5;\n"
            + "    if (inner.x >= 0.0 && inner.x <= 1.0 && inner.y >= 0.0 && inner.y <= 1.0) {\n"
            + "        gl_FragColor = texture2D(sTexture, inner);\n"
            + "    } else {\n"
            + "        vec4 sum = vec4(0.0);\n"
            + "        for (int i = -3; i <= 3; i++) {\n"
            + "            for (int j = -3; j <= 3; j++) {\n"
            + "                sum += texture2D(sTexture, vTextureCoord + vec2(float(i), float(j)) * uTexelSize * 8.0);\n"
            + "            }\n"
            + "        }\n"
            + "        gl_FragColor = vec4((sum / 49.0).rgb * 0.85, 1.0);\n"
            + "    }\n"
            + "}\n";

    public BlurredFrameEffect(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT);
    }
}
