/*
 * Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services):
 * a plain stand-in, not a renderer, holding only the members that MapaActivity calls.
 * The map is a plain FrameLayout: each marker shows as its icon, an info window as the adapter's view.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap mapa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout vista = new FrameLayout(inflater.getContext());
        mapa = new GoogleMap(vista);
        return vista;
    }

    // o mapa fica pronto depois de criado, como no Google Maps
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}
