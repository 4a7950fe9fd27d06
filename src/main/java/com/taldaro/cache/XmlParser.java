/*
 * Turns XML from a byte array, a local file or an HTTP URL into an LObject through LXmlPullParser.
 * parseFromBytes and parseFromSDCard share parseStream, and parseFromWeb parses the connection
 * stream directly. An unopenable file or a failed request returns null.
 */
package com.taldaro.cache;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.xmlparser.LObject;
import lib.xmlparser.LXmlPullParser;

public class XmlParser {

    private LObject parseStream(InputStream is) {
        LXmlPullParser parser = new LXmlPullParser();
        LObject data = null;
        // Only a null stream is skipped. That case returns null without parsing.
        if (is != null) {
            data = parser.parse(is);
        }
        return data;
    }

    public LObject parseFromBytes(byte[] bytes) {
        return parseStream(new ByteArrayInputStream(bytes));
    }

    public LObject parseFromSDCard(String filepath) {
        LObject data = null;

        try {
            // A missing file is caught and returns null. This class does not close the stream it
            // opens.
            data = parseStream(new FileInputStream(filepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

    public LObject parseFromWeb(String url) {
        LXmlPullParser parser = new LXmlPullParser();

        LObject data = null;
        try {
            HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
            // Each timeout applies separately, one to connecting and one to each wait for data.
            con.setConnectTimeout(2 * 60 * 1000);   // 2 minutes
            con.setReadTimeout(2 * 60 * 1000);      // 2 minutes
            // The response code is not checked here. An error status makes getInputStream throw,
            // and the method returns null.
            data = parser.parse(con.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
}
