package com.prinono.studio.main.shader.openglfilter.gpuimage.base;

/**
 * What every effect's params.json may set besides its own content: the beauty level the effect
 * wants, whether it needs a face ("need_face", "no_need_face") and whether the level is forced.
 */
public abstract class AbsData {
    public int beautyLevel;
    public String faceMode = "need_face";
    public int force;
}
