/*
 * Extracts a zip file into a target directory on a background thread, showing a dialog while it
 * runs and reporting the outcome to a listener. onPreExecute shows the dialog, doInBackground
 * checks space, creates the directory and extracts each entry while publishing percentages, and
 * onPostExecute closes the dialog, calls the listener and then cleans up. The success and hasSpace
 * fields carry results from the background thread to the main thread, where onPostExecute reads
 * them after doInBackground has finished.
 */
package com.taldaro.util;


import com.taldaro.travalloon.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.taldaro.device.StorageUtils;
import com.taldaro.cache.FileHelper;
import com.taldaro.view.SpinnerDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnpackTask extends AsyncTask<Void, Integer, Void> {

    private static final int PROGRESS_MAX = 100;
    private static final int BUFFER_SIZE = 1024 * 4;

    private Context context;
    private UnpackListener listener;
    private String zipPath = null;
    private String destDir = null;
    /**
     * When true, the zip is deleted after the attempt whether or not it succeeded.
     */
    private boolean deleteZipAfter = false;
    private boolean success = false;
    private boolean useProgressDialog = false;
    private ProgressDialog progressDialog;
    private SpinnerDialog loadingDialog;
    private boolean hasSpace = false;

    public UnpackTask(Context context, String zipPath, String destPath, boolean deleteZipAfter, UnpackListener listener) {
        this.context = context;
        this.zipPath = zipPath;
        this.destDir = destPath;
        this.deleteZipAfter = deleteZipAfter;
        this.listener = listener;
    }

    public static boolean isUnpacked(String path) {
        // Only tests that the path exists, not that its contents are complete.
        return new File(path).exists();
    }

    public interface UnpackListener {
        void onComplete(boolean success, String path);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Only the first progress value is used, as a percentage from 0 to 100.
        if (useProgressDialog && progressDialog != null)
            if (progress != null && progress.length > 0)
                progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPreExecute() {
        // When useProgressDialog is false, as it starts, a SpinnerDialog is shown instead of the
        // bar.
        if (useProgressDialog) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.unpack_message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            loadingDialog = new SpinnerDialog(context, R.string.animation_unpack_alert);
            loadingDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without space nothing is extracted, success stays false, and onPostExecute shows the
        // toast.
        hasSpace = hasEnoughSpace();
        if (hasSpace) {
            FileHelper.createNoMediaDirectory(destDir);
            ZipFile zip = null;
            try {
                zip = new ZipFile(zipPath);
                Enumeration entries = zip.entries();
                int entryCount = zip.size();
                int entryNo = 0;
                ZipEntry entry;
                String path;
                while (entries != null && entries.hasMoreElements()) {
                    entry = (ZipEntry) entries.nextElement();
                    path = destDir + File.separator + entry.getName();
                    // A name such as "../x" resolves outside destDir, and the exception aborts the
                    // whole unpack, so nothing is reported as success.
                    if (!isInsideDirectory(destDir, path))
                        throw new IOException("Entry is outside of the target directory: " + entry.getName());
                    if (entry.isDirectory())
                        makeDirectory(path);
                    else
                        extractEntry(path, zip, entry);
                    // Multiplying before dividing keeps integer precision: entry 3 of 12 gives 100
                    // * 3 / 12 = 25, and the last entry always gives 100.
                    publishProgress(PROGRESS_MAX * (++entryNo) / entryCount);
                }
                // Set only after every entry has been written without an IOException.
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (loadingDialog != null)
            loadingDialog.dismiss();
        // The listener runs before cleanup, so on failure it gets a path that is deleted right
        // after.
        if (listener != null)
            listener.onComplete(success, destDir);
        if (!success)
            FileHelper.deleteDir(destDir);
        if (deleteZipAfter)
            FileHelper.deleteFile(zipPath);
        if (!hasSpace)
            Toast.makeText(context, R.string.dont_have_enough_space_to_prepare, Toast.LENGTH_LONG).show();
    }

    private boolean hasEnoughSpace() {
        File file = new File(zipPath);
        // Compares free internal space with the zip's compressed size, not with the size its
        // entries will need once extracted.
        return file.exists() && StorageUtils.getInternalStorageSize() > file.length();
    }

    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/ab" from passing as inside
        // "/data/a".
        if (!base.endsWith(File.separator))
            base += File.separator;
        String target = new File(path).getCanonicalPath();
        // Canonical paths resolve "..", "." and symlinks before the prefix test; the second clause
        // accepts an entry that resolves to destDir itself.
        return target.startsWith(base) || (target + File.separator).equals(base);
    }

    // create directory
    private void makeDirectory(String dir) {
        File dirFile = new File(dir);
        dirFile.mkdirs();
    }

    private void extractEntry(String outputPath, ZipFile zip, ZipEntry entry) throws IOException {
        int count;
        byte data[] = new byte[BUFFER_SIZE];

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            File file = new File(outputPath);
            // Makes parent directories too, since file entries can come before their directory
            // entries.
            file.getParentFile().mkdirs();
            bis = new BufferedInputStream(zip.getInputStream(entry));
            bos = new BufferedOutputStream(new FileOutputStream(file));

            while ((count = bis.read(data)) != -1)
                bos.write(data, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing lets doInBackground stop the loop and leave success false.
            throw e;
        } finally {
            if (bos != null) {
                // Flushing before closing pushes the buffered tail of the entry to the file.
                bos.flush();
                bos.close();
            }
            if (bis != null)
                bis.close();
        }
    }
}
