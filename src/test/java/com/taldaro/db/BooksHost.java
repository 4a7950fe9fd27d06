package com.taldaro.db;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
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

    public static void await(BooleanSupplier done) {
        // Counted in steps: Robolectric's clock is not the wall clock.
        for (int step = 0; step < 1500 && !done.getAsBoolean(); step++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // keep waiting
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }
}
