/*
 * Stores pen strokes as lists of LineInfo, each holding paint settings and an ordered list of
 * PathPoint records, and moves them between JSON input, memory and serialized files. Strokes come
 * either from JSON through the LineInfo and PathPoint string constructors, or from a file through
 * loadDrawing, which deserializes the list and then rebuilds each transient Path from its points
 * in loadPaths. saveDrawing writes the list with Java serialization, optionally on a new thread
 * from a copy. scalePath and unscalePath multiply or divide the points by PageLayout.RATIO in
 * place, so they must be paired to get back to the same coordinates.
 */
package com.taldaro.viewer.pen;

import android.graphics.Bitmap;
import android.graphics.Path;

import com.taldaro.sync.PenDrawingJson;
import com.taldaro.viewer.PageLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanvasStorage {
    /**
     * One stroke: ARGB color, stroke width, blur value, xfermode (1 for eraser strokes built from
     * JSON, else 0) and its points. Only the settings and points are serialized; the Path is
     * rebuilt after loading.
     */
    public static class LineInfo implements Serializable {

        /**
         * For streams that name this class directly, changing this value makes saved files fail to
         * deserialize with InvalidClassException.
         */
        public static final long serialVersionUID = -4682511828018785067L;

        public int color;
        public Float width = 13.0F;
        public int blur = 0;
        public int xfermode = 0;

        /**
         * Not written by saveDrawing; loadPaths recreates it after reading, and a LineInfo built
         * from JSON leaves it null.
         */
        transient public Path path;
        public ArrayList<PathPoint> pathpoints;

        public LineInfo() {}

        /**
         * Reads "paths" (an array of "x,y" strings), "color", "type" and the optional "thick"
         * (default 3), and lets PenDrawingJson turn them into color and width. With fewer than two
         * points nothing is set and pathpoints stays null. A missing key throws JSONException,
         * which is only printed, leaving any fields already assigned.
         */
        public LineInfo(JSONObject jsonObject) {

            try {
                JSONArray lineArray = jsonObject.getJSONArray("paths");
                String colorText = jsonObject.getString("color");
                String typeText = jsonObject.getString("type");
                boolean isEraser = PenDrawingJson.isEraser(typeText);
                int thick = jsonObject.has("thick") ? jsonObject.getInt("thick") : 3;
                // endIndex marks the last point as the stroke end. With two points a third is
                // inserted, so index 2 is last: ["10,20","30,40"] becomes (10,20) start, (31,41)
                // move, (30,40) end. Longer arrays use length - 1.
                int endIndex = 2;
                if (lineArray != null && lineArray.length() > 1) {
                    if (lineArray.length() > 2) {
                        endIndex = lineArray.length() - 1;
                    }

                    this.color = PenDrawingJson.color(typeText, colorText);
                    this.width = PenDrawingJson.thick(thick);
                    this.blur = 0;
                    this.xfermode = isEraser ? 1 : 0;

                    this.pathpoints = new ArrayList<>();

                    int length = lineArray.length();
                    for (int i = 0; i < length; i++) {
                        pathpoints.add(new PathPoint(lineArray.getString(i)));
                    }

                    if (lineArray.length() == 2) {
                        // 점이 두 개뿐이면 중간에 하나 더 넣어준다.
                        this.pathpoints.add(1, new PathPoint(lineArray.getString(1), true));
                    }

                    // Only the first and last points are retagged; every middle point keeps the
                    // type its constructor gave it (1 when parsed).
                    this.pathpoints.get(0).type = 0;
                    this.pathpoints.get(endIndex).type = 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One point of a stroke; type holds the DrawingTool ACTION_START, ACTION_MOVE or ACTION_END
     * value that loadPaths switches on.
     */
    public static class PathPoint implements Serializable {

        public static final long serialVersionUID = -4849910730969996756L;

        public float x;
        public float y;
        public int type;            // 처음시작 0, 이동중 1, 선끝 2

        public PathPoint(float x, float y, int type) {
            this.x = x;
            this.y = y;
            this.type = type;
        }

        /**
         * Parses "x,y" as two integers and marks the point as a move. Any other shape, or a
         * non-integer part such as "1.5", is only printed and leaves the unparsed fields at 0 and
         * type at 0.
         */
        public PathPoint(String jsonText) {
            String[] textArr = jsonText.split(",");
            if (textArr != null && textArr.length == 2) {
                try {
                    x = Integer.parseInt(textArr[0]);
                    y = Integer.parseInt(textArr[1]);
                    type = 1;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        public PathPoint(String jsonText, boolean plus) {
            String[] textArr = jsonText.split(",");
            if (textArr != null && textArr.length == 2) {
                try {
                    x = Integer.parseInt(textArr[0]);
                    y = Integer.parseInt(textArr[1]);
                    type = 1;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The +1 offset is applied even when parsing failed, giving (1,1) in that case.
            if (plus) {
                x++;
                y++;
            }
        }
    }

    /**
     * 드로잉 정보 저장소에서 가져오기
     * @param scaling : 좌표를 RATIO로 나눠 되돌린다
     */
    public static ArrayList<LineInfo> loadDrawing(String path, boolean scaling) {
        // Returns null when the file is missing or reading fails, otherwise the deserialized list
        // with each Path rebuilt. CompatObjectInputStream lets descriptors carrying the mapped
        // class names load as LineInfo and PathPoint.
        File drawingFile = new File(path);

        ArrayList<LineInfo> loadedArray = null;

        try {

            if (!drawingFile.exists()) {
                return null;
            }

            FileInputStream fis = new FileInputStream(path);
            try {
                ObjectInputStream ois = new CompatObjectInputStream(fis);

                // The cast is unchecked: the file must hold an ArrayList of LineInfo as written by
                // saveDrawing.
                loadedArray = (ArrayList<LineInfo>) ois.readObject();

                // loadPaths changes this same list and its points in place and returns it.
                loadedArray = loadPaths(loadedArray, scaling);

                ois.close();
            } finally {
                fis.close();
            }
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        return loadedArray;
    }

    /**
     * 저장된 점 정보로 각 선의 Path를 다시 만든다.
     */
    private static ArrayList<LineInfo> loadPaths(ArrayList<LineInfo> lineInfoList, boolean scaling) {
        // x and y hold the previous point and are not reset between strokes; a START point sets
        // them before any MOVE of its stroke reads them.
        float x = 0;
        float y = 0;

        int size = lineInfoList.size();

        for (int i = 0; i < size; i++) {
            lineInfoList.get(i).path = new Path();

            if (lineInfoList.get(i).pathpoints == null || lineInfoList.get(i).pathpoints.size() <= 0) {
                continue;
            }

            for (PathPoint pp : lineInfoList.get(i).pathpoints) {

                // Scaling divides the stored coordinates themselves, so the returned points are in
                // divided units as well as the Path.
                if (scaling) {
                    pp.x /= PageLayout.RATIO;
                    pp.y /= PageLayout.RATIO;
                }

                switch (pp.type) {
                    case DrawingTool.ACTION_START:
                        lineInfoList.get(i).path.reset();
                        lineInfoList.get(i).path.moveTo(pp.x, pp.y);
                        break;
                    case DrawingTool.ACTION_MOVE:
                        // A MOVE curves from the previous point toward the midpoint between the
                        // previous and current points, with the previous point as control.
                        // Example: previous (0,0) and current (10,20) give quadTo(0, 0, 5, 10).
                        float x1 = (pp.x + x) / 2;
                        float y1 = (pp.y + y) / 2;
                        lineInfoList.get(i).path.quadTo(x, y, x1, y1);
                        break;
                    case DrawingTool.ACTION_END:
                        // An END draws a straight segment to the previous point, covering the last
                        // half-segment that the midpoint curves leave undrawn.
                        lineInfoList.get(i).path.lineTo(x, y);
                        break;
                    default:
                        break;
                }
                x = pp.x;
                y = pp.y;
            }
        }

        return lineInfoList;
    }

    /**
     * 작업정보를 저장소에 저장하기
     */
    public static void saveDrawing(String path, ArrayList<LineInfo> lineInfoList) {

        // Overwrites the file at path with the serialized list; the transient Path fields are not
        // written. Failures are only printed, so callers cannot tell whether the file was written.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(lineInfoList);
            oos.flush();
            oos.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new list of new LineInfo objects with their own pathpoints lists; the PathPoint and
     * Path objects are the same instances as in the source, and null entries stay null. Returns
     * null for a null list.
     */
    private static ArrayList<LineInfo> copyLines(ArrayList<LineInfo> lineInfoList) {
        if (lineInfoList == null) {
            return null;
        }
        ArrayList<LineInfo> copy = new ArrayList<>();
        for (LineInfo li : lineInfoList) {
            LineInfo c = li;
            if (li != null) {
                c = new LineInfo();
                c.color = li.color;
                c.width = li.width;
                c.blur = li.blur;
                c.xfermode = li.xfermode;
                c.path = li.path;
                c.pathpoints = li.pathpoints == null ? null : new ArrayList<>(li.pathpoints);
            }
            copy.add(c);
        }
        return copy;
    }

    /**
     * In the background case the list is written on a new thread. The call returns before the file
     * is complete, and changes made to the list meanwhile are not saved.
     */
    public static void saveDrawing(final String path, final ArrayList<LineInfo> lineInfoList, boolean background) {
        if (background) {
            // The copy is made on the calling thread, before the writer thread starts.
            final ArrayList<LineInfo> snapshot = copyLines(lineInfoList);
            new Thread() {
                @Override
                public void run() {
                    saveDrawing(path, snapshot);
                }
            }.start();
        } else {
            saveDrawing(path, lineInfoList);
        }
    }

    /**
     * Writes the bitmap as PNG and then recycles it, so the caller must not use the bitmap
     * afterwards. A null or already recycled bitmap writes nothing; I/O errors are only printed.
     */
    public static void savePreview(String path, Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                FileOutputStream out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();

                out.close();
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies each point by PageLayout.RATIO in place. Null lists, null entries and strokes
     * without points are skipped. Existing Path objects are not rebuilt, so they keep their old
     * coordinates.
     */
    public static void scalePath(ArrayList<LineInfo> lineInfoList) {
        if (lineInfoList != null && lineInfoList.size() > 0) {
            for (LineInfo li : lineInfoList) {
                if (li == null) {
                    continue;
                }

                if (li.pathpoints != null && li.pathpoints.size() > 0) {
                    for (PathPoint pp : li.pathpoints) {
                        pp.x *= PageLayout.RATIO;
                        pp.y *= PageLayout.RATIO;
                    }
                }
            }
        }
    }

    /**
     * Undoes scalePath up to float rounding, with the same handling of null and empty input.
     */
    public static void unscalePath(ArrayList<LineInfo> lineInfoList) {
        if (lineInfoList != null && lineInfoList.size() > 0) {

            for (LineInfo li : lineInfoList) {
                if (li == null) {
                    continue;
                }

                if (li.pathpoints != null && li.pathpoints.size() > 0) {
                    for (PathPoint pp : li.pathpoints) {
                        pp.x /= PageLayout.RATIO;
                        pp.y /= PageLayout.RATIO;

                    }
                }
            }
        }
    }
}
