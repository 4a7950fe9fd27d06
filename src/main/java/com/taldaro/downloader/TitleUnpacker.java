/*
 * Extracts a title's zip archive into unpackPath. Each file entry can get a DRM header before its
 * bytes and encryption afterwards when it is a video. unpack() checks storage, marks the download
 * UNPACKING and walks the archive with ZipFile. If the archive raises ZipException, it falls back
 * to reading the archive sequentially through ZipInputStream. Either path sets the unpacked flag
 * only after every entry is handled. finishUnpack then records DONE or FAILED and deletes the zip
 * on success. Constructor state picks whether DRM applies (0, 3, 4) and whether status reporting
 * happens at all (skipped for 5).
 */
package com.taldaro.downloader;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldaro.util.MediaUtils;
import com.taldaro.cache.FileHelper;
import com.taldaro.device.StorageUtils;
import com.taldaro.db.DownloadStore;
import com.taldaro.event.BusEvents;
import com.taldaro.event.EventBus;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.util.crypto.DrmStream;
import com.taldaro.util.crypto.VideoDrm;
import com.taldaro.wrapper.CrashReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class TitleUnpacker {

    private static final int MSG_NOT_ENOUGH_SPACE = 100;

    /**
     * Each entry write allocates its own buffer of this size.
     */
    private static final int BUFFER_SIZE = 1048576; // 1M

    private Context context;
    /**
     * Bound to the main looper, so the not-enough-space event is posted on the main thread
     * whichever thread calls unpack().
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if ( msg.what == MSG_NOT_ENOUGH_SPACE ) {
                EventBus.post( new BusEvents.MessageEvent(R.string.not_enough_space_to_unpack) );
            }
        }
    };

    private String zipPath  = null;
    private String unpackPath = null;
    private String bookId = null;

    /**
     * Read by shouldApplyDrm (0, 3 or 4) and by unpack and finishUnpack, which skip all status
     * updates and zip deletion for 5.
     */
    private int state = 0;

    /**
     * Becomes true only when a whole extraction pass completes. It is returned by unpack() and
     * decides DONE versus FAILED.
     */
    private boolean unpacked = false;

    public TitleUnpacker(Context ctx, String bid, String zip, String unpack, int state) {
        context = ctx;
        bookId  = bid;
        zipPath = zip;
        unpackPath = unpack;
        this.state = state;
    }

    public TitleUnpacker(Context ctx, String zip, String unpack, int state) {
        // Leaves bookId null, and that null is passed as is to the status updates and failure
        // report.
        this(ctx, null, zip, unpack, state);
    }

    private boolean shouldApplyDrm() {
        return state == 0 || state == 3 || state == 4;
    }

    private boolean hasEnoughSpace() {
        File f = new File(zipPath);
        // Free space must exceed 1.5 times the zip size. A 200 MB zip needs more than 300 MB. A
        // missing zip also returns false and so takes the not-enough-space path.
        return f.exists() && StorageUtils.getInternalStorageSize() > (f.length() * 1.5f);
    }

    private File prepareOutputFile(String path) {
        // With DRM, the target path goes through DrmConfig.changeExtension. Any existing file at
        // the final path is removed first, so an earlier or partial extraction does not linger.
        File to = new File( shouldApplyDrm() ? DrmConfig.changeExtension(path) : path );
        if ( to.exists() ) {
            to.delete();
        }
        return to;
    }

    private void createDirectory(String dirPath) {
        File dir = new File(dirPath);
        if ( !dir.exists() ) {
            dir.mkdirs();
        }
    }

    /**
     * Returns null for entries whose path resolves outside unpackPath, such as ../x, and callers
     * skip those. Otherwise it creates the entry's parent folders before the entry is written.
     */
    private String resolveEntryPath(ZipEntry entry) {
        String path = entry.getName();
        final String dstPath = String.format("%s/%s", unpackPath, path);

        if ( !isInsideUnpackPath(dstPath) ) {
            return null;
        }

        String dirPath = parentDirectoryPath(path);
        if ( dirPath != null ) {
            createDirectory(dirPath);
        }

        return dstPath;
    }

    private boolean isInsideUnpackPath(String dstPath) {
        try {
            String base = new File(unpackPath).getCanonicalPath();
            String target = new File(dstPath).getCanonicalPath();
            // The separator is appended so that /data/out2 does not pass as inside /data/out. If
            // canonicalization fails, the entry counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private String parentDirectoryPath(String path) {
        String dirPath = null;

        // For a/b/c.png this gives unpackPath/a/b. For c.png there is no slash, so it returns null
        // and no folder is made.
        int index = path.lastIndexOf("/");
        if ( index != -1 ) {
            path = path.substring(0, index);
            dirPath = String.format("%s/%s", unpackPath, path);
        }

        return dirPath;
    }

    /**
     * Copies only the current entry. inputStream stays open because the caller moves it to the
     * next entry. An IOException is printed and rethrown, so the title is not marked unpacked.
     */
    private void writeStreamEntry(ZipInputStream inputStream, String entryName) throws IOException {
        BufferedOutputStream out = null;
        try {
            File to = prepareOutputFile(entryName);
            out = new BufferedOutputStream( new FileOutputStream( to ) );
            byte[] buf = new byte[BUFFER_SIZE];
            int code;

            // The header goes in before any entry bytes, so it sits at the start of the output
            // file.
            addDrmHeader(entryName, out);

            while ( (code = inputStream.read(buf) ) > 0 ) {
                out.write( buf, 0, code );
            }

            // Closing before encryptIfVideo makes sure the whole file is on disk. Setting out to
            // null stops the finally block from closing it a second time.
            out.close();
            out = null;
            encryptIfVideo(to, entryName);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if ( out != null ) {
                out.flush();
                out.close();
            }
        }
    }

    private void writeZipEntry(String entryName, ZipFile zipFile, ZipEntry entry) throws IOException {
        BufferedInputStream buffIn = null;
        BufferedOutputStream buffOut = null;

        try {
            File to = prepareOutputFile(entryName);
            // ZipFile opens a separate stream for each entry, so this method closes buffIn itself,
            // unlike the streamed variant.
            buffIn  = new BufferedInputStream( zipFile.getInputStream( entry ) );
            buffOut = new BufferedOutputStream( new FileOutputStream( to ) );

            byte[] buf = new byte[BUFFER_SIZE];
            int code;

            addDrmHeader(entryName, buffOut);

            while ( true ) {
                code = buffIn.read(buf);
                if ( code == -1 ) {
                    break;
                }
                buffOut.write(buf, 0, code);
            }

            // Closed before encryption for the same reason as in writeStreamEntry. The null
            // assignment keeps finally from flushing a closed stream.
            buffOut.close();
            buffOut = null;
            encryptIfVideo(to, entryName);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if ( buffOut != null ) {
                buffOut.flush();
                buffOut.close();
            }
            if ( buffIn != null ) {
                buffIn.close();
            }
        }
    }

    /**
     * The fallback for archives ZipFile rejects: it reads entries in order from the local headers.
     * Any IOException is printed and leaves unpacked false.
     */
    private void unpackStreamed() {
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream( new FileInputStream( zipPath ) );

            ZipEntry entry = inputStream.getNextEntry();
            while ( entry != null ) {
                String dstPath = resolveEntryPath(entry);

                if ( dstPath != null ) {
                    if ( entry.isDirectory() ) {
                        createDirectory(dstPath);
                    }
                    else {
                        writeStreamEntry(inputStream, dstPath);
                    }
                }

                // Also runs for directories and for skipped entries, which moves the stream past
                // any unread bytes before the next header.
                inputStream.closeEntry();
                entry = inputStream.getNextEntry();
            }
            inputStream.closeEntry();
            inputStream.close();

            unpacked = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if ( inputStream != null ) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void encryptIfVideo(File file, String entryName) {
        // Both the video_drm_enable resource flag and the entry's file name must qualify before
        // the finished file is passed to VideoDrm.encrypt.
        if ( context.getResources().getBoolean(R.bool.video_drm_enable) && MediaUtils.isVideoFile(entryName) ) {
            VideoDrm.encrypt( context, file.getAbsolutePath() );
        }
    }

    private void addDrmHeader(String entryName, BufferedOutputStream buffOut) {
        // Needs both the per-file test on the entry name and a DRM-enabled state.
        if ( DrmStream.needDRM( entryName ) && shouldApplyDrm() ) {
            DrmStream.addDRMHeader(buffOut);
        }
    }

    public boolean unpack() {
        // When space is short, no extraction is tried. The user gets the not-enough-space message,
        // and finishUnpack records FAILED unless state is 5.
        if ( hasEnoughSpace() ) {
            FileHelper.createNoMediaDirectory(unpackPath);

            if ( state != 5 ) {
                DownloadBroadcasts.updateStatus(context, bookId, DownloadStatus.UNPACKING);
                DownloadStore.getInstance(context).updateStatus(bookId, DownloadStatus.UNPACKING);
            }

            ZipFile zip = null;
            try {
                zip = new ZipFile(zipPath);
                Enumeration<? extends ZipEntry> entries = zip.entries();

                while ( entries != null && entries.hasMoreElements() ) {
                    ZipEntry entry = entries.nextElement();
                    String dstPath = resolveEntryPath(entry);

                    if ( dstPath == null ) {
                        continue;
                    }

                    if ( entry.isDirectory() ) {
                        createDirectory(dstPath);
                    }
                    else {
                        writeZipEntry(dstPath, zip, entry);
                    }
                }

                unpacked = true;
            }
            catch (ZipException e) {

                reportFailure(e);
                unpackStreamed();
            }
            catch (IOException e) {
                reportFailure(e);
            }
            finally {
                if ( zip != null ) {
                    try {
                        zip.close();
                    } catch (IOException ignored) {
                    }
                }
                // Runs after the zip is closed and after any fallback pass, so the recorded status
                // reflects the final unpacked value.
                finishUnpack();
            }
        }
        else {
            handler.sendEmptyMessage(MSG_NOT_ENOUGH_SPACE);
            finishUnpack();
        }

        return unpacked;
    }

    private void finishUnpack() {
        if ( state == 5 ) {
            return;
        }

        // Broadcast and database get the same status. The zip is deleted only on success and is
        // kept after a failure.
        DownloadStatus status = unpacked ? DownloadStatus.DONE : DownloadStatus.FAILED;

        DownloadBroadcasts.updateStatus(context, bookId, status);
        DownloadStore.getInstance(context).updateStatus(bookId, status);

        if ( unpacked ) {
            FileHelper.deleteFile(zipPath);
        }
    }

    private void reportFailure(Exception e) {
        // Records bookId, both paths and the storage figure at the time of failure next to the
        // exception.
        HashMap<String, String> extras = new HashMap<>();
        extras.put("exception-type", "failure while unpack the title");
        extras.put("bid", bookId);
        extras.put("zip-path", zipPath);
        extras.put("unpack-path", unpackPath);
        extras.put("free-space", String.valueOf(StorageUtils.getInternalStorageSize()));
        CrashReporter.sendException(e, extras);
    }
}
