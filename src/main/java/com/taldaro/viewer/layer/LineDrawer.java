/*
 * Keeps a set of straight, dashed line segments keyed by integer id and paints them onto the
 * canvas passed to draw. addLine fixes a segment's start, moveLine sets its end and redraws, and
 * removeLine drops the segment. The host view is switched into drawing mode when the first segment
 * is added and out of it when the last one is removed.
 */
package com.taldaro.viewer.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class LineDrawer {
	/**
	 * Segments by id. Adding an existing id replaces its segment.
	 */
	private HashMap<Integer, LineSegment> lines;
	private Paint paint;
	private View view;

	public LineDrawer(View view) {
		this.view = view;
		lines = new HashMap<>();
		paint = new Paint();
		paint.setColor(Color.argb(0xff, 0x20, 0x20, 0x20));
		paint.setStrokeWidth(3.5f);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		// Dashes are 5 px drawn followed by a 5 px gap.
		paint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
	}

	public void addLine(int id, float x, float y) {
		// The check runs before the put, so drawing is switched on only for the first segment.
		if (emptyLine()) {
			view.setWillNotDraw(false);
		}
		lines.put(id, new LineSegment(x, y));
	}

	public void draw(Canvas canvas) {
		Set<Integer> ids = lines.keySet();
		if (ids != null && ids.size() > 0) {
			Iterator<Integer> idIterator = ids.iterator();
			while (idIterator != null && idIterator.hasNext()) {
				int id = idIterator.next();
				LineSegment lineSegment = lines.get(id);
				// A segment has no end until moveLine is called, so a freshly added one is not
				// drawn.
				if (lineSegment != null && lineSegment.start != null && lineSegment.end != null) {
					canvas.drawPath(lineSegment.getPath(), paint);
				}
			}
		}
	}

	public boolean emptyLine() {
		return lines.size() == 0;
	}

	public void moveLine(int id, float x, float y) {
		LineSegment line = lines.get(id);
		if (line != null) {
			line.setEnd(x, y);
			view.invalidate();
		}
	}

	public void removeLine(int id) {
		lines.remove(id);
		view.invalidate();
		if (emptyLine()) {
			view.setWillNotDraw(true);
		}
	}

	public static class LineSegment {
		public PointF start, end;

		public LineSegment(float x, float y) {
			start = new PointF(x, y);
		}

		public Path getPath() {
			Path path = new Path();
			path.moveTo(start.x, start.y);
			path.lineTo(end.x, end.y);
			return path;
		}

		public void setEnd(float x, float y) {
			end = new PointF(x, y);
		}
	}
}
