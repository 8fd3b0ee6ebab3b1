package welmevan.com.lisboacool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import lcrest.ServidorLcrest;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.utils.Weather;

/** Starts the backend stand-in for a test and points the app at it. */
public class Backend {

    public static ServidorLcrest iniciar() {
        try {
            ServidorLcrest servidor = new ServidorLcrest(0).iniciar();
            DatabaseHandler.jsonCaminho = "http://127.0.0.1:" + servidor.getPorta() + "/";
            Weather.urlPrevisao = DatabaseHandler.jsonCaminho + "data/2.5/forecast/daily?q=Lisbon,pt&cnt=16";
            return servidor;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the answers already asked for arrive (about a second of the main looper). */
    public static void assentar() {
        final int[] voltas = {0};
        esperar(() -> ++voltas[0] >= 50);
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there). */
    public static void esperar(Callable<Boolean> condicao) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condicao.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("sem resposta do servidor");
    }
}
