package com.prinono.studio.main.shader.openglfilter.gpuimage.base;

/**
 * Abstract type with no members of its own.
 */
public abstract class AbsData {

}
