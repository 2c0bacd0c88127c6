/*
 * A media entry's title, path and size, with getters only; subclasses or package code set the
 * fields.
 */
package com.talmetro.videocutter.model;

public class MediaInfo {
    protected String title;
    protected String path;
    protected long size;

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
