/*
 * Geometry tests that decide whether parsed link and quiz objects sit inside a FocusArea. A rect
 * comes from a comma-separated "Rect" value read as x, y, width and height floats truncated to
 * ints, and it counts only when it is fully contained. Quiz checks choose which child elements to
 * test from the quiz's name.
 */
package com.taldaro.viewer.focus;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public class FocusHit {

	public static boolean hasRevealGroup(LObject link) {
		// Null-safe: a null link returns false.
		return (link != null && link.getChildObject("revealanswer") != null);
	}

	public static boolean isLinkSupported(LObject link) {

		// The link and its name must be non-null, because a string switch on null throws.
		switch(link.name) {
			case "audio": case "video": case "image": return true;

			default: return false;
		}
	}

	public static boolean isFocusInRect(FocusArea focus, LObject link) {
		// Call this only after hasRevealGroup returns true; otherwise getValue runs on a null
		// child and throws.
		return isRectInArea(link.getChildObject("revealanswer").getValue("Rect").split(","), focus);
	}

	public static boolean isLinkInRect(FocusArea focus, LObject link) {
		return isRectInArea(link.getValue("Rect").split(","), focus);
	}

	public static boolean isQuizInRect(FocusArea focus, LObject quiz) {

		switch(quiz.name) {
			case "saq": case "woq": case "mcq": {
				return isRectInArea(quiz.getValue("Rect").split(","), focus);
			}

			case "cbq" : return anyRectInArea(quiz.getChildArray("option"), focus);

			// Both the start-dot and the end-dot sets must lie fully inside.
			case "cdq" : {
				return anyRectInArea(quiz.getChildArray("startdot"), focus) &&
				       anyRectInArea(quiz.getChildArray("enddot"), focus);
			}

			case "ddq" : return anyRectInArea(quiz.getChildArray("dot"), focus);
		}
		// Reached for any other quiz name, which is never in focus.
		return false;
	}

	private static boolean isRectInArea(String[] rect, FocusArea focus) {
		boolean isInside = false;

		// For "10.7,20,30.9,40", x is 10, y is 20, w is 30 and h is 40. Against a focus at 0,0
		// with size 50x60, 40<=50 and 60<=60 hold, so touching an edge still counts. Fewer than
		// four parts or a non-number throws.
		int x = (int) Float.parseFloat(rect[0]);
		int y = (int) Float.parseFloat(rect[1]);
		int w = (int) Float.parseFloat(rect[2]);
		int h = (int) Float.parseFloat(rect[3]);

		if( x >= focus.x && y >= focus.y &&
			(x + w) <= (focus.x + focus.width) &&
			(y + h) <= (focus.y + focus.height)
		) {
			isInside = true;
		}
		return isInside;
	}

	// True only when the list is non-empty and every item's rect lies inside the focus area
	private static boolean anyRectInArea(ArrayList<LObject> options, FocusArea focus) {
		boolean exists = false;

		if( options != null && options.size() > 0 ) {

			for(LObject option : options) {
				String[] rect = option.getValue("Rect").split(",");
				if( !isRectInArea(rect, focus) ) {
					return false;
				}
			}
			exists = true;
		}
		return exists;
	}
}
