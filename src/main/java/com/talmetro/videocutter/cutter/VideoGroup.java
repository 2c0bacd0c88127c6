/*
 * Groups videos under a titled header for a list, with a header and a list of VideoItem entries.
 * GroupHeader and VideoItem both extend ListItem, whose public type field lets one list hold both
 * kinds of row.
 */
package com.talmetro.videocutter.cutter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class VideoGroup {

    private GroupHeader header;
    private List<VideoItem> items = new ArrayList<>();

    public GroupHeader getHeader() {
        return header;
    }

    /**
     * Copies the items into a new array sized to the current list.
     */
    public VideoItem[] toArray() {
        VideoItem[] arr = new VideoItem[items.size()];
        return items.toArray(arr);
    }

    /**
     * Returns the backing list itself, so adding to or removing from it changes the group.
     */
    public List<VideoItem> getItems() {
        return items;
    }

    public void setHeader(GroupHeader header) {
        this.header = header;
    }

    public static class GroupHeader extends ListItem {
        private String title;

        public GroupHeader(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One video entry; label and scale are public and are set by the code that uses the entry, and
     * selected starts out false.
     */
    public static class VideoItem extends ListItem {
        private long duration;
        private String path;
        private Bitmap thumbnail;
        private String name;
        private int size;
        private int index;
        private boolean selected = false;
        public String label;
        public float scale;

        public VideoItem(int size, long duration, String path, Bitmap thumbnail, String name, int index) {
            this.size = size;
            this.duration = duration;
            this.path = path;
            this.thumbnail = thumbnail;
            this.name = name;
            this.index = index;
        }

        public long getDuration() {
            return duration;
        }


        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getSize() {
            return size;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Common base for list rows; the meaning of type is decided by whoever sets it.
     */
    public static abstract class ListItem {
        public int type;
    }

}
