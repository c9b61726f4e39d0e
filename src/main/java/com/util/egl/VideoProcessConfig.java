package com.util.egl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filters an export applies, one list per kind, handed to the export screen as the Intent
 * extra "videoProcessConfig".
 */
public class VideoProcessConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<FilterConfig> filterConfigList = new ArrayList<>();
    public ArrayList<FilterConfig> fxFilterConfigList = new ArrayList<>();
    public ArrayList<FilterConfig> artFxFilterConfigList = new ArrayList<>();
    public ArrayList<FilterConfig> imageTypeVideoFilterConfigList = new ArrayList<>();
    public ArrayList<FilterConfig> adjustFilterConfigList = new ArrayList<>();
    public ArrayList<FilterConfig> transitionFilterConfigList = new ArrayList<>();

    /**
     * One filter: its FilterType name and its stretch of the timeline in ms; a picture clip's
     * filter also names its clip, an adjustment its slider value.
     */
    public static class FilterConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        public String filterName;
        public long startTimeMs;
        public long endTimeMs;
        public int videoBeanIndex;
        public float adjustProgress;

        public FilterConfig(String filterName, long startTimeMs, long endTimeMs) {
            this.filterName = filterName;
            this.startTimeMs = startTimeMs;
            this.endTimeMs = endTimeMs;
        }
    }
}
