/*
 * Builds a cancelable confirmation dialog that names the book's title. OK runs DeleteBookTask for
 * that book in the background and Cancel cancels the dialog; the caller still creates and shows it
 * from this builder.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.db.Book;
import com.taldaro.travalloon.R;

public class DeleteBookDialog extends AlertDialog.Builder {
    private Context context;
    private Book book;

    public DeleteBookDialog(Context context, Book book) {
        super(context);
        this.context = context;
        this.book = book;

        setCancelable(true);
        setTitle(context.getString(R.string.delete));
        // The delete_book string is used as a format pattern with the title as its argument.
        setMessage(String.format(context.getString(R.string.delete_book), book.TITLE));

        setPositiveButton(context.getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Started from the button callback on the main thread, where
                        // AsyncTask.execute must be called.
                        new DeleteBookTask(DeleteBookDialog.this.context, DeleteBookDialog.this.book)
                                .execute();
                    }
                });

        setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
    }
}
