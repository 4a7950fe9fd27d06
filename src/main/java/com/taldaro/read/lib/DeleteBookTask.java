/*
 * Removes a book's local data, keyed by its BID. First, on the main thread, it shows a
 * non-cancelable spinner and posts BidRemove for books not fully downloaded. In the background it
 * deletes the book's rows from seven stores and then its files. Back on the main thread it hides
 * the spinner and posts BidListUpdate so lists refresh.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.AppConstants;
import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.Book;
import com.taldaro.db.BookmarkStore;
import com.taldaro.db.DownloadStore;
import com.taldaro.db.DrawingStore;
import com.taldaro.db.LastPageDb;
import com.taldaro.db.NoteDb;
import com.taldaro.db.PhotoDb;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;
import com.taldaro.cache.FileHelper;
import com.taldaro.view.ImmersiveSpinnerDialog;

public class DeleteBookTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Book book;
    private ImmersiveSpinnerDialog progressDialog;

    public DeleteBookTask(Context context, Book book) {
        this.context = context;
        this.book = book;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final String bid = book.BID;

        DownloadStore.getInstance(context).delete(bid);
        LastPageDb.getInstance(context).delete(bid);
        AnsweredQuizStore.getInstance(context).delete(bid);
        BookmarkStore.getInstance(context).delete(bid);
        DrawingStore.getInstance(context).delete(bid);
        NoteDb.getInstance(context).delete(bid);
        PhotoDb.getInstance(context).delete(bid);

        // The directory is removed only if DownloadStore no longer reports this bid as downloaded
        // after the delete above.
        if (!DownloadStore.getInstance(context).isDownloaded(bid)) {
            FileHelper.deleteDir(
                    AppConstants.getBookDir(book.STORAGE, bid, book.XML_URL));
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ImmersiveSpinnerDialog(context);
        progressDialog.show();
        // Non-cancelable so the spinner stays up while stores and files are cleared.
        progressDialog.setCancelable(false);

        // Books whose status is not DONE get BidRemove posted before deletion starts.
        if (DownloadStatus.get(book.STATUS) != DownloadStatus.DONE) {
            EventBus.post(new BusEvents.BidRemove(book.BID));
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Posted after the background work ends, so listeners reload from stores that no longer
        // hold the book.
        EventBus.post(new BusEvents.BidListUpdate());
    }
}
