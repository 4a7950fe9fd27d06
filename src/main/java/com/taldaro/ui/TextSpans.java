/*
 * Sets HTML-formatted text on a TextView and turns parts of it into tappable regions. Each method
 * first renders the string with Html.fromHtml, so keyword positions are found in the rendered text
 * with its tags removed, not in the raw markup. Methods that add clickable spans or rely on links
 * also install LinkMovementMethod. Without it the TextView does not pass taps to ClickableSpan or
 * link spans.
 */
package com.taldaro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class TextSpans {

    public static void spanText(TextView textView, String string, String keyword, View.OnClickListener listener) {
        // Only the first occurrence of keyword becomes clickable. The keyword must be present,
        // because indexOf returns -1 and setSpan rejects a negative start.
        Spanned wordToSpan = Html.fromHtml(string);

        SpannableString spanable = new SpannableString(wordToSpan);
        spanable.setSpan(new ClickableSpan() {
                             @Override
                             public void onClick(@NonNull View view) {
                                 // With a null listener the keyword is still styled as a link, but
                                 // taps do nothing.
                                 if (listener != null)
                                     listener.onClick(view);
                             }
                         }
                , wordToSpan.toString().indexOf(keyword), wordToSpan.toString().indexOf(keyword) + keyword.length(), 0);
        textView.setText(spanable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Makes the keyword clickable and places the drawable, also clickable, one character after it.
    public static void spanTextWithDrawable(TextView textView, String string, String keyword, Drawable dr, ClickableSpan span) {
        Spanned wordToSpan = Html.fromHtml(string);

        SpannableString spanable = new SpannableString(wordToSpan);
        // Example: for the rendered text "Tap here ?" and keyword "here", sPos is 4 and ePos is 8,
        // so the image covers index 9 and skips the space at index 8.
        int sPos = wordToSpan.toString().indexOf(keyword);
        int ePos = sPos + keyword.length();

        // ImageSpan draws within the drawable's bounds, which stay empty until they are set here
        // to its intrinsic size.
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(dr, ImageSpan.ALIGN_BOTTOM);
        // The image replaces the display of the single character at ePos + 1, so the rendered text
        // needs at least two characters after the keyword.
        spanable.setSpan(imageSpan, ePos + 1, ePos + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spanable.setSpan(new ClickableSpan() {
                             @Override
                             public void onClick(@NonNull View view) {
                                 if (span != null)
                                     span.onClick(view);
                             }

                         }
                , sPos, ePos, 0);
        // A second span on the image's character forwards to the same handler, so tapping the
        // picture acts like tapping the keyword.
        spanable.setSpan(new ClickableSpan() {
                             @Override
                             public void onClick(@NonNull View view) {
                                 if (span != null)
                                     span.onClick(view);
                             }
                         }
                , ePos + 1, ePos + 2, 0);

        textView.setText(spanable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void enableTag(TextView textView, String string) {
        Spanned wordToSpan = Html.fromHtml(string);
        // No movement method is set here, so any links in the markup are shown but do not respond
        // to taps; enableLink adds that.
        textView.setText(wordToSpan);
    }

    public static void enableLink(TextView textView, String string) {
        Spanned wordToSpan = Html.fromHtml(string);

        textView.setText(new SpannableString(wordToSpan));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void enableTag(Context context, TextView textView, int resourceId) {
        // Resolves the string resource and renders it as HTML, the same way as the String
        // overload.
        enableTag(textView, context.getString(resourceId));
    }
}
