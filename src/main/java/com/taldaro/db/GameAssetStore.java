/*
 * Stores game assets in the game_asset table as type, id, version and a dependency string, and
 * reads them back as AssetRecord lists. Every read funnels through _selectGameAssets with a
 * WhereClauses filter by type alone or by type and id. The shorthand selectors fix the type to
 * "content", "engine" or "theme". updateVersion reads before it writes, and the current rows
 * decide whether it inserts or updates.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.asset.AssetRecord;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class GameAssetStore extends SpindleDbHelper {
    private static volatile GameAssetStore instance;

    private GameAssetStore(Context context) {
        super(context);
        this.CTX = context;
        TABLE = "game_asset";
    }

    public static GameAssetStore getInstance(Context context) {
        if (instance == null) {
            synchronized (GameAssetStore.class) {
                if (instance == null) {
                    instance = new GameAssetStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Non-distinct and unordered. A RuntimeException is printed, and the records read before it
     * are returned.
     */
    public ArrayList<AssetRecord> _selectGameAssets(String whereClause) {
        ArrayList<AssetRecord> assetRecords = new ArrayList<AssetRecord>();
        Cursor cursor = null;
        try {
            cursor = getAdapter().query("game_asset",
                    new String[]{"game_asset_type", "game_asset_id", "game_asset_version", "game_dependencies"},
                    whereClause, null, null,
                    null, null);
            while (cursor != null && cursor.moveToNext()) {
                AssetRecord assetRecord = new AssetRecord(cursor);
                assetRecords.add(assetRecord);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return assetRecords;
    }

    /**
     * Removes every row that matches both the type and the id.
     */
    public void delete(String type, String id) {
        deleteWhere(WhereClauses.gameType(type, id));
    }

    /**
     * Has no existence check, so calling it for an asset already stored adds a second row;
     * updateVersion checks first before inserting.
     */
    public void insert(String type, String id, int version, String dependencies) {
        ContentValues values = new ContentValues();
        values.put("game_asset_type", type);
        values.put("game_asset_id", id);
        values.put("game_asset_version", version);
        values.put("game_dependencies", dependencies);
        insertValues(values);
    }

    public ArrayList<AssetRecord> selectGameAssets(String assetType) {
        return _selectGameAssets(WhereClauses.gameType(assetType));
    }

    public ArrayList<AssetRecord> selectGameContent(String assetId) {
        return _selectGameAssets(WhereClauses.gameType("content", assetId));
    }

    public ArrayList<AssetRecord> selectGameContents() {
        return selectGameAssets("content");
    }

    public ArrayList<AssetRecord> selectGameEngines() {
        return selectGameAssets("engine");
    }

    public ArrayList<AssetRecord> selectGameThemes() {
        return selectGameAssets("theme");
    }

    /**
     * Inserts the asset when no row exists for it yet, otherwise updates its version and dependencies.
     */
    public void updateVersion(String type, String id, int version, String dependencies) {
        ContentValues values = new ContentValues();
        // Any count above zero takes the update branch, which rewrites every matching row.
        ArrayList<AssetRecord> assetRecords = _selectGameAssets(WhereClauses.gameType(type, id));
        if (assetRecords.size() == 0) {
            insert(type, id, version, dependencies);
        } else {
            values.put("game_asset_version", version);
            values.put("game_dependencies", dependencies);
            updateValues(WhereClauses.gameType(type, id), values);
        }
    }

    /**
     * Narrows the engine type to one asset id; the theme overload below does the same for themes.
     */
    public ArrayList<AssetRecord> selectGameEngines(String assetId) {
        return _selectGameAssets(WhereClauses.gameType("engine", assetId));
    }

    public ArrayList<AssetRecord> selectGameThemes(String theme) {
        return _selectGameAssets(WhereClauses.gameType("theme", theme));
    }
}
