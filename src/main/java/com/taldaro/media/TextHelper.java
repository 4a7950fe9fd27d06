package com.taldaro.media;

import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class TextHelper {

    /** Tags take letters, digits and '_' only: no spaces, '#' or other symbols. */
    public static final InputFilter sTagFilter = (source, start, end, dest, dstart, dend) -> keep(source, start, end, false);

    /** Search words take letters, digits and spaces. */
    public static final InputFilter sSearchFilter = (source, start, end, dest, dstart, dend) -> keep(source, start, end, true);

    /** A person's name from its two parts; a missing part is left out: "Ann" and null give "Ann". */
    public static String fullName(String first, String last) {
        return String.format("%s %s", first == null ? "" : first, last == null ? "" : last).trim();
    }

    /** 1234567 gives "1,234,567". */
    public static String formatCommaValue(int value) {
        return NumberFormat.getIntegerInstance(Locale.US).format(value);
    }

    /** Makes the web addresses, e-mail addresses and phone numbers in the view's text clickable. */
    public static void addLinksToTextView(TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Returns null to accept the input as typed, else the input without the refused characters. */
    private static CharSequence keep(CharSequence source, int start, int end, boolean spaces) {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || (!spaces && c == '_') || (spaces && c == ' ')) {
                kept.append(c);
            } else {
                changed = true;
            }
        }
        return changed ? kept.toString() : null;
    }
}
