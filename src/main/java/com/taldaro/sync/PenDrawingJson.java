/*
 * Serializes a book's pen drawings for sync and supplies the reverse mappings for received ones.
 * get lists drawn pages from DrawingStore, loads each page's strokes from disk, and writes every
 * stroke as a color name, a pen type, a thickness code and a list of "x,y" points, with pages made
 * 1-based. The palette fields start as FingerPaintTool constants until init replaces them with
 * resource colors. colorName and color compare against whatever values these fields hold at the
 * time of the call.
 */
package com.taldaro.sync;


import com.taldaro.travalloon.R;
import android.content.Context;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.db.DrawingStore;
import com.taldaro.db.DownloadStore;
import com.taldaro.util.ColorUtils;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.pen.CanvasStorage;
import com.taldaro.viewer.pen.FingerPaintTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenDrawingJson extends SyncJson
{
	private static int redColor = FingerPaintTool.COLOR_RED;
	private static int orangeColor = FingerPaintTool.COLOR_ORANGE;
	private static int yellowColor = FingerPaintTool.COLOR_YELLOW;
	private static int pinkColor = FingerPaintTool.COLOR_PINK;
	private static int greenColor = FingerPaintTool.COLOR_GREEN;
	private static int blueColor = FingerPaintTool.COLOR_BLUE;
	private static int navyColor = FingerPaintTool.COLOR_NAVY;
	private static int purpleColor = FingerPaintTool.COLOR_PURPLE;
	private static int brownColor = FingerPaintTool.COLOR_BROWN;
	private static int blackColor = FingerPaintTool.COLOR_BLACK;
	private static int whiteColor = FingerPaintTool.COLOR_WHITE;
	private static int greyColor = FingerPaintTool.COLOR_GREY;
	
	private static int orangeHighlight = FingerPaintTool.COLOR_ORANGE_HIGHLIGHT;
	private static int yellowHighlight = FingerPaintTool.COLOR_YELLOW_HIGHLIGHT;
	private static int pinkHighlight = FingerPaintTool.COLOR_PINK_HIGHLIGHT;
	private static int greenHighlight = FingerPaintTool.COLOR_GREEN_HIGHLIGHT;
	private static int blueHighlight = FingerPaintTool.COLOR_BLUE_HIGHLIGHT;
	private static int purpleHighlight = FingerPaintTool.COLOR_PURPLE_HIGHLIGHT;
	
	private static final String highlightPrefix = "66";
	
	/**
	 * Strokes with xfermode 1 are named white whatever their color. A pen color and its highlight
	 * variant share one name, and any unmatched color falls back to black.
	 */
	private static String colorName(int color, int xfermode) {
		
		// xfermode 1 marks eraser strokes
		if (1 == xfermode) {
			return "white";			
		} else if (redColor == color) {
			return "red";
		} else if (orangeColor == color || orangeHighlight == color) {
			return "orange";
		} else if (yellowColor == color || yellowHighlight == color) {
			return "yellow";
		} else if (pinkColor == color || pinkHighlight == color) {
			return "pink";
		} else if (greenColor == color || greenHighlight == color) {
			return "green";
		} else if (blueColor == color || blueHighlight == color) {
			return "blue";
		} else if (navyColor == color) {
			return "navy";
		} else if (purpleColor == color || purpleHighlight == color) {
			return "purple";
		} else if (brownColor == color) {
			return "brown";
		} else if (blackColor == color) {
			return "black";
		} else if (whiteColor == color) {
			return "white";
		} else if (greyColor == color) {
			return "grey";
		}
		
		return "black";
	}

	private static String penType(int color, int xfermode) {

		if (1 == xfermode) {
			return "eraser";
		}

		// The color is formatted as eight hex digits, alpha first, so a leading 66 is an alpha
		// byte of 0x66. For example, 0x66FFCC00 gives "66FFCC00" and counts as a highlight, while
		// an opaque 0xFFFF0000 is a pen. The eraser check comes before this test.
		String str_color = String.format("%08X", color);
		if (str_color != null && str_color.startsWith(highlightPrefix) == true) {
			return "highlight";
		}

		return "pen";
	}

	/**
	 * A name starting with # is parsed as hex: "#FF00FF00" becomes "0xFF00FF00", is decoded as a
	 * long and is narrowed to int, so eight-digit values with a high alpha byte still fit.
	 * Otherwise highlight names fall back to pink, and pen names fall back to black, which is why
	 * "black" needs no branch of its own.
	 */
	public static int color(String pen_type, String color_name) {
		if (color_name != null && color_name.startsWith("#")) {
			String color_value = color_name.replace("#", "0x");
			return Long.decode(color_value).intValue();
		}

		if ("highlight".equalsIgnoreCase(pen_type)) {
			if ("orange".equals(color_name)) {
				return orangeHighlight;
			} else if ("yellow".equals(color_name)) {
				return yellowHighlight;
			} else if ("green".equals(color_name)) {
				return greenHighlight;
			} else if ("blue".equals(color_name)) {
				return blueHighlight;
			} else if ("purple".equals(color_name)) {
				return purpleHighlight;
			}

			return pinkHighlight;
		}

		if ("red".equals(color_name)) {
			return redColor;
		} else if ("orange".equals(color_name)) {
			return orangeColor;
		} else if ("yellow".equals(color_name)) {
			return yellowColor;
		} else if ("pink".equals(color_name)) {
			return pinkColor;
		} else if ("green".equals(color_name)) {
			return greenColor;
		} else if ("blue".equals(color_name)) {
			return blueColor;
		} else if ("navy".equals(color_name)) {
			return navyColor;
		} else if ("purple".equals(color_name)) {
			return purpleColor;
		} else if ("brown".equals(color_name)) {
			return brownColor;
		} else if ("white".equals(color_name)) {
			return whiteColor;
		} else if ("grey".equals(color_name)) {
			return greyColor;
		}

		return blackColor;
	}
	
	/**
	 * Only the exact widths 5, 13 and 38 get codes 1, 3 and 7. Every other width is sent as 5,
	 * which thick turns into 25, so a width of 20 comes back as 25.
	 */
	private static int thickCode(float thick) {
		
		if (5.0f == thick) {
			return 1;
		} else if (13.0f == thick) {
			return 3;
		} else if (38.0f == thick) {
			return 7;
		}
		
		return 5;
	}

	// Maps a thickness code back to a stroke width.
	public static float thick(int thick_code) {

		// Codes other than 1, 3, 5 and 7 fall back to 13.
		switch (thick_code) {
		case 1:
			return 5.0f;
		case 7:
			return 38.0f;
		case 3:
			return 13.0f;
		case 5:
			return 25.0f;
		default:
			return 13.0f;
		}
	}

	public static boolean isEraser(String pen_type) {
		return "eraser".equals(pen_type);
	}

	private static JSONArray pathsJson(ArrayList<CanvasStorage.PathPoint> points) {
		JSONArray array = new JSONArray();
		if (points == null || points.size() <= 0) {
			return array;
		}

		for (CanvasStorage.PathPoint point : points) {
			// Points where neither coordinate is positive, such as 0,0, are dropped. The rest are
			// truncated to ints, so 12.7,3.2 becomes "12,3".
			if (point.x > 0 || point.y > 0) {
				array.put(String.format("%d,%d", (int)point.x, (int)point.y));
			}
		}

		return array;
	}

	private static JSONObject lineJson(CanvasStorage.LineInfo line) {
		JSONObject json = new JSONObject();
		try {
			json.put("color", colorName(line.color, line.xfermode));
			json.put("type", penType(line.color, line.xfermode));
			json.put("thick", thickCode(line.width.floatValue()));
			json.put("paths", pathsJson(line.pathpoints));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	private static JSONArray linesJson(ArrayList<CanvasStorage.LineInfo> lines) {
		JSONArray array = new JSONArray();
		if (lines == null || lines.size() <= 0) {
			return array;
		}

		for (CanvasStorage.LineInfo line : lines) {
			array.put(lineJson(line));
		}

		return array;
	}

	/**
	 * The book directory comes from DownloadStore, so the book must be recorded there. Pages whose
	 * drawing yields no strokes are left out, and a JSONException skips only that page.
	 */
	private static JSONArray drawingsJson(Context context, String bid, ArrayList<Integer> pages) {
		JSONArray array = new JSONArray();
		if (pages == null || pages.size() <= 0) {
			return array;
		}

		DownloadStore store = DownloadStore.getInstance(context);
		Book book = store.get(bid);
		String book_path = AppConstants.getBookDir(book);
		ArrayList<CanvasStorage.LineInfo> lines;
		JSONObject drawings;
		for (int page : pages) {
			try {
				lines = CanvasStorage.loadDrawing(NotePaths.getPageDrawingPath(context, book_path, page), false);
				if (lines != null && lines.size() > 0) {
					drawings = new JSONObject();
					drawings.put("page", (page + 1));
					drawings.put("lines", linesJson(lines));
					array.put(drawings);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * Until this runs, colorName and color compare against the FingerPaintTool constants rather
	 * than the resource palette.
	 */
	public static void init(Context context) {
		redColor = ColorUtils.color(context, R.color.palette_pen_red);
		orangeColor = ColorUtils.color(context, R.color.palette_pen_orange);
		yellowColor = ColorUtils.color(context, R.color.palette_pen_yellow);
		pinkColor = ColorUtils.color(context, R.color.palette_pen_pink);
		greenColor = ColorUtils.color(context, R.color.palette_pen_green);
		blueColor = ColorUtils.color(context, R.color.palette_pen_blue);
		navyColor = ColorUtils.color(context, R.color.palette_pen_navy);
		purpleColor = ColorUtils.color(context, R.color.palette_pen_purple);
		brownColor = ColorUtils.color(context, R.color.palette_pen_brown);
		blackColor = ColorUtils.color(context, R.color.palette_pen_black);
		whiteColor = ColorUtils.color(context, R.color.palette_pen_white);
		greyColor = ColorUtils.color(context, R.color.palette_pen_grey);
		
		orangeHighlight = ColorUtils.color(context, R.color.palette_highlight_orange);
		yellowHighlight = ColorUtils.color(context, R.color.palette_highlight_yellow);
		pinkHighlight = ColorUtils.color(context, R.color.palette_highlight_pink);
		greenHighlight = ColorUtils.color(context, R.color.palette_highlight_green);
		blueHighlight = ColorUtils.color(context, R.color.palette_highlight_blue);
		purpleHighlight = ColorUtils.color(context, R.color.palette_highlight_purple);
	}

	/**
	 * A JSONException stops adding further keys, and the partial object is still returned.
	 */
	public static JSONObject get(Context context, String bid, long timestamp) {
		DrawingStore store = DrawingStore.getInstance(context);
		ArrayList<Integer> pages = store.pages(bid);
		JSONObject json = new JSONObject();
		try {
			json.put("device", getDevice(context));
			json.put("version", 2);
			json.put("timestamp", timestamp);

			JSONArray array = drawingsJson(context, bid, pages);
			json.put("drawings", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
