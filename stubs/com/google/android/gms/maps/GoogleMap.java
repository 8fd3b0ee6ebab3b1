/*
 * Stand-in for Google Maps (play-services-maps is not served here and needs Google Play services):
 * a plain stand-in, not a renderer, holding only the members that MapaActivity calls.
 * It keeps its markers (each one drawn as its icon, a tap showing its info window), its camera and its listeners.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final FrameLayout vista;
    private int proximoMarcador = 0;
    private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker marcadorComJanela;
    private View janela;
    private boolean myLocationEnabled;

    GoogleMap(FrameLayout vista) {
        this.vista = vista;
    }

    public Marker addMarker(MarkerOptions opcoes) {
        final Marker marcador = new Marker(this, "m" + proximoMarcador++, opcoes.getPosition());
        ImageView icone = new ImageView(vista.getContext());
        if (opcoes.getIcon() != null) {
            icone.setImageBitmap(opcoes.getIcon().getBitmap());
        }
        icone.setTag(marcador);
        icone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marcador.showInfoWindow();
            }
        });
        // The icon goes into the frame's top-left corner, not at the marker's position, so markers
        // overlap; with no icon the view stays blank, where Google Maps draws its default pin.
        vista.addView(icone);
        return marcador;
    }

    public void clear() {
        vista.removeAllViews();
        marcadorComJanela = null;
        janela = null;
    }

    // a camara muda logo; o listener sabe-o depois, como no fim de uma animacao
    public void animateCamera(CameraUpdate update) {
        camara = update.aplicar(camara, vista.getWidth(), vista.getHeight(), vista.getResources().getDisplayMetrics().density);
        final CameraPosition nova = camara;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(nova);
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored, and no location dot or button appears, unlike Google Maps.
        myLocationEnabled = enabled;
    }

    // a janela do marcador vem do adapter; tocar-lhe chega ao OnInfoWindowClickListener
    public void mostrarJanela(final Marker marcador) {
        if (janela != null) {
            vista.removeView(janela);
        }
        // With no adapter, or when both adapter methods give null, no window is shown, where
        // Google Maps falls back to its default info window.
        View nova = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marcador);
        if (nova == null && infoWindowAdapter != null) {
            nova = infoWindowAdapter.getInfoContents(marcador);
        }
        marcadorComJanela = marcador;
        janela = nova;
        if (janela != null) {
            janela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marcador);
                    }
                }
            });
            vista.addView(janela);
        }
    }

    public boolean temJanela(Marker marcador) {
        return marcador == marcadorComJanela;
    }
}
