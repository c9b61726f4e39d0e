package com.prinono.studio.main.filter.zb;

import android.content.Context;

/**
 * Round tilt-shift: a circle around the centre stays sharp and the rest is blurred along the
 * lines towards the centre (a zoom blur), the more the farther out. Centre and size are in
 * texture units, y upwards; size is the sharp circle's radius as a share of the width;
 * both are set as LineBlur's.
 */
public class ZoomBlur extends LineBlur {
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec2 uTexelSize;\n"
            + "uniform vec2 uCenter;\n"
            + "uniform float uBlurSize;\n"
            + "void main() {\n"
            + "    vec2 aspect = vec2(1.0, uTexelSize.x / uTexelSize.y);\n"
            + "    vec2 toCenter = uCenter - vTextureCoord;\n"
            + "    float dist = length(toCenter * aspect);\n"
            + "    float amount = clamp((dist - uBlurSize) / max(uBlurSize, 0.05), 0.0, 1.0);\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int i = 0; i < 8; i++) {\n"
            + "        sum += texture2D(sTexture, vTextureCoord + toCenter * (float(i) * 0.012 * amount));\n"
            + "    }\n"
            + "    gl_FragColor = sum / 8.0;\n"
            + "}\n";

    public ZoomBlur(Context context) {
        super(context, FRAGMENT);
    }
}
