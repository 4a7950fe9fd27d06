/*
 * Reads SubRip cues into a ParsedFile keyed by start time, and writes a ParsedFile back out as an
 * array of SRT lines. The cue reader is static and package-visible, and the WebVTT parser calls it
 * too, so a change to it affects both formats.
 */
package com.taldaro.viewer.video.caption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * SubRip (.srt): numbered cues, "00:00:01,000 --> 00:00:02,500", text lines, a blank line.
 */
public class SrtParser implements FileCodec {

    @Override
    public ParsedFile parseFile(String fileName, InputStream inputStream) throws IOException {
        ParsedFile file = new ParsedFile();
        file.fileName = fileName;
        // The try-with-resources closes the reader, and with it the caller's stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            readCues(reader, file);
        }
        return file;
    }

    /** Reads cues of the SRT and VTT forms: an optional id line, a time line, text up to a blank line. */
    static void readCues(BufferedReader reader, ParsedFile file) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // Removes a byte-order mark and surrounding spaces, so the first cue's arrow test and
            // time parse still work.
            line = line.replace("\uFEFF", "").trim();
            int arrow = line.indexOf("-->");
            // Lines without an arrow, such as cue numbers, ids or a header, are skipped.
            if (arrow < 0) {
                continue;
            }
            Caption caption = new Caption();
            try {
                caption.start = Timestamp.parse(line.substring(0, arrow));
                // For "00:00:01,000 --> 00:00:02,500 align:start" the end is taken from the first
                // token after the arrow, so cue settings are dropped.
                caption.end = Timestamp.parse(line.substring(arrow + 3).trim().split("\\s+")[0]);
            } catch (RuntimeException e) {
                // The text block below is still read, so a cue with a bad time line is skipped
                // whole.
                caption = null;
            }
            StringBuilder content = new StringBuilder();
            while ((line = reader.readLine()) != null && line.trim().length() > 0) {
                if (content.length() > 0) {
                    // Text lines are joined with this marker, and toFile splits on it again.
                    content.append("<br />");
                }
                content.append(line.trim());
            }
            if (caption != null) {
                caption.content = content.toString();
                file.add(caption);
            }
        }
    }

    @Override
    public Object toFile(ParsedFile parsedFile) {
        ArrayList<String> lines = new ArrayList<>();
        int index = 1;
        for (Caption caption : parsedFile.captions.values()) {
            // Cues are renumbered from 1 in start order, and their original ids are not kept.
            lines.add(String.valueOf(index++));
            lines.add(caption.start.format(',') + " --> " + caption.end.format(','));
            for (String text : caption.content.split("<br />")) {
                lines.add(text);
            }
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }
}
