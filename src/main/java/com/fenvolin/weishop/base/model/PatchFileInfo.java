/*
 * Every field is a String or a list of strings that starts null. Each is set and read only through
 * its own getter and setter, with no checks or parsing, so whether a version bound is missing,
 * empty or numeric is left to the code that reads it.
 */
package com.fenvolin.weishop.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * One hot patch file of the config "hot_patch.fileInfos": where to get it, its md5, and the app versions,
 * SDK levels and clients (cuid or channel) that it is for.
 */
public class PatchFileInfo implements Serializable {

    /**
     * Fixed at 1 so the serialized form keeps the same class version id when members change;
     * without it the id would be computed from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    private String file_url;
    private String file_md5;
    private String min_version;
    private String max_version;
    private String min_sdk_version;
    private String max_sdk_version;
    /**
     * Held and returned as the same list reference, so a caller that edits the list it got from
     * the getter changes this object too.
     */
    private List<String> white_list;

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getMin_version() {
        return min_version;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    public String getMax_version() {
        return max_version;
    }

    public void setMax_version(String max_version) {
        this.max_version = max_version;
    }

    public String getMin_sdk_version() {
        return min_sdk_version;
    }

    public void setMin_sdk_version(String min_sdk_version) {
        this.min_sdk_version = min_sdk_version;
    }

    public String getMax_sdk_version() {
        return max_sdk_version;
    }

    public void setMax_sdk_version(String max_sdk_version) {
        this.max_sdk_version = max_sdk_version;
    }

    public List<String> getWhite_list() {
        return white_list;
    }

    public void setWhite_list(List<String> white_list) {
        this.white_list = white_list;
    }
}
