/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKBoundingBox {

    private final SKCoordinate topLeft;
    private final SKCoordinate bottomRight;

    public SKBoundingBox(SKCoordinate topLeft, SKCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }
}
