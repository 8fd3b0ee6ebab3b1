/*
 * Starts the app the way a launcher would, then records what its first screen shows. The test asks
 * the package manager for the launcher activity and builds it with Robolectric. ecra renders the
 * decor view into a bitmap, and textos collects the visible texts. Backend.iniciar is called first
 * so the app's URLs point at the local server, and the finally block stops that server even when
 * an assertion fails.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import lcrest.ServidorLcrest;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;

/**
 * The host's part of starting the app: the backend's replacement on a free loopback port, the launcher
 * activity that the manifest names, a PNG of its screen in target/ and the texts on it.
 * Run alone with: mvn -B -q test -Dtest=ArranqueTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

    static void textos(View vista, ArrayList<String> textos) {
        // A hidden or gone view is skipped together with its whole subtree, so texts of its
        // children never appear.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons count too, because they are TextViews.
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }

    /**
     * The decor view must already be laid out, since a zero width or height makes createBitmap
     * throw. The target directory must exist before the PNG is written.
     */
    static ArrayList<String> ecra(Activity activity, String nome) throws Exception {
        View raiz = activity.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream png = new FileOutputStream(new File("target", nome))) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        ArrayList<String> textos = new ArrayList<>();
        textos(raiz, textos);
        return textos;
    }

    @Test
    public void aAppArrancaNoFormularioDeCriarRoteiro() throws Exception {
        ServidorLcrest servidor = Backend.iniciar();
        try {
            Intent lancar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppController.getmInstance().getPackageName());
            // The first matching activity is taken; an empty result would throw here.
            ResolveInfo lancador = AppController.getmInstance().getPackageManager().queryIntentActivities(lancar, 0).get(0);
            Class<? extends Activity> classe = Class.forName(lancador.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(classe, lancar).setup().get();
            // Idling the looper runs work posted during setup before the screen is checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(MainActivity.class, activity.getClass());
            assertTrue(activity.findViewById(R.id.criar_roteiro_criar_button).isShown());

            ArrayList<String> textos = ecra(activity, "ecra.png");
            System.out.println("Lisboa Cool em " + DatabaseHandler.jsonCaminho + " - ecra em target/ecra.png:");
            for (String texto : textos) {
                System.out.println("  " + texto);
            }
            // The route form's title string must be among the collected texts, which only happens
            // if its view was visible.
            assertTrue(textos.contains(activity.getString(R.string.criar_roteiro_titulo)));
        } finally {
            servidor.parar();
        }
    }
}
