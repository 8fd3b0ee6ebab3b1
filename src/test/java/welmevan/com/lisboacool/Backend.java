package welmevan.com.lisboacool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.concurrent.Callable;

import lcrest.ServidorLcrest;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.utils.Weather;

/** Starts the backend stand-in for a test (as a rule) and points the app at it. */
public class Backend extends ExternalResource {

    private ServidorLcrest servidor;

    @Override
    protected void before() {
        // A fresh server for every test, stopped in after().
        servidor = iniciar();
    }

    @Override
    protected void after() {
        servidor.parar();
    }

    public static ServidorLcrest iniciar() {
        try {
            // Port 0 lets the system pick a free port, so runs do not collide. The port actually
            // bound is read back.
            ServidorLcrest servidor = new ServidorLcrest(0).iniciar();
            // These static URLs apply process-wide. Every later request, the forecast included,
            // goes to this server until iniciar runs again.
            DatabaseHandler.jsonCaminho = "http://127.0.0.1:" + servidor.getPorta() + "/";
            Weather.urlPrevisao = DatabaseHandler.jsonCaminho + "data/2.5/forecast/daily?q=Lisbon,pt&cnt=16";
            return servidor;
        } catch (IOException e) {
            // Unchecked, so before() can call this without declaring IOException.
            throw new RuntimeException(e);
        }
    }

    /** Signs in through DatabaseHandler.login, as the sign-in screen does. */
    public static void entrar(String email, String pass) {
        // Either answer ends the wait, so a refused login does not fail here.
        final boolean[] pronto = {false};
        DatabaseHandler.login(email, pass, new JSONObjectListener() {
            public void onResponse(JSONObject response) { pronto[0] = true; }
            public void onErrorResponse(VolleyError error) { pronto[0] = true; }
        });
        esperar(() -> pronto[0]);
    }

    /** Sends a message to a place through DatabaseHandler.enviarMsgNova, as a conversation does. */
    public static void enviar(String texto, String nid) {
        final boolean[] pronto = {false};
        DatabaseHandler.enviarMsgNova(texto, nid, new JSONObjectListener() {
            public void onResponse(JSONObject response) { pronto[0] = true; }
            // A refused message fails the test at once.
            public void onErrorResponse(VolleyError error) { fail("mensagem recusada"); }
        });
        esperar(() -> pronto[0]);
    }

    /** Lets the answers already asked for arrive (about a second of the main looper). */
    public static void assentar() {
        final int[] voltas = {0};
        // The condition counts its own calls. True on the 50th, after 49 sleeps of 20 ms, about
        // one second.
        esperar(() -> ++voltas[0] >= 50);
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there). */
    public static void esperar(Callable<Boolean> condicao) {
        try {
            // At most 500 rounds of 20 ms, about ten seconds, before failing. The condition is
            // checked right after each idle, so a condition that already holds returns without
            // sleeping.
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
