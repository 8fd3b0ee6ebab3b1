/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds the map surface and its callout; tells its listener once the surface is there. */
public class SKMapViewHolder extends FrameLayout {

    private final SKMapSurfaceView mapSurfaceView;
    private final SKCalloutView calloutView;
    private SKMapSurfaceListener listener;

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context, this);
        calloutView = new SKCalloutView(context);
        addView(mapSurfaceView);
        addView(calloutView);
    }

    public void setMapSurfaceListener(final SKMapSurfaceListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSurfaceCreated(SKMapViewHolder.this);
            }
        });
    }

    public SKMapSurfaceListener getMapSurfaceListener() {
        return listener;
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
