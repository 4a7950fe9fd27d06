/*
 * Defines stroke messages: empty start and end markers, and a Stroke carrying the page, type,
 * thickness, color and path points.
 */
package com.taldaro.viewer.events;

import com.taldaro.viewer.pen.CanvasStorage;

import java.util.ArrayList;

public class Drawing {

	/**
	 * StrokeStart and StrokeEnd carry no data; their type is the whole message.
	 */
	public static class StrokeStart {

	}

	public static class StrokeEnd {

	}

	public static class Stroke {
		public int page;
		public int type;
		public int thickness;
		public int color;
		public ArrayList<CanvasStorage.PathPoint> paths;

		public Stroke(int page, int type, int thickness, int color, ArrayList<CanvasStorage.PathPoint> paths) {

			this.page = page;
			this.type = type;
			this.thickness = thickness;
			this.color = color;
			// The list reference is stored as passed, so later changes by the sender show through.
			this.paths = paths;
		}
	}
}
