package welmevan.com.lisboacool.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;

/**
 * Quando a imagem da janela de um marcador chega, volta a desenhar a janela (o mapa desenha-a uma vez so).
 */
public class InfoWindowRefresher implements Callback {

    private Context context;
    private ImageView imageView;
    private ProgressBar progressBar;
    private int imagemErro;
    private Marker marker;

    public InfoWindowRefresher(Context context, ImageView imageView, ProgressBar progressBar, int imagemErro, Marker marker) {
        this.context = context;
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
            marker.showInfoWindow();
        }
    }
}
