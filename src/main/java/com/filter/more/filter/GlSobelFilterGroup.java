package com.filter.more.filter;

public class GlSobelFilterGroup extends GlFilterGroup{

    /**
     * Holds only one filter, built with an empty string argument.
     */
    public GlSobelFilterGroup() {
        addFilter(new GlThreex3TextureSamplingFilter(""));
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SOBEL;
    }
}
