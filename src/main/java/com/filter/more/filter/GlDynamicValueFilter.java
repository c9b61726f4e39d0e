/*
 * Adds a setValue entry for adjustable filters, storing the raw number in GlFilter.value.
 */
package com.filter.more.filter;

public class GlDynamicValueFilter extends GlFilter {
    public GlDynamicValueFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setValue(float value) {
        this.value = value;
    }

}
