/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry): the start settings of the library.
 */
package com.skobbler.ngx;

public class SKMapsInitSettings {

    private String mapResourcesPath;
    private String preinstalledMapsPath;
    private int connectivityMode;

    public void setMapResourcesPath(String mapResourcesPath) {
        this.mapResourcesPath = mapResourcesPath;
    }

    public void setPreinstalledMapsPath(String preinstalledMapsPath) {
        this.preinstalledMapsPath = preinstalledMapsPath;
    }

    public void setConnectivityMode(int connectivityMode) {
        this.connectivityMode = connectivityMode;
    }
}
