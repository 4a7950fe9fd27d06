/*
 * Plain holder for one asset's type, id, version, signed URL and dependencies, consumed by
 * AssetDownloadTask. It is built from an Asset, from a database row or from explicit values.
 */
package com.taldaro.asset;

import android.database.Cursor;

import java.util.ArrayList;

public class AssetRecord {
    public String type;
    public String id;
    public int version;
    public String signedURL;
    public String dependencies;

    public AssetRecord() {
    }

    public AssetRecord(String type, String id,  int version, String signedURL) {
        this.type = type;
        this.id = id;
        this.version = version;
        this.signedURL = signedURL;
    }
    public AssetRecord(String type, String id,  int version, String signedURL, String dependencies) {
        this(type,id,version,signedURL);
        this.dependencies = dependencies;
    }

    /**
     * Reads one row at the cursor's current position. signedURL is not read and stays null, and a
     * null cursor leaves every field at its default.
     */
    public AssetRecord(Cursor cursor){
        if(cursor!=null){
            type = cursor.getString(cursor.getColumnIndex("game_asset_type"));
            id = cursor.getString(cursor.getColumnIndex("game_asset_id"));
            version = cursor.getInt(cursor.getColumnIndex("game_asset_version"));
            dependencies = cursor.getString(cursor.getColumnIndex("game_dependencies"));
        }
    }

    public static ArrayList<AssetRecord> convert(ArrayList<? extends Asset> assets) {
        ArrayList<AssetRecord> records = new ArrayList<AssetRecord>();
        for(Asset asset : assets){
            // Null assets and versions of zero or below are dropped, so an empty or all-invalid
            // input yields an empty list.
            if(asset != null && asset.version()>0)
                records.add(new AssetRecord(asset.type(),asset.id(),asset.version(),asset.getSignedURL(),asset.getDependencies()));
        }
        return records;
    }
}
