/*
 * A video entry, extending MediaInfo, that sets the inherited path, title and size and adds its
 * own id, name, duration and a public selected flag; it sorts by title.
 */
package com.talmetro.videocutter.model;

import androidx.annotation.NonNull;

import java.util.Objects;

public class MediaItem extends MediaInfo implements Comparable<MediaItem> {
    public boolean selected = false;
    private long id;
    private String name;
    private long duration;

    public MediaItem() {
    }

    public MediaItem(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int compareTo(@NonNull MediaItem other) {
        // Titles are compared ignoring case, and a null title counts as empty. So an untitled item
        // sorts before any titled one, and "alpha" and "Alpha" compare as 0.
        return Objects.toString(title, "").compareToIgnoreCase(Objects.toString(other.title, ""));
    }
}
