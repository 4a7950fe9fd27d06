package com.taldaro.db;

import java.lang.reflect.Field;

/** Test support: the stores are singletons over one static database; each test starts on its own app's database. */
public final class BooksDb {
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
}
