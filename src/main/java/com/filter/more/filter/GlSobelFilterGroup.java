/*
 * Renders an edge map of the texture. The group holds a single stage that gathers each texel's
 * eight neighbours, and its fragment shader turns their luminance into a Sobel gradient magnitude
 * drawn as grey.
 */
package com.filter.more.filter;

public class GlSobelFilterGroup extends GlFilterGroup{

    // Sobel operator on the luminance of the 3x3 neighbourhood: edges turn white, flat areas black.
    private static final String SOBEL_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 topLeftTextureCoordinate;\n"
            + "varying vec2 topRightTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying vec2 bottomLeftTextureCoordinate;\n"
            + "varying vec2 bottomRightTextureCoordinate;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    float bl = dot(texture2D(sTexture, bottomLeftTextureCoordinate).rgb, W);\n"
            + "    float tr = dot(texture2D(sTexture, topRightTextureCoordinate).rgb, W);\n"
            + "    float tl = dot(texture2D(sTexture, topLeftTextureCoordinate).rgb, W);\n"
            + "    float br = dot(texture2D(sTexture, bottomRightTextureCoordinate).rgb, W);\n"
            + "    float l = dot(texture2D(sTexture, leftTextureCoordinate).rgb, W);\n"
            + "    float r = dot(texture2D(sTexture, rightTextureCoordinate).rgb, W);\n"
            + "    float b = dot(texture2D(sTexture, bottomTextureCoordinate).rgb, W);\n"
            + "    float t = dot(texture2D(sTexture, topTextureCoordinate).rgb, W);\n"
            + "    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n"
            + "    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n"
            + "    gl_FragColor = vec4(vec3(length(vec2(h, v))), 1.0);\n"
            + "}\n";

    /**
     * Holds one filter: the 3x3 sampling filter running the Sobel edge shader.
     */
    public GlSobelFilterGroup() {
        // The shader reads neighbour positions from the varyings leftTextureCoordinate through
        // bottomRightTextureCoordinate, so it needs a vertex stage that writes those names. h
        // takes the bottom row minus the top row with weights 1, 2, 1, and v takes the right
        // column minus the left column. A flat area gives 0 (black). A black top row over a white
        // bottom row gives h = 4, v = 0 and a length of 4, which the colour output clamps to
        // white.
        addFilter(new GlThreex3TextureSamplingFilter(SOBEL_FRAGMENT_SHADER));
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SOBEL;
    }
}
