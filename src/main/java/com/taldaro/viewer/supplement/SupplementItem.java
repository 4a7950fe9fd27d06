/*
 * Holds one entry for the supplement pager: a type code plus either a page number, for answer
 * pages, or a path, for files, images and video; the unused field keeps its default.
 */
package com.taldaro.viewer.supplement;

public class SupplementItem {
    public static final int SUPPLEMENT_ANSWER_PAGE = 100;
    public static final int SUPPLEMENT_ANSWER_FILE = 101;
    public static final int SUPPLEMENT_IMAGE = 102;
    public static final int SUPPLEMENT_VIDEO_FILE = 103;
    public static final int SUPPLEMENT_VIDEO_URL = 104;

    public int type;
    public int page;
    public String path;

    public SupplementItem(int type, int page){
        this.type = type;
        this.page = page;
    }


    public SupplementItem(int type, String path){
        this.type = type;
        this.path = path;
    }
}
