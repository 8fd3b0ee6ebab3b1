/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {

    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
