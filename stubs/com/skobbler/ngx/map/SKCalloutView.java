/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

    private float verticalOffset;

    public SKCalloutView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public SKCalloutView setCustomView(View view) {
        removeAllViews();
        addView(view);
        return this;
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void showAtLocation(SKCoordinate coordinate, boolean animate) {
        setVisibility(VISIBLE);
    }
}
