/*
 * A draggable footer item for subclasses to refine: isShow answers true here, updateVisibility
 * turns that answer into VISIBLE or INVISIBLE, and cleanUp clears any view Animation set on it.
 */
package com.htc.lockscreenlite.ui.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lockscreenlite.drag.DraggableView;

/**
 * A draggable item of the footer. It is shown only while it has something to show (isShow);
 * otherwise it keeps its place in the row, invisible.
 */
public class Sphere extends DraggableView {

    public Sphere(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isShow() {
        return true;
    }

    protected void updateVisibility() {
        // Subclasses change the rule by overriding isShow, which is what this reads.
        setVisibility(isShow() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stops a running unlock animation.
     */
    public void cleanUp() {
        clearAnimation();
    }
}
