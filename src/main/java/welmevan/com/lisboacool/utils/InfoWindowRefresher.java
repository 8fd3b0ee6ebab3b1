/*
 * Picasso callback for an image loading inside a map marker's info window. On success or error it
 * hides the progress bar, sets the error drawable on failure, and shows the window again so the
 * new image appears.
 */
package welmevan.com.lisboacool.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;

/**
 * Quando a imagem da janela de um marcador chega, volta a desenhar a janela (o mapa desenha-a uma vez so).
 */
public class InfoWindowRefresher implements Callback {

    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Drawable resource id shown when loading fails.
     */
    private int imagemErro;
    private Marker marker;

    public InfoWindowRefresher(ImageView imageView, ProgressBar progressBar, int imagemErro, Marker marker) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.imagemErro = imagemErro;
        this.marker = marker;
    }

    @Override
    public void onSuccess() {
        progressBar.setVisibility(View.GONE);
        refrescar();
    }

    @Override
    public void onError() {
        progressBar.setVisibility(View.GONE);
        imageView.setImageResource(imagemErro);
        refrescar();
    }

    private void refrescar() {
        if (marker != null && marker.isInfoWindowShown()) {
            // Showing the window again makes the map redraw it; the check avoids reopening a
            // window that has already been closed.
            marker.showInfoWindow();
        }
    }
}
