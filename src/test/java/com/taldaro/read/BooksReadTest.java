/*
 * Exercises the Read tab of ContainerActivity under Robolectric against the book host. It covers
 * buying and downloading from the store, the shelf's list and grid views, the redeem page, the web
 * store's link handoff, the per-row download button, cover thumbnails and catalogue search. Each
 * test resets the host, registers the device and signs in before building the activity, and drives
 * the controller through pause, stop and destroy at the end. Among the helpers, shelve seeds a
 * download record directly, choose buys a title through the store's detail dialog, and shelf lays
 * the list out at a fixed size so its row views can be inspected.
 */
package com.taldaro.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.AppConstants;
import com.taldaro.container.ContainerActivity;
import com.taldaro.db.Book;
import com.taldaro.db.BooksHost;
import com.taldaro.db.DownloadStore;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.model.Category;
import com.taldaro.read.lib.OxfordStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.viewer.BookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BooksHost.DataPartition.class, BooksHost.PlayStore.class})
public class BooksReadTest {
    // Shared Robolectric application; the download store, string resources and records of started
    // activities are all read through it.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // The host is reset first so the device registration and the sign-in that follow start
        // from an empty host.
        BooksHost.reset();
        BooksHost.device(app);
        Backend.signIn("1001", "Editor");
    }

    @Test
    public void freeTitleFromTheStoreDownloadsToTheShelf() {
        // setup() takes the activity through create, start and resume, so its tabs can be clicked
        // at once.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        choose(main, "Paris in Three Days");
        // The chosen title is the entry with id B1001; waiting for the host to report it done
        // means the shelf below has a row to show.
        Wait.until(() -> BooksHost.done(app, "B1001"));

        main.findViewById(R.id.tv_read_tab_shelf).performClick();
        ListView shelf = main.findViewById(R.id.list_view);
        Wait.until(() -> shelf.getAdapter() != null && shelf.getAdapter().getCount() == 1);
        // Switching the view mode must swap the list for the grid; the two visibility checks show
        // that only one of them is visible.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_view_mode));
        GridView shelfGrid = main.findViewById(R.id.container_main_grid_view);
        assertEquals(View.VISIBLE, shelfGrid.getVisibility());
        assertEquals(View.GONE, shelf.getVisibility());
        // Tapping the only cell has to start BookActivity; the long press then offers removal, and
        // confirming it must delete the download record.
        shelfGrid.performItemClick(null, 0, 0);
        assertEquals(BookActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shelfGrid.getOnItemLongClickListener().onItemLongClick(shelfGrid, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> DownloadStore.getInstance(app).get("B1001") == null);
        controller.pause().stop().destroy();
    }

    /** The content server is a licence server: its replacement refuses every code, and the app says so. */
    @Test
    public void redeemShowsTheLicenceRefusal() {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        main.findViewById(R.id.tv_read_tab_redeem).performClick();
        // The redeem page is built only after the tab click, so the input is looked up once it
        // exists.
        Wait.until(() -> main.findViewById(R.id.input_access_code) != null);
        ((EditText) main.findViewById(R.id.input_access_code)).setText("TRIP-2024");
        main.findViewById(R.id.btn_access_code).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.access_code_invalid), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /** Buying with too little: the billing stand-in answers unpaid, and a valloon card costs more mileage than Tom has. */
    @Test
    public void paidTitlesNeedPayment() {
        // Switches the signed-in user to another seeded account before the activity is built, so
        // both purchases are attempted by that user.
        UserPrefs.set(app, new String[] {"user_id", "name"}, new String[] {"1002", "Tom"});
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        choose(main, "Kyoto Walks");
        choose(main, "Seoul Night Card");
        Wait.until(() -> ShadowToast.showedToast(app.getString(R.string.mileage_not_enough)));
        // The billing setup toast must not appear, and neither title may gain a download record,
        // so nothing is fetched without payment.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.inapp_cannot_setup)));
        assertNull(DownloadStore.getInstance(app).get("B1002"));
        assertNull(DownloadStore.getInstance(app).get("VC2001"));
        controller.pause().stop().destroy();
    }

    /** The back-door web store opens on the link it is given, and hands a book link back to the Read tab. */
    @Test
    public void webStoreHandsABookBack() {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        String catalog = "http://sat.publisher.example/backdoor/testpub/";
        // Posting a URL holder on the event bus is what makes the main screen start the store for
        // a result; the wait allows for that start happening asynchronously.
        EventBus.post(new IntentHolders.UrlHolder(catalog));
        Wait.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The store activity is built from the exact intent the main screen started, so it
        // receives the catalogue link as the app passed it.
        OxfordStore store = Robolectric.buildActivity(OxfordStore.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        WebView web = store.findViewById(R.id.store_view);
        assertEquals(catalog, shadowOf(web).getLastLoadedUrl());
        String book = "http://cdn.bookshelf.example/books/B1003.zip";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "spindlebook://ContentInfo=" + book);
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals(book, shadowOf(store).getResultIntent().getStringExtra("url"));
        controller.pause().stop().destroy();
    }

    /** A shelf row's button cancels a requested download, and pressed again fetches it to the end. */
    @Test
    public void shelfRowCancelsAndRetries() {
        // The row starts in the REQUEST state, so the first click cancels it and the second
        // restarts the download.
        shelve("B1003", DownloadStatus.REQUEST);
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        View button = rowButton(controller.get());
        button.performClick();
        // STATUS holds the raw value that shelve stored through get(), so it is compared with the
        // enum's equal method.
        Wait.until(() -> DownloadStatus.CANCELED.equal(DownloadStore.getInstance(app).get("B1003").STATUS));
        button.performClick();
        Wait.until(() -> BooksHost.done(app, "B1003"));
        controller.pause().stop().destroy();
    }

    /** A row left with its zip on disk unpacks from its button into the files the viewer reads. */
    @Test
    public void shelfRowUnpacks() throws Exception {
        // The record is seeded in the UNPACK state, so the zip must already exist at the base
        // directory plus the book id, under the name B1001.zip, before the row's button is
        // pressed.
        String url = shelve("B1001", DownloadStatus.UNPACK);
        File zip = new File(AppConstants.getBaseDir(0) + "B1001", "B1001.zip");
        zip.getParentFile().mkdirs();
        // The archive bytes are fetched from the same URL the record points at, so the unpack
        // works on the host's real archive.
        try (InputStream in = new URL(url).openStream()) {
            Files.write(zip.toPath(), in.readAllBytes());
        }
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        rowButton(controller.get()).performClick();
        // Being done is not enough on its own; the presence of info/content.ipf inside the book
        // directory shows the archive was actually extracted.
        Wait.until(() -> BooksHost.done(app, "B1001") && new File(AppConstants.getBookDir(0, "B1001", url), "info/content.ipf").isFile());
        controller.pause().stop().destroy();
    }

    private String shelve(String bid, DownloadStatus status) {
        String url = "http://cdn.bookshelf.example/books/" + bid + ".zip";
        Book book = new Book();
        book.BID = bid;
        book.KEY = book.BID.hashCode();
        book.TITLE = bid;
        book.AUTHOR = "Mina Editor";
        book.XML_URL = url;
        book.isZipFile = true;
        book.STATUS = status.get();
        book.DOWNLOAD_LIST = new LinkedList<>(List.of(url));
        DownloadStore.getInstance(app).insert(book);
        return url;
    }

    /** Rows whose covers are not on disk yet show each title's own thumbnail from the server. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shelfRowsFetchTheirOwnThumbnails() {
        // Two rows with different ids, so each cover has to come from that title's own thumbnail.
        shelve("B1001", DownloadStatus.CANCELED);
        shelve("B1003", DownloadStatus.CANCELED);
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ListView shelf = shelf(controller.get(), 2);
        // The wait ends once both covers are 240 pixels wide; comparing their top-left pixels then
        // shows the two rows received different images.
        Wait.until(() -> cover(shelf, 0).getWidth() == 240 && cover(shelf, 1).getWidth() == 240);
        assertNotEquals(cover(shelf, 0).getPixel(0, 0), cover(shelf, 1).getPixel(0, 0));
        controller.pause().stop().destroy();
    }

    // Reads the bitmap behind a row's cover; the list must already be laid out, and the cover's
    // drawable must be a BitmapDrawable or the cast throws.
    private static Bitmap cover(ListView shelf, int row) {
        ImageView cover = shelf.getChildAt(row).findViewById(R.id.iv_book_cover);
        return ((BitmapDrawable) cover.getDrawable()).getBitmap();
    }

    /** The button of the shelf's only row. */
    private static View rowButton(ContainerActivity main) {
        // Waits for exactly one row, so this helper only suits tests that seeded a single record.
        return shelf(main, 1).getChildAt(0).findViewById(R.id.btn_download);
    }

    /** The shelf, laid out once it holds this many rows. */
    private static ListView shelf(ContainerActivity main, int rows) {
        main.findViewById(R.id.tv_read_tab_shelf).performClick();
        ListView shelf = main.findViewById(R.id.list_view);
        Wait.until(() -> shelf.getAdapter() != null && shelf.getAdapter().getCount() == rows);
        // An explicit measure and layout at 1080 by 1920 creates the row child views before
        // getChildAt reads them.
        shelf.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shelf.layout(0, 0, 1080, 1920);
        return shelf;
    }

    /** The store searches its catalogue, and a category from the list brings its titles and banner. */
    @Test
    public void storeSearchesAndShowsACategory() {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity main = controller.get();
        main.findViewById(R.id.tv_read_tab_store).performClick();
        RecyclerView grid = main.findViewById(R.id.read_store_grid);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Climbs from the grid through its parents to the first ancestor that contains the banner,
        // and treats that ancestor as the store page holding the search and category controls;
        // such an ancestor must exist.
        View page = grid;
        while (page.findViewById(R.id.iv_store_banner) == null) {
            page = (View) page.getParent();
        }
        ((EditText) page.findViewById(R.id.input_access_code)).setText("kyoto");
        page.findViewById(R.id.btn_access_code).performClick();
        Wait.until(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("kyoto", ((TextView) page.findViewById(R.id.tv_access_code)).getText().toString());

        // Opens the category dialog and scans its adapter for the entry titled Asia; the loop
        // stops only at a match, so that entry has to be present.
        page.findViewById(R.id.tv_access_list).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.category_list);
        int asia = 0;
        while (!"Asia".equals(((Category) categories.getAdapter().getItem(asia)).title)) {
            asia++;
        }
        categories.performItemClick(null, asia, 0);
        assertEquals("Asia", ((TextView) page.findViewById(R.id.tv_access_code)).getText().toString());
        // Choosing the category must replace the grid with its three titles and tag the banner
        // view with the category's link.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("http://www.publisher.example/asia", page.findViewById(R.id.iv_store_banner).getTag());
        controller.pause().stop().destroy();
    }

    /** Opens the store page, taps the title and presses the detail dialog's download button. */
    private static void choose(ContainerActivity main, String title) {
        main.findViewById(R.id.tv_read_tab_store).performClick();
        RecyclerView grid = main.findViewById(R.id.read_store_grid);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The grid is laid out by hand so its child views exist for the title scan; only titles
        // that fall inside the 1080 by 1920 area can be found.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The dialog shown before the tap is remembered so the wait can tell the new detail dialog
        // apart from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child whose title matches is clicked; if the title is not on screen, nothing
            // is clicked and no new dialog appears for the wait to find.
            if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_select_dest_title)).getText().toString())) {
                grid.getChildAt(i).performClick();
            }
        }
        Wait.until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_download) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
    }
}
