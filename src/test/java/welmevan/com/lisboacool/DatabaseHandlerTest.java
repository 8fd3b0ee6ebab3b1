/*
 * Calls DatabaseHandler's request methods with the Backend rule in place, then parses the replies
 * with ParserHandler. Both listeners write into one shared slot, and esperar waits on it. Tests
 * cover plans, nearby places, owner login and spaces, and a sent message being stored.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.listeners.MensagensListener;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Filtro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.Roteiro;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Rule
    public final Backend backend = new Backend();
    /**
     * A one-slot holder that both listeners fill with either the response or the VolleyError.
     * instanceof on the result then tells success from failure. Only one request may be in flight
     * at a time.
     */
    private final Object[] resposta = new Object[1];

    private final JSONObjectListener objecto = new JSONObjectListener() {
        public void onResponse(JSONObject response) { resposta[0] = response; }
        public void onErrorResponse(VolleyError error) { resposta[0] = error; }
    };

    private final JSONArrayListener array = new JSONArrayListener() {
        public void onResponse(JSONArray response) { resposta[0] = response; }
        public void onErrorResponse(VolleyError error) { resposta[0] = error; }
    };

    /**
     * Waits through Backend.esperar until a listener has stored something, then empties the slot.
     * Without the reset, the next call would return the stale value at once.
     */
    private Object esperar() {
        Backend.esperar(() -> resposta[0] != null);
        Object r = resposta[0];
        resposta[0] = null;
        return r;
    }

    /**
     * The test fails unless login yields a JSONObject, so every later request runs as the
     * logged-in user.
     */
    private void entrar(String email, String pass) {
        DatabaseHandler.login(email, pass, objecto);
        assertTrue(esperar() instanceof JSONObject);
    }

    @Test
    public void umRoteiroDeTresDiasTemOpcoesDaCategoria() throws JSONException {
        // Arrival on the 10th at 9h and departure on the 12th at 18h give three days, which is why
        // the third day's day of month is 12.
        GregorianCalendar chegada = new GregorianCalendar(2027, 4, 10, 9, 0);
        GregorianCalendar partida = new GregorianCalendar(2027, 4, 12, 18, 0);
        DatabaseHandler.getPlan("pt-pt", chegada, partida, AppController.ROTEIRO_HISTORICO, objecto);
        Roteiro roteiro = ParserHandler.parsePossivelRoteiroFromJson((JSONObject) esperar(), AppController.ROTEIRO_HISTORICO,
                chegada, partida, "Hora livre");

        assertNotNull(roteiro);
        assertEquals(3, roteiro.getDias().size());
        List<String> tipos = Arrays.asList("Visitar", "Almoço", "Ver Miradouro", "Compras", "Hora Livre");
        for (DiaRoteiro dia : roteiro.getDias()) {
            assertEquals(4, dia.getHoras().size());
            for (Hora hora : dia.getHoras()) {
                // Every hour must offer at least three options from the allowed categories, each
                // falling on the same day of month as its day.
                assertTrue(hora.getLocaisPossiveis().size() >= 3);
                for (LocalInfo opcao : hora.getLocaisPossiveis()) {
                    assertTrue(opcao.getCategoriaEspaco(), tipos.contains(opcao.getCategoriaEspaco()));
                    assertEquals(dia.getDia().get(GregorianCalendar.DAY_OF_MONTH), opcao.getHora().get(GregorianCalendar.DAY_OF_MONTH));
                }
            }
        }
        assertEquals(12, roteiro.getDias().get(2).getDia().get(GregorianCalendar.DAY_OF_MONTH));

        // uma estadia maior do que o servidor planeia
        DatabaseHandler.getPlan("pt-pt", chegada, new GregorianCalendar(2027, 4, 30), AppController.ROTEIRO_HISTORICO, objecto);
        JSONObject recusa = (JSONObject) esperar();
        assertEquals(false, recusa.getBoolean("OK"));
        assertTrue(recusa.getInt("numberOfdays") > 3);
    }

    @Test
    public void aquiPertoFiltraPorCategoriaDoMaisPertoParaOMaisLonge() {
        ArrayList<Filtro> filtros = new ArrayList<>();
        // Only category "6" results are expected, matching the filter built with true. The "1"
        // filter is built with false.
        filtros.add(new Filtro("6", true, 0));
        filtros.add(new Filtro("1", false, 0));
        DatabaseHandler.getAquiPerto("pt-pt", 0, filtros, AppController.latitudeLisboa, AppController.longitudeLisboa, array);
        ArrayList<AquiPertoInfo> lista = ParserHandler.parseListaEspacoAquiPerto((JSONArray) esperar());

        assertEquals(4, lista.size());
        // Starting from 0 makes the loop check both that distances are non-negative and that they
        // never decrease.
        double anterior = 0;
        for (AquiPertoInfo info : lista) {
            assertEquals("6", info.getTidCategoria());
            double distancia = Double.parseDouble(info.getDistanceKm());
            assertTrue(distancia >= anterior);
            anterior = distancia;
            assertNotNull(info.getTempoAPe());
        }
        assertEquals("Miradouro da Senhora do Monte", lista.get(0).getLocal().getNome());
        assertEquals("Largo Monte", lista.get(0).getRuaUsada());

        // The same query with 1 instead of 0 as the second argument returns an empty array.
        DatabaseHandler.getAquiPerto("pt-pt", 1, filtros, AppController.latitudeLisboa, AppController.longitudeLisboa, array);
        assertEquals(0, ((JSONArray) esperar()).length());
    }

    @Test
    public void oDonoEntraEVeOsSeusEspacos() throws JSONException {
        // A wrong password must come back through onErrorResponse and leave the app logged out.
        DatabaseHandler.login("ramiro@lisboa.cool", "errada", objecto);
        assertTrue(esperar() instanceof VolleyError);
        assertTrue(!AppController.getmInstance().isIsLogged());

        entrar("ramiro@lisboa.cool", "marisco2027");
        assertEquals("2", AppController.getUser_2().getUid());
        DatabaseHandler.getMySpaces(objecto);
        JSONArray espacos = ((JSONObject) esperar()).getJSONArray("result");
        assertEquals(2, espacos.length());
        assertEquals("Cervejaria Ramiro", ParserHandler.parseEspaco(espacos.getJSONObject(0)).getNome());
        assertEquals("Belcanto", ParserHandler.parseEspaco(espacos.getJSONObject(1)).getNome());
    }

    @Test
    public void umaMensagemEnviadaVoltaEFicaGuardada() throws JSONException {
        entrar("ana@lisboa.cool", "electrico28");
        // Sends a message to space "121", and the server's reply carries the conversation id, cid.
        DatabaseHandler.enviarMsgNova("Têm mesa para quatro às 20h?", "121", objecto);
        String cid = ((JSONObject) esperar()).getJSONObject("result").getString("cid");

        DatabaseHandler.getListaMensagens(array);
        JSONArray lista = (JSONArray) esperar();
        assertEquals(1, lista.length());
        assertEquals(cid, lista.getJSONObject(0).getString("cid"));
        assertEquals("121", lista.getJSONObject(0).getString("space"));

        final ArrayList<Mensagem> conversas = new ArrayList<>();
        // Only the success callback fills conversas, so the wait below ends once a refresh has
        // delivered messages. The data source is read afterwards to check what was stored.
        AppController.getmInstance().actualizarObterListaMensagens(new MensagensListener() {
            public void mensagensActualizadasSuccess(ArrayList<Mensagem> mensagens) { conversas.addAll(mensagens); }
            public void mensagensActualizadasError(String error) { }
        });
        Backend.esperar(() -> !conversas.isEmpty());
        ArrayList<Mensagem> guardadas = AppController.getmInstance().getMessageDataSource().getListaMensagen();
        assertEquals(1, guardadas.size());
        assertEquals("Hot Clube de Portugal", guardadas.get(0).getParaNome());
        assertEquals("Têm mesa para quatro às 20h?", guardadas.get(0).getListaMensagens().get(0).getMensagem());
        // isEu is true because the logged-in user sent the message.
        assertTrue(guardadas.get(0).getListaMensagens().get(0).isEu());
    }
}
