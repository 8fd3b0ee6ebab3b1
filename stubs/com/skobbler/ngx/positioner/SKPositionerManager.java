/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.positioner;

public class SKPositionerManager {

    private static final SKPositionerManager instance = new SKPositionerManager();

    private SKPosition currentGPSPosition;

    public static SKPositionerManager getInstance() {
        return instance;
    }

    public void reportNewGPSPosition(SKPosition position) {
        currentGPSPosition = position;
    }
}
