/*
 * Serializable holder pairing a file path with a display name, written and read through plain
 * setters and getters; both fields start null.
 */
package com.zalsaren.photoframes;

import java.io.Serializable;

public class AlbumItem implements Serializable {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
