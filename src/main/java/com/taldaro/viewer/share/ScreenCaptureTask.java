/*
 * Captures a page image to AppConstants.SHARE_CAPTURE_FILE on a background thread, then starts an
 * email with that file attached. A spinner shows while it works, and cancelling the spinner stops
 * only the email, not the capture. The curl-mode check is made again in doInBackground: in curl
 * mode PageManager supplies the capture using fullPage, otherwise the given view is captured.
 */
package com.taldaro.viewer.share;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.taldaro.AppConstants;
import com.taldaro.util.ShareUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageCapture;
import com.taldaro.viewer.data.PageManager;

public class ScreenCaptureTask extends AsyncTask<Void, Void, Boolean>
{
	private View view;
	private Context context;
	/**
	 * Set by the dialog's cancel listener and read in onPostExecute, both on the UI thread.
	 */
	private boolean cancelled = false;
	private boolean fullPage = false;
	private String copyRight;
	private ImmersiveSpinnerDialog progressDialog;
	
	public ScreenCaptureTask(Context context, View view)
	{
		this.context = context;
		this.view = view;
	}

	/**
	 * Used in curl mode, where view stays null and PageManager does the capture.
	 */
	public ScreenCaptureTask(Context context, boolean fullPage)
	{
		this.context = context;
		this.fullPage = fullPage;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		progressDialog = new ImmersiveSpinnerDialog(context);
		progressDialog.show();
		progressDialog.setOnCancelListener(dialog -> {
			cancelled = true;
		});
	}

	public ScreenCaptureTask setCopyRight(String copyRight)
	{
		this.copyRight = copyRight;
		
		return this;
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		if(BookConfig.isCurlMode()){
			return PageCapture.take(PageManager.getInstance(context).takeCapture(fullPage), AppConstants.SHARE_CAPTURE_FILE);
		} else {
			return PageCapture.take(view, AppConstants.SHARE_CAPTURE_FILE, fullPage);
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		if(!cancelled && result != null && result) {
			String subject = context.getString(R.string.email_subject, BookConfig.BOOK_NAME);
			String contents = BookConfig.BOOK_NAME;
			// Adds two to the page number and subtracts BEGINNING_PAGE, e.g. page number 10 with
			// BEGINNING_PAGE 4 gives 12 and the label p8., while a page not above BEGINNING_PAGE
			// gets no label.
			int page = PageManager.getInstance(context).getPageNumber() + 2;
			if (page > BookConfig.BEGINNING_PAGE) {
				contents += "  p" + (page - BookConfig.BEGINNING_PAGE) + ".";
			}
			contents += "<br/>";
			if(copyRight != null){
				contents += "<br/>" + "<footer><small>" +  copyRight + "</small></footer>";
			}

			ShareUtils.sendEmailWithAttach(context, subject, contents, AppConstants.SHARE_CAPTURE_FILE);
		} else if(result == null || !result) {
			Toast.makeText(context, R.string.failed_to_take_a_screenshot, Toast.LENGTH_LONG).show();
		}
	}
}
