/*
 * Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services):
 * a plain stand-in, not a renderer, holding only the members that MapaActivity calls.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap mapa;
    private final String id;
    private final LatLng position;

    public Marker(GoogleMap mapa, String id, LatLng position) {
        this.mapa = mapa;
        this.id = id;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        mapa.mostrarJanela(this);
    }

    public boolean isInfoWindowShown() {
        return mapa.temJanela(this);
    }
}
