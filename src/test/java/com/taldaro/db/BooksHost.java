package com.taldaro.db;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.android.vending.billing.PlayStoreBillingService;
import com.taldaro.Wait;
import com.taldaro.downloader.DownloadManager;
import com.taldaro.downloader.DownloadService;
import com.taldaro.downloader.DownloadStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The host's part for the books tests: a device's data partition and fresh stores per test. */
public final class BooksHost {
    /** The download service of this test: the one the app binds, or the one download() asked. */
    private static DownloadService service;

    /** A device has a data partition with free space; Robolectric's "/data" does not exist. */
    @Implements(Environment.class)
    public static class DataPartition extends ShadowEnvironment {
        @Implementation
        protected static File getDataDirectory() {
            return RuntimeEnvironment.getTempDirectory().createIfNotExists("data").toFile();
        }
    }

    /**
     * The Play Store package exposes the billing bind service. (Robolectric's own lookup of added intents needs a
     * newer Guava than the one the players bring onto the classpath.)
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class PlayStore extends ShadowApplicationPackageManager {
        static final String SERVICE = "com.android.vending.billing.InAppBillingService";

        @Override
        protected List<ResolveInfo> queryOverriddenIntents(Intent intent, int flags) {
            List<ResolveInfo> found = new ArrayList<>();
            if ((SERVICE + ".BIND").equals(intent.getAction())) {
                ResolveInfo store = new ResolveInfo();
                store.serviceInfo = new ServiceInfo();
                store.serviceInfo.packageName = "com.android.vending";
                store.serviceInfo.name = SERVICE;
                found.add(store);
            }
            return found;
        }
    }

    /**
     * What the device provides: Wi-Fi, the Play Store's billing service (its stand-in, which answers unpaid), and the
     * system's start of DownloadService when the app binds it.
     */
    public static void device(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStore.SERVICE + ".BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayStore.SERVICE), new PlayStoreBillingService());
        service = Robolectric.buildService(DownloadService.class).create().get();
        IBinder download = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), download);
        // Until the app starts and binds it, the service is neither running nor bound.
        for (String flag : new String[] {"running", "bound"}) {
            try {
                Field f = DownloadService.class.getDeclaredField(flag);
                f.setAccessible(true);
                f.set(null, false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stores are singletons over one static database; each test starts on its own app's database. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {DownloadStore.class, LastPageDb.class, BookmarkStore.class, NoteDb.class,
                DrawingStore.class, PhotoDb.class, AnsweredQuizStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field db = SpindleDbHelper.class.getDeclaredField("database");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Shelves this zip title (and resources it needs) and has DownloadService fetch it as the store does; returns when done(). */
    public static void download(Application app, Book book, String... resources) throws Exception {
        book.isZipFile = true;
        book.STATUS = DownloadStatus.REQUEST.get();
        book.DOWNLOAD_LIST = new LinkedList<>(List.of(book.XML_URL));
        book.DOWNLOAD_LIST.addAll(List.of(resources));
        DownloadStore.getInstance(app).insert(book);
        service = Robolectric.buildService(DownloadService.class).create().get();
        new Messenger(service.onBind(new Intent())).send(Message.obtain(null, DownloadService.REQ_DOWNLOAD_START, book));
        ShadowLooper.idleMainLooper();
        Wait.until(() -> done(app, book.BID));
    }

    /**
     * The title is done and the service has heard so from its downloader, which drops it from the service's queue. The
     * downloader's thread tells the service last; a test that went on before would leave that message to a later test,
     * where the old service marks the same title done in the new store while it is still downloading.
     */
    public static boolean done(Application app, String bid) {
        Book book = DownloadStore.getInstance(app).get(bid);
        try {
            Field queue = DownloadService.class.getDeclaredField("queue");
            queue.setAccessible(true);
            return book != null && DownloadStatus.DONE.equal(book.STATUS)
                    && ((DownloadManager) queue.get(service)).get(book.KEY) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
