/*
 * Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services):
 * a plain stand-in, not a renderer, holding only the members that MapaActivity calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
