/*
 * Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services):
 * a plain stand-in, not a renderer, holding only the members that MapaActivity calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
