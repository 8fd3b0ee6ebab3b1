/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** The map: each annotation shows as its view, and a tap on it selects it. */
public class SKMapSurfaceView extends FrameLayout {

    public static boolean preserveGLContext = true;

    private final SKMapViewHolder holder;
    private SKBoundingBox boundingBox;

    public SKMapSurfaceView(Context context, SKMapViewHolder holder) {
        super(context);
        this.holder = holder;
    }

    public void addAnnotation(final SKAnnotation annotation, int animation) {
        View view = annotation.getAnnotationView().getView();
        view.setTag(annotation);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getMapSurfaceListener().onAnnotationSelected(annotation);
            }
        });
        addView(view);
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        removeAllViews();
    }

    public void fitBoundingBox(SKBoundingBox boundingBox, int left, int right, int top, int bottom) {
        this.boundingBox = boundingBox;
    }
}
