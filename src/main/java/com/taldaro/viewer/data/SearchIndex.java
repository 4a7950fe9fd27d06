/*
 * Loads the search index into a static list. init reads info/search.xml under
 * ContentImages.CONTENT_BASE, decrypting it with the given pass when DocumentCipher reports it
 * encrypted, and keeps the "page" children of its "spindlebook" element. get returns that list,
 * which is null until an init succeeds.
 */
package com.taldaro.viewer.data;

import java.io.File;
import java.util.ArrayList;

import com.taldaro.cache.XmlParser;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.util.crypto.DocumentCipher;
import com.taldaro.viewer.BookConfig;

import lib.xmlparser.LObject;

public class SearchIndex {

    private static ArrayList<LObject> entries;

    public static ArrayList<LObject> get() {
        return entries;
    }

    public static void init(String strPass) {
        String path = ContentImages.CONTENT_BASE + "info" + File.separator + "search.xml";
        LObject obj = null;

        switch (BookConfig.LAUNCH_MODE) {
            // Mode 1001 first changes the file extension through DrmConfig and then shares the
            // 1002 loading path; any other mode leaves entries as they were.
            case 1001:
                path = DrmConfig.changeExtension(path);
                // falls through
            case 1002:
                if (DocumentCipher.isEncrypted(path)) {
                    XmlParser parser = new XmlParser();
                    byte[] buff = DocumentCipher.decode(strPass, path);
                    obj = parser.parseFromBytes(buff);
                } else {
                    XmlParser parser = new XmlParser();
                    obj = parser.parseFromSDCard(path);
                }
                break;
        }

        if (obj != null && obj.getChildObject("spindlebook") != null) {
            entries = obj.getChildObject("spindlebook").getChildArray("page");
        }
    }
}
