/*
 * Turns the contentData JSON string into the viewer's inputs. Each method parses the string on its
 * own and returns a default instead of throwing when the JSON is invalid or empty.
 */
package com.taldaro.vallooncard;

import static com.taldaro.vallooncard.ValloonCardConstants.PARAM_VERSION;

import com.taldaro.model.ContentBlock;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValloonCardParser {

  /**
   * @return contentData의 pageNum 값, 실패 시 0
   */
  public static int parseValloonCardPageNum(String json) {

    int pageNum = 0;

    try {
      JSONObject jsonObject = new JSONObject(json);
      // getString also accepts a JSON number, so both "pageNum": 3 and "pageNum": "3" give 3.
      pageNum = Integer.parseInt(jsonObject.getString("pageNum"));

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return pageNum;
  }

  /**
   * @return contentData의 version 값, 없으면 0
   */
  public static double parseValloonCardVersion(String json) {
    double version = 0;
    try {
      JSONObject jsonObject = new JSONObject(json);
      // Content without a version key stays at 0, which is below every version threshold in
      // ValloonCardConstants.
      if (jsonObject.has(PARAM_VERSION)) {
        version = Double.parseDouble(jsonObject.getString(PARAM_VERSION));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return version;
  }

  public static ArrayList<ContentBlock> parseValloonCards(String json) {
    ArrayList<ContentBlock> itemList = new ArrayList<>();

    try {
      JSONObject jsonObject = new JSONObject(json);
      JSONArray itemJsonArray = jsonObject.getJSONArray("data");

      if (itemJsonArray != null) {
        for (int i = 0; i < itemJsonArray.length(); i++) {
          // The index i becomes the block's position. If a later element fails to parse, the
          // blocks already added are still returned.
          itemList.add(new ContentBlock(itemJsonArray.getJSONObject(i), i));
        }
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return itemList;
  }

}
