/*
 * Opens a downloaded card book in ValloonCardActivity and gives the viewer's adapters small path,
 * file and preference helpers. Each start method reads the book's contentData file as one string
 * and hands it to the three ValloonCardParser methods for blocks, page number and version. It then
 * passes those results and the book fields as Intent extras. File and JSON failures are only
 * printed, so they show up as an empty string, an empty list or zero values, and an empty block
 * list starts nothing.
 */
package com.taldaro.vallooncard;

import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_BID;
import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_PAGE_NUM;
import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_STORAGE;
import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_TITLE;
import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_VALLOONCARD_GUIDE;
import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_VALOONCARD;
import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_VC_BOOK_COVER;
import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_VERSION;
import static com.taldaro.vallooncard.ValloonCardConstants.TYPE_IMAGE;
import static com.taldaro.vallooncard.ValloonCardConstants.VALLOONCARD_PREFERENCE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.taldaro.AppConstants;
import com.taldaro.cache.StreamUtils;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.model.ContentBlock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * {@link ValloonCardActivity}를 구동하는 Helper Class
 */
public class ValloonCardHelper {

  /**
   * A null or empty list (an unreadable card file) starts nothing. The viewer receives everything
   * as Intent extras.
   */
  private static void startValloonCardActivity(Context context, String title,
      ArrayList<ContentBlock> itemList, int pageNum,
      double version, String bid, int storage, String bookCover) {

    if (itemList == null || itemList.isEmpty()) {
      return;
    }

    Intent intent = new Intent(context, ValloonCardActivity.class);

    intent.putExtra(PARAM_TITLE, title);
    intent.putExtra(PARAM_VALOONCARD, itemList);
    intent.putExtra(PARAM_PAGE_NUM, pageNum);
    intent.putExtra(PARAM_VERSION, version);
    intent.putExtra(PARAM_BID, bid);
    intent.putExtra(PARAM_STORAGE, storage);
    intent.putExtra(PARAM_VC_BOOK_COVER, bookCover);

    context.startActivity(intent);
  }

  /**
   * Picks the picture for a block. The type is compared to TYPE_IMAGE ignoring case, so "Image"
   * gives imagePath, while every other type, video included, gives videoThumbPath. The result is
   * relative, and callers prefix BASE_DIR.
   */
  public static String getImagePath(ContentBlock item) {
    String path;
    if (TYPE_IMAGE.equals(item.type.toLowerCase(Locale.US))) {
      path = item.imagePath;
    } else {
      path = item.videoThumbPath;
    }
    return path;
  }

  /**
   * Reads the whole file into memory and decodes only from the offset onward. Returns null when
   * the file is missing, not longer than the offset, not decodable, or when an IOException occurs.
   */
  public static Bitmap getOriginalImage(String thumbImagePath) {

    File file = new File(thumbImagePath);
    Bitmap bitmap = null;

    if (file.exists()) {
      try {
        InputStream inputStream = new FileInputStream(file);

        byte[] data = StreamUtils.toByteArray(inputStream);
        // skip the file's header bytes before decoding
        int offset = "iportfolio".getBytes().length;
        // A file exactly as long as the skipped prefix would leave zero bytes to decode, so it
        // must be strictly longer.
        if (data.length > offset) {
          bitmap = BitmapFactory.decodeByteArray(data, offset, data.length - offset);
        }
        inputStream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return bitmap;
  }

  public static boolean hasLocation(String lat, String lng) {
    return !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng);
  }

  public static boolean hasVideoFile(String videoPath) {
    return !TextUtils.isEmpty(videoPath);
  }

  /**
   * Returns false until shownGuide has stored true under the same preferences file and key.
   */
  public static boolean isShownGuide(Context context) {
    SharedPreferences sharedPreferences = context
        .getSharedPreferences(VALLOONCARD_PREFERENCE, Context.MODE_PRIVATE);
    return sharedPreferences.getBoolean(PARAM_VALLOONCARD_GUIDE, false);
  }

  public static void shownGuide(Context context) {
    SharedPreferences preferences = context
        .getSharedPreferences(VALLOONCARD_PREFERENCE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(PARAM_VALLOONCARD_GUIDE, true);
    editor.apply();
  }

  /**
   * Does nothing unless the book's STATUS is DownloadStatus.DONE, so a partly downloaded book
   * never has its content file read.
   */
  public static void start(Context context, Book book) {
    if (DownloadStatus.DONE.equal(book.STATUS)) {
      String json =
          readContentData(book.BID, book.STORAGE);
      ArrayList<ContentBlock> itemArrayList = ValloonCardParser
          .parseValloonCards(json);
      int pageNum = ValloonCardParser.parseValloonCardPageNum(json);
      double version = ValloonCardParser.parseValloonCardVersion(json);
      startValloonCardActivity(context, book.TITLE, itemArrayList, pageNum,
          version, book.BID, book.STORAGE, book.BOOK_COVER);
    }
  }

  /**
   * Unlike the Book overload, this skips the download-status check. It looks the book up in
   * DownloadStore only for its title and cover, and passes bid and storage through unchanged.
   */
  public static void start(Context context, String bid, int storage) {
    Book book = DownloadStore.getInstance(context).get(bid);

    String json =
        readContentData(bid, storage);
    ArrayList<ContentBlock> itemArrayList = ValloonCardParser.parseValloonCards(json);
    int pageNum = ValloonCardParser.parseValloonCardPageNum(json);
    double version = ValloonCardParser.parseValloonCardVersion(json);
    startValloonCardActivity(context, book.TITLE, itemArrayList, pageNum, version, bid, storage,
        book.BOOK_COVER);
  }

  /**
   * Builds the path from the storage's base dir, then bid, then /contentData.ipf; with base
   * "/files/" and bid "b7" that gives "/files/b7/contentData.ipf". Lines are joined with their
   * line breaks dropped. A missing or unreadable file yields whatever was read so far, often an
   * empty string, which each parser turns into its default.
   */
  private static String readContentData(String bid, int storage) {
    StringBuilder json = new StringBuilder();
    String contentFilePath = String
        .format("%s%s/contentData%s", AppConstants
            .getBaseDir(storage), bid, ".ipf");
    File file;
    try {
      file = new File(contentFilePath);
      InputStream inputStream = new FileInputStream(file);
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(inputStream));

      String jsonLine;

      while ((jsonLine = reader.readLine()) != null) {
        json.append(jsonLine);
      }

      reader.close();
      inputStream.close();

    } catch (FileNotFoundException e) {
      e.printStackTrace();

    } catch (IOException e) {
      e.printStackTrace();
    }

    return json.toString();
  }
}
