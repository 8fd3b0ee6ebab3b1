/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here).
 * Holds only the members that Lisboa Cool calls; the library starts at once and tells its listener so.
 */
package com.skobbler.ngx;

import android.content.Context;

public class SKMaps {

    private static final SKMaps instance = new SKMaps();

    public boolean updateToLatestSDKVersion;

    public static SKMaps getInstance() {
        return instance;
    }

    public void initializeSKMaps(Context context, SKMapsInitializationListener listener, SKMapsInitSettings settings) {
        listener.onLibraryInitialized(true);
    }
}
