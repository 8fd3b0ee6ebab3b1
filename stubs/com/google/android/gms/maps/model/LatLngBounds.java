/*
 * Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services):
 * a plain stand-in, not a renderer, holding only the members that MapaActivity calls.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {

        private double sul = Double.MAX_VALUE, norte = -Double.MAX_VALUE, oeste = Double.MAX_VALUE, este = -Double.MAX_VALUE;

        public Builder include(LatLng ponto) {
            sul = Math.min(sul, ponto.latitude);
            norte = Math.max(norte, ponto.latitude);
            // Plain min/max; Google Maps takes the shorter span across the antimeridian.
            oeste = Math.min(oeste, ponto.longitude);
            este = Math.max(este, ponto.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (sul > norte) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(sul, oeste), new LatLng(norte, este));
        }
    }
}
