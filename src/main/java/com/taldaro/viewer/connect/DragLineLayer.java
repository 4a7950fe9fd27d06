/*
 * Line layer that also draws one preview line during a drag, painted by its own style on top of
 * the stored lines. startDragging replaces any earlier preview, and stopDragging and clear both
 * drop it.
 */
package com.taldaro.viewer.connect;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

public class DragLineLayer extends LineLayerBase {

    private Line dragLine;
    private boolean dragging;

    @Override
    public void clear() {
        super.clear();
        dragging = false;
        dragLine = null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        // draw a dotted line when user is dragging a finger across screen
        if (dragging && dragLine != null) {
            canvas.drawPath(dragLine.getPath(), getPaint(dragLine));
        }
    }

    public void startDragging(Line line){
        dragLine = line;
        dragging = true;
    }

    public void stopDragging(){
        dragLine = null;
        dragging = false;
    }
}
