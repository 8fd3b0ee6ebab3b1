/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.routing;

public class SKRouteInfo {

    private final int routeID;
    private final int distance;
    private final int estimatedTime;
    private final SKRouteSettings.SKRouteMode mode;

    SKRouteInfo(int routeID, int distance, int estimatedTime, SKRouteSettings.SKRouteMode mode) {
        this.routeID = routeID;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
        this.mode = mode;
    }

    public int getRouteID() {
        return routeID;
    }

    /** metres */
    public int getDistance() {
        return distance;
    }

    /** seconds */
    public int getEstimatedTime() {
        return estimatedTime;
    }

    public SKRouteSettings.SKRouteMode getMode() {
        return mode;
    }
}
