/*
 * Obtains a signed upload URL from the API server and PUTs a local file to it. getUploadUrl signs
 * its request URL with HmacSigner and a millisecond timestamp, then parses the returned body with
 * ResultParser. uploadFile passes the source through BitmapUtils.storeBitmapToStream, reads
 * Cache-Control from the signed URL and hands both to uploadFileToURL, which streams the file
 * through copyFileToStream. The public path fields are shared static state that setBaseUrl
 * overwrites from string resources. Failures are printed and reported through return values rather
 * than thrown.
 */
package com.taldaro.api;

import android.content.Context;
import android.text.TextUtils;

import com.taldaro.cache.FileHelper;
import com.taldaro.cache.UrlUtils;
import com.taldaro.media.BitmapUtils;
import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.HmacSigner;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class S3Uploader extends ApiRequests {
	/**
	 * Default key prefixes that setBaseUrl replaces; because they are public, static and
	 * non-final, any change is seen by every later caller.
	 */
	public static String UPLOAD_PROFILE_IMAGE_PATH = "profile/picture_test/";
	public static String UPLOAD_BACKGROUND_IMAGE_PATH = "profile/background_test/";
	public static String UPLOAD_ASK_IMAGE_PATH = "community/ask/image_test/";
	public static String UPLOAD_ASK_VOICE_PATH = "community/ask/voice_test/";
	public static String UPLOAD_WATCH_REPORT_VIDEO_PATH = "contribute/video/";

	/**
	 * The key is appended directly after "key=", so getUploadUrl builds, for example, prefix +
	 * "profile/picture_test/a.jpg&contentType=image/jpeg".
	 */
	private static final String signedUrlPrefix = ApiUrls.BASE_URL + "/s3/signedurl?key=";
	public static final String ACL_PRIVATE = "private";

	/**
	 * Maximum dimension that uploadAskImage passes to BitmapUtils.storeBitmapToStream.
	 */
	public static final int UPLOAD_IMAGE_DEST_SIZE = 960;

	/**
	 * Copies the file in 16 KB chunks and then closes oS, which ends the request body so the
	 * caller can read the response code. An IOException is only printed, so the caller still goes
	 * on to call getResponseCode.
	 */
	private static void copyFileToStream(BufferedOutputStream oS, String srcFilePath) {
		FileInputStream fInputStream = null;
		try {
			fInputStream = new FileInputStream(srcFilePath);

			byte[] buffer = new byte[16384];
			int read;
			while ((read = fInputStream.read(buffer)) != -1)
				oS.write(buffer, 0, read);

			fInputStream.close();
			oS.flush();
			oS.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fInputStream != null) {
				try {
					fInputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static String getUploadUrl(Context context, String basePath, String uploadFilename, String contentType,
			String acl) {
		StringBuilder result = new StringBuilder();
		// No URL-encoding happens here, so basePath, uploadFilename and contentType are inserted
		// exactly as given.
		String url = String.format(signedUrlPrefix + "%s%s&contentType=%s", basePath, uploadFilename, contentType);
		if (!TextUtils.isEmpty(acl)) {
			url += "&acl=" + acl; // optional ACL for the uploaded object
		}

		// The signature is computed after the optional acl is appended, so it covers the full
		// query. The same ts string is sent as X-Timestamp.
		final String ts = Long.toString(System.currentTimeMillis());
		final String sig = HmacSigner.getHMACCyperText(context, url, ts);
		String upLoadUrl = null;
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		try {
			URL getUrl = new URL(url);
			urlConnection = (HttpURLConnection) getUrl.openConnection();
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.addRequestProperty("X-Authorization", sig);
			urlConnection.addRequestProperty("X-Timestamp", ts);
			in = urlConnection.getInputStream();

			int responseCode = urlConnection.getResponseCode();
			// Only an exact 200 is parsed; any other code leaves upLoadUrl null.
			if ((responseCode) == 200) {

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}

				upLoadUrl = ResultParser.parseFileUploadUrl(result.toString());
			}

			in.close();
			urlConnection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return upLoadUrl;
	}

	/**
	 * Must run before any upload that reads the path fields if the resource values are wanted;
	 * otherwise the defaults above stay in effect.
	 */
	public static void setBaseUrl(Context context) {
		UPLOAD_PROFILE_IMAGE_PATH = context.getString(R.string.profile_image_url);
		UPLOAD_BACKGROUND_IMAGE_PATH = context.getString(R.string.background_image_url);

		UPLOAD_ASK_IMAGE_PATH = context.getString(R.string.ask_image_url);
		UPLOAD_ASK_VOICE_PATH = context.getString(R.string.ask_voice_url);
		UPLOAD_WATCH_REPORT_VIDEO_PATH = context.getString(R.string.watch_report_video_url);
	}

	/**
	 * Always resizes, bounded by UPLOAD_IMAGE_DEST_SIZE.
	 */
	public static int uploadAskImage(Context context, String basePath, String uploadFilename, String srcFilePath,
			String contentType) {
		return uploadFile(context, basePath, uploadFilename, srcFilePath, contentType, true, UPLOAD_IMAGE_DEST_SIZE);
	}

	public static int uploadFile(Context context, String basePath, String uploadFilename, String srcFilePath,
			String contentType, boolean resized) {
		// Passes a maxSize of 0 to the full overload.
		return uploadFile(context, basePath, uploadFilename, srcFilePath, contentType, resized, 0);
	}

	public static int uploadFileToURL(String url, String contentType, String cacheControl, String srcFilePath) {
		
		// returned when no source file path is given
		int responseCode = 408;

		if (!TextUtils.isEmpty(srcFilePath)) {
			HttpURLConnection urlConnection = null;
			try {
				// try to upload the file
				URL _url = new URL(url);
				urlConnection = (HttpURLConnection) _url.openConnection();
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(15000);
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("PUT");
				urlConnection.addRequestProperty("Content-Type", contentType);
				urlConnection.addRequestProperty("Cache-Control", cacheControl);
				// Fixed-length mode sends a Content-Length equal to the file size read here, so
				// the bytes copied afterwards must match that count.
				urlConnection.setFixedLengthStreamingMode((int) FileHelper.size(srcFilePath));

				OutputStream out = urlConnection.getOutputStream();
				BufferedOutputStream oS = new BufferedOutputStream(out);
				copyFileToStream(oS, srcFilePath);
				// Returns whatever status the PUT produced; if an IOException is thrown first, the
				// initial value stays.
				responseCode = urlConnection.getResponseCode();

				urlConnection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return responseCode;
	}

	public static int uploadFile(Context context, String basePath, String uploadFilename, String srcFilePath,
			String contentType, boolean resized, int maxSize) {

		// No ACL is requested for these uploads.
		String uploadUrl = getUploadUrl(context, basePath, uploadFilename, contentType, null);

		if (!TextUtils.isEmpty(uploadUrl)) {
			// The Cache-Control header sent with the PUT is taken from the signed URL's own query
			// parameter.
			String cacheControl = UrlUtils.getQueryParameter(uploadUrl, "Cache-Control");
			// The file actually uploaded is the path returned by storeBitmapToStream, not
			// srcFilePath.
			return uploadFileToURL(uploadUrl, contentType, cacheControl,
					BitmapUtils.storeBitmapToStream(srcFilePath, resized, maxSize));
		}
		// no signed upload URL could be obtained
		return 1010;
	}
}
