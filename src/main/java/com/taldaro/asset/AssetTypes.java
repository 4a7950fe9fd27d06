package com.taldaro.asset;

/**
 * These type strings also name each type's asset directory under the base dir.
 */
public class AssetTypes {
    /**
     * Engine asset type
     * */
    public final static String TYPE_ENGINE = "engine";
    /**
     * theme asset type
     * */
    public static final String TYPE_THEME = "theme";
    /**
     * Content asset type 
     * */
    public static final String TYPE_CONTENT = "content";
}
