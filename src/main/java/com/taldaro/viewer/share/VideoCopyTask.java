/*
 * Copies a video from the app's assets to temp.mp4 in the app cache directory on a background
 * thread while a spinner shows, then hands the copy to ShareUtils.video. The asset path is
 * ContentImages.RESOURCE_BASE followed by the first execute argument. Any IOException sets
 * copyFailed, which onPostExecute checks before sharing.
 */
package com.taldaro.viewer.share;

import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.AppConstants;
import com.taldaro.util.ShareUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.viewer.data.ContentImages;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCopyTask extends AsyncTask<String, Void, Void>
{
	private Context context;
	private ImmersiveSpinnerDialog progressDialog;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
	 * visible on the UI thread.
	 */
	private boolean copyFailed;

	public VideoCopyTask(Context context){
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... filename){
		InputStream input = null;
		OutputStream output = null;
		try {
			input = context.getAssets().open(ContentImages.RESOURCE_BASE + filename[0]);
			File dir = new File(AppConstants.getCacheDir());
			if(!dir.exists()){
				dir.mkdirs();
			}
			// The same name is reused on every run, and FileOutputStream truncates an existing
			// file, so older content is overwritten.
			File file = new File(AppConstants.getCacheDir() + "temp.mp4");
			if(!file.exists()){
				file.createNewFile();
			}
			output = new FileOutputStream(file);

			byte[] buffer = new byte[4096];
			int length;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			copyFailed = true;
			e.printStackTrace();
		} finally {
			// Covers the path where an exception skipped the closes above.
			closeQuietly(output);
			closeQuietly(input);
		}

		return null;
	}

	/**
	 * Close errors are logged and swallowed so they cannot throw out of the finally block.
	 */
	private static void closeQuietly(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		progressDialog = new ImmersiveSpinnerDialog(context);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Void v){
		super.onPostExecute(v);
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		// Skipped after an IOException, so an incomplete or stale temp.mp4 is not shared.
		if(!copyFailed){
			ShareUtils.video(context, AppConstants.getCacheDir() + "temp.mp4");
		}
	}
}
