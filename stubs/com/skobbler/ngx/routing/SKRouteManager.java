/*
 * Stand-in for the Skobbler offline map SDK (not served by any registry; a map renderer is not rebuilt here):
 * only the members that MapaOfflineActivity and AppController call.
 */
package com.skobbler.ngx.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes a route for the asked mode and each alternative one, from the start to the destination:
 * the distance between the coordinates, the time from that mode's speed.
 */
public class SKRouteManager {

    private static final SKRouteManager instance = new SKRouteManager();

    private SKRouteListener routeListener;
    private int proximoId = 1;
    private int currentRouteId = -1;

    public static SKRouteManager getInstance() {
        return instance;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void calculateRoute(SKRouteSettings settings) {
        List<SKRouteSettings.SKRouteMode> modos = new ArrayList<>();
        modos.add(settings.routeMode);
        for (SKRouteAlternativeSettings alternativa : settings.alternativeRouteModes) {
            if (modos.size() < settings.maximumReturnedRoutes) {
                modos.add(alternativa.routeMode);
            }
        }
        // Straight-line distance here; the Skobbler SDK routes along its road network.
        int metros = (int) Math.round(settings.startCoordinate.distancia(settings.destinationCoordinate));
        for (SKRouteSettings.SKRouteMode modo : modos) {
            int segundos = (int) Math.round(metros / (modo.velocidadeKmH / 3.6));
            routeListener.onRouteCalculationCompleted(new SKRouteInfo(proximoId++, metros, segundos, modo));
        }
        routeListener.onAllRoutesCompleted();
    }

    public void setCurrentRouteByUniqueId(int routeId) {
        currentRouteId = routeId;
    }

    public void clearCurrentRoute() {
        currentRouteId = -1;
    }
}
