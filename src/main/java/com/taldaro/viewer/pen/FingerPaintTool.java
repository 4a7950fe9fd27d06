/*
 * Adapts FingerDrawingView to the DrawingTool contract by forwarding undo, redo, clear and color
 * calls to the superclass. Pen and highlighter colors live in static fields shared by all
 * instances; setPenColor rewrites some of them, and setPenType compares against their current
 * values to choose pen, highlighter, eraser or plain color. The view starts disabled and is
 * disabled again at both detach phases.
 */
package com.taldaro.viewer.pen;

import android.content.Context;

import java.io.File;

public class FingerPaintTool extends FingerDrawingView implements DrawingTool {
    /**
     * These static fields hide the DrawingTool constants of the same names inside this class and
     * are shared by every instance. Colors not redeclared here, such as COLOR_SKYBLUE or
     * COLOR_BEIGE, come from DrawingTool and stay fixed.
     */
    public static int COLOR_RED = 0xFFFF6C0E;
    public static int COLOR_ORANGE = 0xFFFF9933;
    public static int COLOR_YELLOW = 0xFFFFFF00;
    public static int COLOR_GREEN = 0xFF009900;
    public static int COLOR_PINK = 0xFFFF66CC;
    public static int COLOR_BLUE = 0xFF00A8FF;
    public static int COLOR_BLACK = 0xFF000000;
    public static int COLOR_BROWN = 0xFFCC9900;
    public static int COLOR_NAVY = 0xFF000099;
    public static int COLOR_PURPLE = 0xFF6600CC;
    public static int COLOR_WHITE = 0xFFFFFFFF;
    public static int COLOR_GREY = 0xFF666666;

    public static int COLOR_YELLOW_HIGHLIGHT = 0x50F5DE01;
    public static int COLOR_PINK_HIGHLIGHT = 0x50FC9DCE;
    public static int COLOR_BLUE_HIGHLIGHT = 0x5000E5FF;
    public static int COLOR_GREEN_HIGHLIGHT = 0x50C5F837;
    public static int COLOR_ORANGE_HIGHLIGHT = 0x50F97500;
    public static int COLOR_PURPLE_HIGHLIGHT = 0x50831F82;

    /**
     * Starts with the view disabled; nothing in this class enables it.
     */
    public FingerPaintTool(Context context) {
        super(context);

        setViewEnabled(false);
    }

    @Override
    public boolean canRedo() {
        return isRedoable();
    }

    @Override
    public boolean canUndo() {
        return isUndoable();
    }

    /**
     * DRAWED when getObjectInfos is non-empty, ERASED when nothing is drawn but a file exists at
     * fileName, otherwise BLANK; ERROR is never returned here.
     */
    @Override
    public CanvasState getCanvasState(String fileName) {
        if (getObjectInfos() != null && getObjectInfos().size() != 0) {
            return CanvasState.DRAWED;
        } else if (new File(fileName).exists()) {
            return CanvasState.ERASED;
        } else {
            return CanvasState.BLANK;
        }
    }

    /**
     * The pen type is read back as the view's current color.
     */
    @Override
    public int getPenType() {
        return super.getColor();
    }

    /**
     * Clears the drawing before disabling, whereas onPreDetached only disables.
     */
    @Override
    public void onDetached() {
        clear();

        setViewEnabled(false);
    }

    @Override
    public void onPreDetached() {
        setViewEnabled(false);
    }

    @Override
    public void reDo() {
        super.redo();
    }

    /**
     * MODE_PEN uses the qualified DrawingTool.COLOR_BLACK, so it sets 0xFF000000 even after
     * setPenColor has changed this class's COLOR_BLACK. Other modes, including MODE_CLEAR, do
     * nothing.
     */
    @Override
    public void setMode(int mode) {
        switch (mode) {
            case DrawingTool.MODE_PEN:
                setColor(DrawingTool.COLOR_BLACK);
                break;
            case DrawingTool.MODE_ERASER:
                setEraser();
                break;
        }
    }

