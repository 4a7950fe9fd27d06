/*
 * Contract for drawing views: they report canvas state and undo/redo availability, load and save
 * drawings and previews by file name, take pen color, thickness, type and mode, clear the canvas,
 * and react to two detach phases. It also holds shared constants for point actions, modes, palette
 * colors, highlighter colors and stroke thicknesses.
 */
package com.taldaro.viewer.pen;

import java.util.ArrayList;

/**
 * 드로잉 도구가 공통으로 구현하는 인터페이스.
 */
public interface DrawingTool {
    /**
     * These are the PathPoint.type codes that CanvasStorage.loadPaths switches on.
     */
    int ACTION_START = 0;
    int ACTION_MOVE = 1;
    int ACTION_END = 2;

    /**
     * Pen-type value that FingerPaintTool.setPenType turns into eraser mode.
     */
    int ERASER = 0x00FFFFFF;
    int MODE_PEN = 10;
    int MODE_ERASER = 11;
    int MODE_CLEAR = 12;
    /**
     * MODE_START is 13 and MODE_END is 14, following MODE_CLEAR (12).
     */
    int MODE_START = MODE_CLEAR + 1;
    int MODE_END = MODE_CLEAR + 2;

    int COLOR_RED = 0xFFFF6C0E;
    int COLOR_ORANGE = 0xFFFF9933;
    int COLOR_YELLOW = 0xFFFFFF00;
    int COLOR_YELLOW_GREEN = 0xFF99CC00;
    int COLOR_GREEN = 0xFF009900;
    int COLOR_SKYBLUE = 0xFF33CCFF;
    int COLOR_BLUE = 0xFF00A8FF;
    int COLOR_NAVY = 0xFF000099;
    int COLOR_PURPLE = 0xFF6600CC;
    int COLOR_PINK = 0xFFFF66CC;
    int COLOR_WHITE = 0xFFFFFFFF;
    int COLOR_BLACK = 0xFF000000;
    int COLOR_GREY = 0xFF666666;
    int COLOR_BROWN = 0xFFCC9900;
    int COLOR_BEIGE = 0xFFFFCC99;
    int COLOR_REDDISH_BROWN = 0xFF663300;

    /**
     * Highlighter colors carry alpha 0x50, so they draw partly transparent, unlike the opaque 0xFF
     * palette above.
     */
    int COLOR_YELLOW_HIGHLIGHT = 0x50F5DE01;
    int COLOR_GREEN_HIGHLIGHT = 0x50C5F837;
    int COLOR_PINK_HIGHLIGHT = 0x50FC9DCE;
    int COLOR_PURPLE_HIGHLIGHT = 0x50831F82;
    int COLOR_ORANGE_HIGHLIGHT = 0x50F97500;
    int COLOR_BLUE_HIGHLIGHT = 0x5000E5FF;

    float THICKNESS_THIN = 5F;
    float THICKNESS_MEDIUM = 13F;
    float THICKNESS_THICK = 25F;
    float THICKNESS_BOLD = 38F;

    String DEFAULT_FILE_EXT = ".png";

    CanvasState getCanvasState(String fileName);
    ArrayList<CanvasStorage.PathPoint> getLastLine();
    void loadDrawing(String fileName);
    void savePreview(String fileName);
    void saveDrawing(final String fileName);
    boolean canUndo();
    boolean canRedo();
    void setThickness(float thickness);
    float getThickness();
    void setPenColor(PenColor color, int rgbInt);

    void setMode(int mode);

    boolean isDrawn();
    void unDo();
    void reDo();
    void trash();
    void setCanvasListener(HistoryListener listener);
    int getPenType();
    void setPenType(int penType);

    void onPreDetached();
    void onDetached();

    enum PenColor {
        RED, BLUE, BLACK, ORANGE, GRAY, YELLOW,
        WHITE, GREEN, BROWN, PINK, DARKBLUE, PURPLE,
        GREEN_HLT, YELLOW_HLT, PINK_HLT, PURPLE_HLT, ORANGE_HLT, BLUE_HLT
    }

    enum CanvasState {
        DRAWED, BLANK, ERASED, ERROR
    }

    /**
     * Registered through setCanvasListener and given the current undo and redo availability.
     */
    interface HistoryListener {
        void onHistoryChanged(boolean canUndo, boolean canRedo);
    }
}
