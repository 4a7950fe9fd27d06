package com.taldaro.db;

import static org.junit.Assert.assertTrue;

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
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.taldaro.downloader.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part for the books tests: a device's data partition, fresh stores per test, waiting for other threads. */
public final class BooksHost {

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
        IBinder download = Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent());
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

    /** Bounded wait: runs due main-thread tasks a bounded number of times and moves the clock on, ~20 s at most. */
    public static void await(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue("timed out", done.getAsBoolean());
    }
}
