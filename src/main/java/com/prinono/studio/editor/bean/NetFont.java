package com.prinono.studio.editor.bean;

/**
 * One online font as the font list describes it: where the font file and its thumbnail are, and
 * its name.
 */
public class NetFont {
    public String name;
    public String url;
    public String thumbnailUrl;
}
