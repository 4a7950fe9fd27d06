/*
 * Builds a confirmation dialog that shows the user's mileage and the book's credit price, both
 * comma-formatted. OK asks StoreHelper to start the card download for the book and Cancel just
 * dismisses.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.container.model.BookInfo;
import com.taldaro.media.TextHelper;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.travalloon.R;

public class MileageUseDialog extends AlertDialog.Builder {
    private Context context;

    public MileageUseDialog(final Context context, int mileage, final BookInfo book) {
        super(context);
        this.context = context;

        // book.credit is a string parsed with Integer.parseInt, so a non-numeric or empty credit
        // throws NumberFormatException while the dialog is being built.
        setMessage(context.getString(R.string.store_vallooncard_use_mileage_message,
                TextHelper.formatCommaValue(mileage), TextHelper.formatCommaValue(Integer.parseInt(book.credit))));

        setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The download request is sent before the dialog closes.
                StoreHelper.requestValloonCardDownload(context, book);

                dialog.dismiss();
            }
        });

        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
    }
}
