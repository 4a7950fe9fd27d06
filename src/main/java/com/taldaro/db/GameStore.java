/*
 * Tracks which game resources each book uses, as rows of bid, type, id and version in the games
 * table. Per-book reads return ResourceInfo lists, while the type-wide reads collapse rows into a
 * map from resource id to version. Inserts append without checking, and updateVersion changes a
 * resource's version for every book that lists it.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class GameStore extends SpindleDbHelper {
    private static volatile GameStore instance;

    private GameStore(Context context) {
        super(context);
        this.CTX = context;
        TABLE = "games";
    }

    /**
     * Distinct over type, id and version, then keyed by id, so if one id is stored with two
     * versions, the one read last wins. For example, rows (engine, e1, 2) and (engine, e1, 3)
     * yield a single entry for e1 holding whichever version came second.
     */
    private HashMap<String, Integer> _selectGameAssets(String whereClause) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query(true, "games", new String[]{"type", "id", "version"},
                    whereClause, null, null,
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ResourceInfo resource = new ResourceInfo(cursor);
                map.put(resource.id, resource.version);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * Adds bid to the three columns read in _selectGameAssets; only selectGames uses this list.
     */
    private String[] columns() {
        return new String[]{"bid", "type", "id", "version"};
    }

    public static GameStore getInstance(Context context) {
        if (instance == null) {
            synchronized (GameStore.class) {
                if (instance == null) {
                    instance = new GameStore(context);
                }
            }
        }
        return instance;
    }

    public boolean insert(String bid, String type, String id, int version) {
        ContentValues values = new ContentValues();
        values.put("bid", bid);
        values.put("type", type);
        values.put("id", id);
        values.put("version", version);
        return insertValues(values);
    }

    public HashMap<String, Integer> selectGameAssets(String gameType) {
        return _selectGameAssets(WhereClauses.type(gameType));
    }

    public HashMap<String, Integer> selectGameContents() {
        return selectGameAssets("content");
    }

    public HashMap<String, Integer> selectGameEngines() {
        return selectGameAssets("engine");
    }

    /**
     * Matches type and id without bid, so every book's row for this resource gets the new version.
     */
    public void updateVersion(String type, String id, int version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        updateValues(WhereClauses.game(type, id), values);
    }

    /**
     * Returns the rows for one book, unordered and non-distinct. Errors are printed, and the rows
     * read so far are returned.
     */
    public ArrayList<ResourceInfo> selectGames(String bookId) {
        ArrayList<ResourceInfo> resources = new ArrayList<ResourceInfo>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query("games", columns(), WhereClauses.bid(bookId),
                    null, null, null,
                    null);
            while (cursor != null && cursor.moveToNext()) {
                ResourceInfo resource = new ResourceInfo(cursor);
                resources.add(resource);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return resources;
    }
}
