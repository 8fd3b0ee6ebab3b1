/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKRouteSettings {

    // modos de percurso, com a velocidade media (km/h) usada para o tempo
    public enum SKRouteMode {
        CAR_FASTEST(30), PEDESTRIAN(5);

        final double velocidadeKmH;

        SKRouteMode(double velocidadeKmH) {
            this.velocidadeKmH = velocidadeKmH;
        }
    }

    SKCoordinate startCoordinate;
    SKCoordinate destinationCoordinate;
    SKRouteMode routeMode = SKRouteMode.CAR_FASTEST;
    List<SKRouteAlternativeSettings> alternativeRouteModes = new ArrayList<>();
    int maximumReturnedRoutes = 1;
    private boolean routeExposed;

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setAlternativeRouteModes(List<SKRouteAlternativeSettings> alternativeRouteModes) {
        this.alternativeRouteModes = alternativeRouteModes;
    }

    public void setMaximumReturnedRoutes(int maximumReturnedRoutes) {
        this.maximumReturnedRoutes = maximumReturnedRoutes;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }
}
