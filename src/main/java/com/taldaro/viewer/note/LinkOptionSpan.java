/*
 * A URL span whose click shows a dialog titled with the trimmed link and offering two items.
 * Choosing the first item opens the link through ShareUtils.web, and every choice dismisses the
 * dialog.
 */
package com.taldaro.viewer.note;

import android.app.AlertDialog;
import android.text.style.URLSpan;
import android.view.View;

import com.taldaro.util.ShareUtils;

public class LinkOptionSpan extends URLSpan {
    private final String[] items = new String[]{"Open", "Edit"};
    private String url;

    public LinkOptionSpan(String link) {
        super(link);
        // Only the local copy is trimmed; the superclass keeps the link as given.
        url = link.trim();
    }

    @Override
    public void onClick(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(url);
        builder.setItems(items, (dialog, which) -> {
            if (which == 0)
                ShareUtils.web(view.getContext(), url, true);

            dialog.dismiss();
        });
        builder.show();
    }
}
