package com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;

import java.util.List;

/**
 * Draws all its filters, in the order they were added.
 */
public class GPUImageFilterGroup extends GPUImageFilterGroupBase {

    @Override
    protected List<GPUImageFilter> getFiltersToDraw() {
        return filters;
    }
}
