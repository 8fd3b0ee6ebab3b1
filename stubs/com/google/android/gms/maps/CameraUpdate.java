/*
 * Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services):
 * a plain stand-in, not a renderer, holding only the members that MapaActivity calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

    private final LatLngBounds limites;
    private final int margem;

    CameraUpdate(LatLngBounds limites, int margem) {
        this.limites = limites;
        this.margem = margem;
    }

    // centra nos limites com o maior zoom (tiles de 256 dp) em que cabem na vista, menos a margem
    CameraPosition aplicar(CameraPosition actual, int largura, int altura, float densidade) {
        double larguraDp = Math.max(1, largura - 2 * margem) / densidade;
        double alturaDp = Math.max(1, altura - 2 * margem) / densidade;
        double graus = Math.max(limites.northeast.longitude - limites.southwest.longitude, 1e-6);
        double grausLat = Math.max(limites.northeast.latitude - limites.southwest.latitude, 1e-6);
        double zoomLargura = Math.log(larguraDp * 360 / (graus * 256)) / Math.log(2);
        // Latitude is treated as linear here, unlike the Mercator map that Google Maps draws.
        double zoomAltura = Math.log(alturaDp * 180 / (grausLat * 256)) / Math.log(2);
        float zoom = (float) Math.max(2, Math.min(21, Math.min(zoomLargura, zoomAltura)));
        return new CameraPosition(new LatLng((limites.southwest.latitude + limites.northeast.latitude) / 2,
                (limites.southwest.longitude + limites.northeast.longitude) / 2), zoom);
    }
}
