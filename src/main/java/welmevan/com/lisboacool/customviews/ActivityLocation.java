package welmevan.com.lisboacool.customviews;

import android.app.Activity;
import android.location.Location;

import welmevan.com.lisboacool.utils.Utils;

/**
 * Activity que sabe a ultima localizacao conhecida do telemovel.
 */
public class ActivityLocation extends Activity {

    // null quando nao ha nenhuma (ou falta a permissao)
    public Location getLastKnownLocation() {
        // This is the same lookup FragmentActivityLocation uses, so both give the same result.
        return Utils.getLastKnownLocation(this);
    }
}
