/*
 * Models one timed caption, either a cue or a single word, with HTML content and an optional
 * TextView that shows it. setHighlight parses the content, puts a highlight background over all of
 * it, then has excludeVoices find each voice-tagged run, and removeSpan lays a second span over
 * that run's rendered text. removeHighlight redraws the plain parsed content. Both do nothing
 * until setView has supplied a view.
 */
package com.taldaro.viewer.video.caption;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Caption implements Serializable {
    public static final int TYPE_CUE = 1;
    public static final int TYPE_WORD = 2;
    /**
     * The reluctant quantifier matches each <v>...</v> pair on its own instead of one match
     * running from the first opening tag to the last closing tag. Without DOTALL a pair that
     * crosses a line break is not matched.
     */
    private static final String VOICE_TAG_PATTERN = "<v>.*?</v>";
    private static final int HIGHLIGHT_COLOR = 0xffffdb2c;

    public CaptionRegion region;
    public CaptionStyle style;
    public int type;
    public Timestamp end;
    public Timestamp start;
    public String content;
    /**
     * Being transient, the view is not serialized, so a deserialized Caption shows nothing until
     * setView is called again.
     */
    public transient TextView view;

    public Caption() {
        this.type = TYPE_CUE;
        this.content = "";
    }

    public Caption(String content, Timestamp start, Timestamp end, int type) {
        this.content = content;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    // Clears the highlight over every voice-tagged part of the content.
    public void excludeVoices(Spannable spannable, String text) {
        Matcher matcher = Pattern.compile(VOICE_TAG_PATTERN).matcher(content);
        int index = 0;
        // find(index) resumes the search at the end of the previous match, so each tag pair is
        // visited once, in order.
        while (matcher.find(index)) {
            index = matcher.end();
            removeSpan(spannable, text, matcher.start(), index);
        }
    }

    public boolean hasVoiceTag() {
        Pattern pattern = Pattern.compile(VOICE_TAG_PATTERN);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public void removeHighlight() {
        if (view != null) {
            view.setText(Html.fromHtml(content));
        }
    }

    public void removeSpan(Spannable spannable, String text, int start, int end) {
        // The sliced content still holds the tags, and parsing strips them so the text can be
        // looked up in the rendered string. The span goes on the first occurrence of that text.
        Spanned value = Html.fromHtml(content.substring(start, end));
        if (value != null) {
            int index = text.indexOf(value.toString());
            // 0xffffff has zero alpha, so this background span is fully transparent.
            spannable.setSpan(new BackgroundColorSpan(0xffffff), index, index + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setHighlight() {
        if (view != null) {
            Spanned value = Html.fromHtml(content);
            Spannable spannable = new SpannableString(value);
            spannable.setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            excludeVoices(spannable, value.toString());
            view.setText(spannable);
        }
    }

    public void setView(TextView view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "Caption{" + start + ".." + end + ", " + (style != null ? style.id : null) + ", " + region + ": " + content + "}";
    }
}
