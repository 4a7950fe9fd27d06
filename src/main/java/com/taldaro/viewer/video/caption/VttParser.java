package com.taldaro.viewer.video.caption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * WebVTT (.vtt): a "WEBVTT" header, then cues "00:01.000 --> 00:02.500 [settings]" with text
 * lines. Inline karaoke times ("&lt;00:00:01.500&gt;") and voice tags stay in the content.
 */
public class VttParser implements FileCodec {

    /** Parses "hh:mm:ss.mmm" (or "mm:ss.mmm"); throws on a malformed value. */
    public static Timestamp getTime(String value) {
        return Timestamp.parse(value);
    }

    @Override
    public ParsedFile parseFile(String fileName, InputStream inputStream) throws IOException {
        ParsedFile file = new ParsedFile();
        file.fileName = fileName;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            SrtParser.readCues(reader, file);
        }
        return file;
    }

    @Override
    public Object toFile(ParsedFile parsedFile) {
        ArrayList<String> lines = new ArrayList<>();
        lines.add("WEBVTT");
        lines.add("");
        for (Caption caption : parsedFile.captions.values()) {
            lines.add(caption.start.format('.') + " --> " + caption.end.format('.'));
            for (String text : caption.content.split("<br />")) {
                lines.add(text);
            }
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }
}
