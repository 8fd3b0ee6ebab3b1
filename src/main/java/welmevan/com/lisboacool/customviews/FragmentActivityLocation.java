package welmevan.com.lisboacool.customviews;

import android.Manifest;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import welmevan.com.lisboacool.utils.Utils;

/**
 * FragmentActivity que sabe a ultima localizacao conhecida e pede as permissoes de localizacao.
 */
public class FragmentActivityLocation extends FragmentActivity {

    /**
     * This code identifies the answer to this request when the permission result comes back to the
     * activity.
     */
    private static final int PEDIDO_PERMISSOES_LOCALIZACAO = 100;

    // null quando nao ha nenhuma (ou falta a permissao)
    public Location getLastKnownLocation() {
        return Utils.getLastKnownLocation(this);
    }

    public void askLocationPermissions() {
        // Coarse and fine location are asked for together in one request.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PEDIDO_PERMISSOES_LOCALIZACAO);
    }
}
