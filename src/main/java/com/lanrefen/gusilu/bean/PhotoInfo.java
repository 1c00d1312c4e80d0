/*
 * Only reflection, as a JSON parser does, can set path, since the class has no setter or
 * constructor.
 */
package com.lanrefen.gusilu.bean;

/**
 * The uploaded avatar's path.
 */
public class PhotoInfo {

    private String path;

    public String getPath() {
        return path;
    }
}
