package com.taldaro.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.taldaro.db.LastPageDb;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes a small book in the format the viewer reads and opens it the way BookLauncher does. */
final class ViewerBooks {
    static final String BID = "VB1";
    static final int PAGES = 4;

    private ViewerBooks() {
    }

    /** A travel book of PAGES pages; page 1 carries the given hotspots (a &lt;page&gt; body). */
    static File write(String rootAttrs, String page1) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "books/" + BID);
        StringBuilder pages = new StringBuilder("<page Index=\"1\">" + page1 + "</page>");
        StringBuilder search = new StringBuilder();
        for (int p = 1; p <= PAGES; p++) {
            if (p > 1) pages.append("<page Index=\"").append(p).append("\"/>");
            search.append("<page><num>").append(p).append("</num>Page ").append(p).append(p == 3 ? " lighthouse" : "")
                    .append("</page>");
            String n = String.format("%04d", p);
            image(new File(dir, "img/" + n + ".jpg"), 600, 800, Bitmap.CompressFormat.JPEG, p);
            image(new File(dir, "thumbnail/t_" + n + ".png"), 60, 80, Bitmap.CompressFormat.PNG, p);
        }
        text(new File(dir, "info/content.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><spindlebook totalPage=\""
                + PAGES + "\" width=\"600\" height=\"800\" target=\"travel\" " + rootAttrs + "><bid>" + BID
                + "</bid><title>Tiny Seoul</title><author>Ann</author><area weatherName=\"seoul\" fxName=\"JPY\"/>"
                + "<toc><item><page>3</page><title>Lighthouse</title><subtitle>Coast</subtitle></item></toc>"
                + "<pageinfo>" + pages + "</pageinfo></spindlebook>");
        text(new File(dir, "info/search.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><spindlebook>" + search
                + "</spindlebook>");
        reset(dir);
        return dir;
    }

    /** The book is opened as in development mode (plain files) and read afresh. */
    static void reset(File dir) throws IOException {
        // an activity another test left open keeps its bus subscribers and the shared audio fragment
        for (Object subscriber : new java.util.ArrayList<>(com.taldaro.event.EventBus.getRegistered())) {
            com.taldaro.event.EventBus.unregister(subscriber);
        }
        try {
            java.lang.reflect.Field audio = com.taldaro.viewer.view.audio.AudioFragment.class.getDeclaredField("instance");
            audio.setAccessible(true);
            audio.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        // the database helpers outlive a test, so the last page of an earlier test is cleared
        LastPageDb.getInstance(RuntimeEnvironment.getApplication()).set(BID, 0);
        BookConfig.DEV_DIR = dir.getPath();
        BookConfig.BOOK_CODE = null;
        PagingHandler.getInstance(RuntimeEnvironment.getApplication()).release();
        PageManager.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    static Intent intent(File dir) {
        return new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)
                .putExtra("bid", BID).putExtra("book_base_dir", dir.getPath()).putExtra("is_from_container", true);
    }

    static ActivityController<BookActivity> open(File dir) {
        ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class, intent(dir)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void text(File file, String content) throws IOException {
        write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static void image(File file, int w, int h, Bitmap.CompressFormat format, int page) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(40 * page, 120, 200));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }
}
