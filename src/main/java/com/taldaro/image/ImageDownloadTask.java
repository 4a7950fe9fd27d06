/*
 * Downloads an image from the first URL passed to execute on a background thread and decodes it
 * into a Bitmap. The result then goes to an optional listener on the UI thread, together with a
 * success flag.
 */
package com.taldaro.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

  public interface ImageLoadListener {
    public void onComplete( boolean successful, Bitmap bitmap );
  }

  private ImageLoadListener listener;

  public ImageDownloadTask( ImageLoadListener listener ) {
    this.listener = listener;
  }

  @Override
  protected Bitmap doInBackground( String... params ) {
    Bitmap bitmap = null;

    try {
      URL url = new URL( params[0] );
      URLConnection connection = url.openConnection();
      InputStream inputStream = connection.getInputStream();

      try {
        bitmap = BitmapFactory.decodeStream( inputStream );
      } finally {
        // Closing in finally releases the stream even when decoding throws; an IOException from
        // opening or reading leaves bitmap null.
        inputStream.close();
      }

    } catch ( IOException e ) {
      e.printStackTrace();
    }

    return bitmap;
  }

  @Override
  protected void onPostExecute( Bitmap bitmap ) {
    // Success needs a decoded, non-recycled bitmap, but the listener still receives the bitmap,
    // null or not.
    boolean successful = ( bitmap != null && !bitmap.isRecycled() );

    if ( listener != null ) {
      listener.onComplete( successful, bitmap );
    }
  }

}
