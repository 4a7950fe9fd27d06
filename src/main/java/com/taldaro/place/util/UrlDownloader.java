/*
 * Fetches a URL and returns the whole response body as a string. If the URL is malformed or
 * reading fails, it logs the error and returns an empty string or the text read so far.
 */
package com.taldaro.place.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlDownloader {

  public static String downloadUrl( String url ) {
    StringBuilder result = new StringBuilder();
    HttpURLConnection connection  = null;

    try {
      URL urlConn = new URL( url );
      connection = (HttpURLConnection)urlConn.openConnection();
      InputStreamReader in = new InputStreamReader( connection.getInputStream() );

      int read = -1;
      char[] buff = new char[1024];
      while ( ( read = in.read( buff ) ) != -1 ) {
        result.append( buff, 0, read );
      }
    } catch ( MalformedURLException e ) {
      e.printStackTrace();
    } catch ( IOException e ) {
      e.printStackTrace();
    } finally {
      if ( connection != null ) {
        // Runs on every path once a connection has been opened, including after exceptions.
        connection.disconnect();
      }
    }

    return result.toString();
  }

}
