package com.taldaro.viewer.quiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taldaro.user.UserPrefs;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A small book in the viewer's plain (development) form: page N holds the given hotspots. */
public final class ToolsBook {
    public static final String BID = "TB1";
    public static final int PAGES = 3;

    private ToolsBook() {
    }

    /** Writes the book (pages[i] is the body of page i + 1) and loads it as the viewer does. */
    public static File open(String... pages) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "books/" + BID);
        StringBuilder info = new StringBuilder();
        for (int p = 1; p <= PAGES; p++) {
            info.append("<page Index=\"").append(p).append("\">").append(p <= pages.length ? pages[p - 1] : "")
                    .append("</page>");
            String n = String.format("%04d", p);
            image(new File(dir, "img/" + n + ".jpg"), 600, 800, p);
            image(new File(dir, "thumbnail/t_" + n + ".png"), 60, 80, p);
        }
        write(new File(dir, "info/content.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><spindlebook totalPage=\""
                + PAGES + "\" width=\"600\" height=\"800\" orientation=\"portrait\" target=\"travel\"><bid>" + BID
                + "</bid><title>Tools</title><author>E</author><pageinfo>" + info + "</pageinfo></spindlebook>");
        write(new File(dir, "info/search.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><spindlebook/>");
        UserPrefs.set(context, "1001");
        // a device with a large heap: pages decode at full size, so areas crop in book units
        ShadowSystemProperties.override("dalvik.vm.heapsize", "256m");
        BookConfig.DEV_DIR = dir.getPath();
        BookConfig.BOOK_CODE = null;
        PagingHandler.getInstance(context).release();
        PageManager.getInstance(context).release();
        BookConfig.init(context, dir.getPath(), BID);
        return dir;
    }

    /** Opens the loaded book on its first page as BookLauncher does. */
    public static ActivityController<BookActivity> read() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)
                .putExtra("bid", BID).putExtra("book_base_dir", BookConfig.BASE_DIR).putExtra("is_from_container", true);
        ActivityController<BookActivity> book = Robolectric.buildActivity(BookActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return book;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain picture of the book (png or jpg by its name). */
    public static void image(File file, int w, int h, int page) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(60 * page, 160, 200));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
