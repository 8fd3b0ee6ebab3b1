/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.search;

import com.skobbler.ngx.SKCoordinate;

public class SKSearchResult {

    private final SKCoordinate location;

    public SKSearchResult(SKCoordinate location) {
        this.location = location;
    }
}
