package com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup;

import android.os.SystemClock;

import com.prinono.studio.main.shader.openglfilter.detector.FaceActionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.shader.openglfilter.gpuimage.dstickers.DynamicStickerMulti;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An effect in sections (MultiSectionInfo): the filters added to it run first, then the sticker
 * effect of the current section. A section gives way to the next when its trigger happens: the
 * first face opens its mouth ("mouth_open"), blinks ("blink"), or its time is up ("time"). After
 * the last section the first comes again.
 */
public class GPUImageMultiSectionGroup extends GPUImageFilterGroupBase {
    private final MultiSectionInfo info;
    private final List<DynamicStickerMulti> sectionFilters = new ArrayList<DynamicStickerMulti>();
    private final FaceActionDetector actionDetector = new FaceActionDetector();
    private int current;
    private long sectionStart = -1;
    private boolean mouthWasOpen;

    public GPUImageMultiSectionGroup(String folder, MultiSectionInfo info) {
        this.info = info;
        for (MultiSectionInfo.Section section : info.sections) {
            DynamicStickerMulti filter = new DynamicStickerMulti(folder + File.separator + section.folder, section.stickers);
            sectionFilters.add(filter);
            addFilter(filter);
        }
    }

    @Override
    protected AbsData getEffectData() {
        return info;
    }

    @Override
    protected List<GPUImageFilter> getFiltersToDraw() {
        List<GPUImageFilter> toDraw = new ArrayList<GPUImageFilter>();
        for (GPUImageFilter filter : filters) {
            if (!sectionFilters.contains(filter)) {
                toDraw.add(filter);
            }
        }
        if (!sectionFilters.isEmpty()) {
            advanceSection(SystemClock.uptimeMillis());
            toDraw.add(sectionFilters.get(current));
        }
        return toDraw;
    }

    /**
     * Moves to the next section when the current one's trigger has happened by now.
     */
    private void advanceSection(long now) {
        if (sectionStart < 0) {
            sectionStart = now;
            return;
        }
        MultiSectionInfo.Section section = info.sections.get(current);
        actionDetector.setFaceData(faceCount, faces);
        boolean mouthOpen = faceCount > 0 && actionDetector.isMouthOpen();
        boolean done;
        if ("mouth_open".equals(section.trigger)) {
            done = mouthOpen && !mouthWasOpen;
        } else if ("blink".equals(section.trigger)) {
            done = faceCount > 0 && actionDetector.detectBlink();
        } else {
            done = now - sectionStart >= section.duration;
        }
        mouthWasOpen = mouthOpen;
        if (done) {
            current = (current + 1) % sectionFilters.size();
            sectionStart = now;
            sectionFilters.get(current).restart();
        }
    }
}
