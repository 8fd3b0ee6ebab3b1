/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.reversegeocode;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.search.SKSearchResult;

/** Finds a place only inside the offline map, which holds Lisbon: 20 km around its centre. */
public class SKReverseGeocoderManager {

    private static final SKReverseGeocoderManager instance = new SKReverseGeocoderManager();
    private static final SKCoordinate CENTRO_MAPA = new SKCoordinate(38.7223263, -9.1392714);
    private static final double RAIO_MAPA_METROS = 20000;

    public static SKReverseGeocoderManager getInstance() {
        return instance;
    }

    public SKSearchResult reverseGeocodePosition(SKCoordinate coordinate) {
        return CENTRO_MAPA.distancia(coordinate) <= RAIO_MAPA_METROS ? new SKSearchResult(coordinate) : null;
    }
}