    /**
     * Only RED, ORANGE, BLUE, BLACK, YELLOW_HLT, GREEN_HLT and PINK_HLT store rgbInt; every other
     * color is ignored. The fields are static, so the change applies to every instance.
     */
    @Override
    public void setPenColor(PenColor color, int rgbInt) {

        switch (color) {
            case RED: COLOR_RED = rgbInt; break;
            case ORANGE: COLOR_ORANGE = rgbInt; break;
            case YELLOW: break;
            case GREEN: break;
            case PINK: break;
            case BLUE: COLOR_BLUE = rgbInt; break;
            case BLACK: COLOR_BLACK = rgbInt; break;
            case BROWN: break;
            case DARKBLUE: break;
            case PURPLE: break;
            case WHITE: break;
            case GRAY: break;

            case YELLOW_HLT: COLOR_YELLOW_HIGHLIGHT = rgbInt; break;
            case BLUE_HLT: break;
            case GREEN_HLT: COLOR_GREEN_HIGHLIGHT = rgbInt; break;
            case ORANGE_HLT: break;
            case PINK_HLT: COLOR_PINK_HIGHLIGHT = rgbInt; break;
            case PURPLE_HLT: break;
        }
    }

    /**
     * Checks penType against the current color fields in order: a pen color goes to setColor, a
     * yellow, green or pink highlight to setColorBlur, ERASER to setEraser, and any other value to
     * setColor too. So the blue, orange and purple highlight values reach setColor rather than
     * setColorBlur. Example: after setPenColor(RED, 0xFF112233), passing 0xFF112233 matches
     * COLOR_RED and is set as a pen.
     */
    @Override
    public void setPenType(int penType) {
        boolean isPen = false;
        if (penType == COLOR_BLACK) {
            isPen = true;
        } else if (penType == COLOR_RED) {
            isPen = true;
        } else if (penType == COLOR_BLUE) {
            isPen = true;
        } else if (penType == COLOR_SKYBLUE) {
            isPen = true;
        } else if (penType == COLOR_BROWN) {
            isPen = true;
        } else if (penType == COLOR_REDDISH_BROWN) {
            isPen = true;
        } else if (penType == COLOR_ORANGE) {
            isPen = true;
        } else if (penType == COLOR_YELLOW) {
            isPen = true;
        } else if (penType == COLOR_GREEN) {
            isPen = true;
        } else if (penType == COLOR_YELLOW_GREEN) {
            isPen = true;
        } else if (penType == COLOR_NAVY) {
            isPen = true;
        } else if (penType == COLOR_PURPLE) {
            isPen = true;
        } else if (penType == COLOR_PINK) {
            isPen = true;
        } else if (penType == COLOR_BEIGE) {
            isPen = true;
        } else if (penType == COLOR_WHITE) {
            isPen = true;
        } else if (penType == COLOR_GREY) {
            isPen = true;
        }

        if (isPen) {
            super.setColor(penType);
            return;
        }

        boolean isHighlighter = false;
        if (penType == COLOR_YELLOW_HIGHLIGHT) {
            isHighlighter = true;
        } else if (penType == COLOR_GREEN_HIGHLIGHT) {
            isHighlighter = true;
        } else if (penType == COLOR_PINK_HIGHLIGHT) {
            isHighlighter = true;
        }

        if (isHighlighter) {
            super.setColorBlur(penType);
            return;
        }

        if (penType == ERASER) {
            super.setEraser();
        } else {
            // 정의되지 않은 값은 직접 입력
            super.setColor(penType);
            return;
        }
    }

    @Override
    public void trash() {
        super.clear();
    }

    @Override
    public void unDo() {
        super.undo();
    }

    /**
     * Reports true whatever the canvas holds.
     */
    @Override
    public boolean isDrawn() {
        return true;
    }
}
