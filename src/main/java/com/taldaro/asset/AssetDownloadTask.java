/*
 * Downloads, unpacks and installs a list of asset records on a background thread, optionally
 * showing a spinner dialog that counts processed items. Each asset's zip is saved under the
 * directory for its type and unpacked into a temporary sibling directory. That directory then
 * replaces the old one, and the new version is recorded in GameAssetStore. Installed records are
 * removed from the very list passed to the constructor, so afterwards the caller's list holds only
 * those that failed. When the run ends, the dialog is dismissed and an AutoUpdateChanged event
 * carrying refreshOnComplete is posted.
 */
package com.taldaro.asset;

import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.AppConstants;
import com.taldaro.db.GameAssetStore;
import com.taldaro.event.AutoUpdateEvents;
import com.taldaro.event.EventBus;
import com.taldaro.download.GameAssets;
import com.taldaro.download.GameDownloader;
import com.taldaro.cache.FileHelper;
import com.taldaro.view.ProgressSpinnerDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class AssetDownloadTask extends AsyncTask<Object, Integer, Void> {

    private WeakReference<Context> contextRef;
    private boolean showProgress;
    private com.taldaro.view.ProgressSpinnerDialog progressDialog;
    private ArrayList<AssetRecord> assets;
    private boolean refreshOnComplete;

    public AssetDownloadTask(Context context, ArrayList<AssetRecord> assetRecords, String loadingMessage, boolean showProgress, boolean refreshOnComplete) {
        assets = assetRecords;
        contextRef = new WeakReference<Context>(context);
        this.showProgress = showProgress;
        this.refreshOnComplete = refreshOnComplete;
        if (showProgress)
            progressDialog = new ProgressSpinnerDialog(context, loadingMessage, assets.size());
    }


    /**
     * Appends the type to the base directory and creates that directory if it is missing; mkdir
     * creates only the last level.
     */
    public static String getAssetDir(String assetType) {
        String dirName = AppConstants.getBaseDir(0) + assetType;
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdir();
        }
        return dirName;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setCount(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Object[] params) {
        int assetCount = 0;
        // An explicit iterator lets it.remove() drop installed records during the loop without a
        // ConcurrentModificationException.
        for (Iterator<AssetRecord> it = assets.iterator(); it.hasNext(); ) {
            AssetRecord asset = it.next();
            // For type engine and id e1 this gives the base directory plus engine/e1, with
            // engine/e1.zip and engine/e1_tmp beside it.
            String fileName = getAssetDir(asset.type) + "/" + asset.id;
            String zipName = fileName + ".zip";
            String tmpDirName = fileName + "_tmp";
            if (GameDownloader.downloadAsset(asset.signedURL, zipName)) {

                // If the context has already been collected, unpacking is skipped and the record
                // stays in the list.
                Context context = contextRef.get();
                if (context != null && GameAssets.unpackAsset(context, tmpDirName, zipName)) {
                    // The old directory is deleted only after a successful unpack, and then the
                    // temp directory takes its name.
                    FileHelper.deleteDir(fileName);
                    GameAssets.renameTo(tmpDirName, fileName);

                    String dependencies = "";
                    if (asset.type.equals(AssetTypes.TYPE_CONTENT) && asset.dependencies != null) dependencies = asset.dependencies;

                    GameAssetStore.getInstance(context).updateVersion(asset.type, asset.id, asset.version, dependencies);
                    it.remove();
                }
            }
            // Progress counts every processed asset, whether or not it was installed.
            publishProgress(++assetCount);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.post(new AutoUpdateEvents.AutoUpdateChanged(refreshOnComplete));
    }
}
