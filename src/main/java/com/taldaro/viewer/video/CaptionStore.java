/*
 * Holds caption state that screens share through static fields and offers static helpers for
 * caption data. set and setKaraoke write the parsed captions per language, the selected language,
 * the karaoke pieces and whether the script is shown, and the getters read them back. getCaption
 * parses an SRT or VTT file into captions. getScript, getTimedText and getKaraoke then flatten
 * those captions to text, find the caption covering a time, or split them into timed pieces. The
 * constructors only record a path and language pair.
 */
package com.taldaro.viewer.video;

import android.os.Build;
import android.text.Html;

import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.viewer.video.caption.Caption;
import com.taldaro.viewer.video.caption.SrtParser;
import com.taldaro.viewer.video.caption.Timestamp;
import com.taldaro.viewer.video.caption.VttParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.xmlparser.LObject;

public class CaptionStore {
    /**
     * Matches an angle-bracketed inline time such as <00:00:01.500>; getKaraoke strips the
     * brackets before parsing the time.
     */
    private final static String TIMESTAMP_REGEX = "<\\d\\d:\\d\\d:\\d\\d.\\d\\d\\d>";
    private static String[] SUBTITLE_EXTENSIONS = {".srt", ".vtt"};

    public String path;
    public String language;

    /**
     * Keyed by whatever language strings the caller passed to set; hasCaptions is derived from
     * this map's size.
     */
    private static Map<String, Collection<Caption>> captionsByLanguage;
    private static Collection<Caption> currentCaptions;

    private static String selectedLanguage;
    private static boolean hasCaptions;

    private static ArrayList<Caption> karaokeCaptions;
    private static boolean scriptVisible;

    /**
     * Reads the "Path" and "Language" values; a path ending in .srt or .vtt is passed through
     * DrmConfig.changeExtension, and any other path is kept as given.
     */
    public CaptionStore(LObject subtitle) {
        path = subtitle.getValue("Path");
        language = subtitle.getValue("Language");

        if (path != null) {
            for (String extension: SUBTITLE_EXTENSIONS) {
                if (path.endsWith(extension)) {
                    path = DrmConfig.changeExtension(path);
                }
            }
        }
    }

    public CaptionStore(String path, String language) {
        this.path = path;
        this.language = language;
    }

    /**
     * Chooses the parser by a case-insensitive ".srt" suffix, and any other name goes to
     * VttParser. Returns null when the file does not exist or an IOException is thrown, otherwise
     * the values of the parser's caption map, in that map's order.
     */
    public static Collection<Caption> getCaption(String path) {
        Collection<Caption> captions = null;

        try {
            File file = new File(path);

            if (file.exists()) {
                captions = (path.toLowerCase().endsWith (".srt")
                        ? new SrtParser().parseFile(path, new FileInputStream(file))
                        : new VttParser().parseFile(path, new FileInputStream(file))).captions.values();
                getTimedText(captions, 1000);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return captions;
    }

    public static Map<String, Collection<Caption>> getCaptions() {
        return captionsByLanguage;
    }

    public static Collection<Caption> getCurrent() {
        return currentCaptions;
    }

    public static ArrayList<Caption> getKaraoke() {
        return karaokeCaptions;
    }

    public static ArrayList<Caption> getKaraoke(String path) {
        return getKaraoke(getCaption(path));
    }

    public static String getLanguage() {
        return selectedLanguage;
    }

    /**
     * Joins the captions into one newline-separated text, each with HTML removed and then the four
     * entities decoded; returns "" when getCaption yields null.
     */
    public static String getScript(String path) {
        StringBuilder sb = new StringBuilder();
        Collection<Caption> captions = getCaption(path);
        if (captions == null) {
            return "";
        }

        for (Caption caption: captions) {
            if (sb.length() > 0) {
                sb.append("\n");
            }

            String text = stripHTML(caption.content);
            text = replaceReservedPayload(text);

            sb.append(text);
        }

        return sb.toString();
    }

    /**
     * Linear scan returning the first caption whose range holds the time, start inclusive and end
     * exclusive; e.g. a caption of 1000–2000 ms matches 1999 but not 2000. Returns null for a null
     * collection or no match.
     */
    public static Caption getTimedText(Collection<Caption> captions, long msTimestamp) {

        if (captions != null) {
            for (Caption caption : captions) {

                if (msTimestamp >= caption.start.getMseconds() &&
                        msTimestamp < caption.end.getMseconds()) {

                    return caption;
                }
            }
        }
        return null;
    }

    public static boolean hasCaptions() {
        return hasCaptions;
    }

    public static boolean isScriptVisible() {
        return scriptVisible;
    }

    /**
     * Order matters: "&amp;" is decoded first, so "&amp;lt;" becomes "&lt;" and then "<".
     */
    public static String replaceReservedPayload( String string ) {
        return string
                .replaceAll( "&amp;", "&" )
                .replaceAll( "&lt;", "<" )
                .replaceAll( "&gt;", ">" )
                .replaceAll( "&nbsp;", " " );
    }

    public static void set(Collection<Caption> captions,
                           Map<String, Collection<Caption>> captionsByLanguage,
                           String language) {
        CaptionStore.currentCaptions = captions;
        CaptionStore.captionsByLanguage = captionsByLanguage;
        CaptionStore.selectedLanguage = language;
        // True only for a non-null, non-empty map; a map holding empty collections still counts.
        CaptionStore.hasCaptions = captionsByLanguage != null && captionsByLanguage.size() > 0;
    }

    public static void setKaraoke(ArrayList<Caption> captions, boolean visible) {
        karaokeCaptions = captions;
        scriptVisible = visible;
    }
    public static String stripHTML(String string) {

        // API 24 and later need the flags overload; older versions only have the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(string).toString();
        }
    }

    // Splits each caption at its inline timestamps into separately timed pieces.
    public static ArrayList<Caption> getKaraoke(Collection<Caption> originalCaptions) {
        // Returns an empty list, never null, for null input.
        Pattern timestampRegex = Pattern.compile(TIMESTAMP_REGEX);

        ArrayList<Caption> karaokeCaptions = new ArrayList<>();
        if (originalCaptions == null) {
            return karaokeCaptions;
        }
        for( Caption caption: originalCaptions ) {
            String content = caption.content;

            int index = 0;

            Matcher matcher = timestampRegex.matcher(content);
            Timestamp startTime = caption.start;

            // Captions with no inline time are added unchanged. Otherwise the first find only
            // tests for a match, and find(index) rescans from the end of the previous time.
            // Example: "Hello <00:00:01.000>world" over 0–2000 ms gives "Hello " over 0–1000 with
            // 2, then "world" over 1000–2000 with 1.
            if( matcher.find() ) {
                while( matcher.find(index) ) {
                    String captionText = content.substring(index, matcher.start());
                    index = matcher.end();

                    try {
                        // The substring drops the brackets. If parsing throws, index has already
                        // moved past the time, so that piece's text is skipped and the next piece
                        // keeps the earlier start time.
                        Timestamp  endTime = VttParser.getTime(content.substring( matcher.start()+1, index-1 ));

                        karaokeCaptions.add(new Caption(captionText, startTime, endTime, 2));
                        startTime = endTime;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                karaokeCaptions.add(new Caption(content.substring(index), startTime, caption.end, 1));
            } else {
                karaokeCaptions.add(caption);
            }
        }
        return karaokeCaptions;
    }
}
