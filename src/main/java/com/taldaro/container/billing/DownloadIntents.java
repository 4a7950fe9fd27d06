/*
 * Builds Intents carrying download details under shared extra keys, so a receiver reads them back
 * with the same constants. The BookInfo forms copy the book's fields into extras. The
 * four-argument form also carries the access code and the given code-generator flag, while the
 * two-argument form adds no access code and always sets the flag to false.
 */
package com.taldaro.container.billing;

import android.content.Intent;

import com.taldaro.container.model.BookInfo;

public class DownloadIntents {

    public static final String BID = "bid";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String AUTHOR = "author";
    public static final String COVER_IMG = "cover_img";
    public static final String ISBN = "isbn";
    public static final String EXPIRED = "expired";
    public static final String UPDATED = "updated";
    public static final String FROM_CODEGEN = "from_code_generator";
    public static final String ACCESS_CODE = "access_code";

    /**
     * Adds only the URL and flag to an existing intent; a null intent is returned as null with
     * nothing added.
     */
    public static Intent getRequestDownloadIntent(Intent intent, String url, boolean fromCodeGenerator) {
        if (intent != null) {
            intent.putExtra(URL, url);
            intent.putExtra(FROM_CODEGEN, fromCodeGenerator);
        }
        return intent;
    }

    /**
     * Sets only the bid and URL, with no FROM_CODEGEN extra.
     */
    public static Intent getSampleDownloadIntent(String url, String bid) {
        Intent intent = new Intent();
        intent.putExtra(BID, bid);
        intent.putExtra(URL, url);

        return intent;
    }

    /**
     * item must not be null, since its fields are read directly.
     */
    public static Intent getRequestDownloadIntent(String url, BookInfo item,
            String accessCode, boolean fromCodeGenerator) {
        Intent intent = new Intent();
        intent.putExtra(BID, item.bid);
        intent.putExtra(TYPE, item.type);
        intent.putExtra(TITLE, item.title);
        intent.putExtra(AUTHOR, item.author);
        intent.putExtra(URL, url);
        intent.putExtra(COVER_IMG, item.image);
        intent.putExtra(ISBN, item.isbn);
        intent.putExtra(EXPIRED, item.expired);
        intent.putExtra(UPDATED, item.updated);
        intent.putExtra(ACCESS_CODE, accessCode);
        intent.putExtra(FROM_CODEGEN, fromCodeGenerator);
        return intent;
    }

    public static Intent getRequestDownloadIntent(String url, BookInfo item) {
        Intent intent = new Intent();
        intent.putExtra(BID, item.bid);
        intent.putExtra(TYPE, item.type);
        intent.putExtra(TITLE, item.title);
        intent.putExtra(AUTHOR, item.author);
        intent.putExtra(URL, url);
        intent.putExtra(COVER_IMG, item.image);
        intent.putExtra(ISBN, item.isbn);
        intent.putExtra(EXPIRED, item.expired);
        intent.putExtra(UPDATED, item.updated);
        intent.putExtra(FROM_CODEGEN, false);
        return intent;
    }

}
