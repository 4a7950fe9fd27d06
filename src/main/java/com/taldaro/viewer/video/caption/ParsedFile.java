package com.taldaro.viewer.video.caption;

import java.util.TreeMap;

/**
 * The captions of one caption file, ordered by start time.
 */
public class ParsedFile {
    public String fileName;
    public TreeMap<Integer, Caption> captions = new TreeMap<>();

    /** Captions starting at the same time keep their file order. */
    public void add(Caption caption) {
        int key = caption.start.getMseconds();
        while (captions.containsKey(key)) {
            key++;
        }
        captions.put(key, caption);
    }
}
