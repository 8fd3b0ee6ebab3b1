/*
 * Robolectric tests of the nearby screen and the place owner's panel in MainActivity, talking over
 * HTTP to the server that the Backend rule starts before each test and stops after it. Each test
 * drives the UI by clicks, then calls Backend.esperar. That method idles the main looper every 20
 * ms until a condition holds, and fails after about ten seconds, because Volley delivers its
 * answers on that looper. The owner test first prepares data on the server through Backend.entrar
 * and Backend.enviar, so its later steps depend on that order.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.EspacoDono;
import welmevan.com.lisboacool.model.Mensagem;

@RunWith(RobolectricTestRunner.class)
public class AquiPertoTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The nearby screen is found by the tag MainActivity gives it; the result is null when no
     * fragment carries that tag.
     */
    private static AquiPertoFragment aquiPerto(MainActivity activity) {
        return (AquiPertoFragment) activity.getFragmentManager().findFragmentByTag("fragmentActualAP");
    }

    @Test
    public void aquiPertoListaDoMaisPertoCarregaAPaginaSeguinteEFiltraPorCategoria() {
        // Location permission and a GPS fix at the app's own Lisbon coordinates are set up before
        // the activity is built, so they are in place when the screen asks for them.
        shadowOf(AppController.getmInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) AppController.getmInstance().getSystemService(Context.LOCATION_SERVICE);
        Location lisboa = new Location(LocationManager.GPS_PROVIDER);
        lisboa.setLatitude(AppController.latitudeLisboa);
        lisboa.setLongitude(AppController.longitudeLisboa);
        lisboa.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(lisboa);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.option_aqui_perto).performClick();
        // The click only posts the fragment change; idling the looper lets it run before the view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView lista = (ListView) aquiPerto(activity).getView().findViewById(R.id.aqui_perto_listView);
        // At least 20 rows are awaited because the whole first page is checked to be sorted by
        // distance.
        Backend.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() >= 20);
        assertEquals("Cervejaria Ramiro", ((AquiPertoInfo) lista.getAdapter().getItem(0)).getLocal().getNome());
        // Distances are parsed from strings and must not decrease; starting at 0 also rejects
        // negative values.
        double anterior = 0;
        for (int i = 0; i < 20; i++) {
            double distancia = Double.parseDouble(((AquiPertoInfo) lista.getAdapter().getItem(i)).getDistanceKm());
            assertTrue(distancia >= anterior);
            anterior = distancia;
        }

        // no fim da lista vem a pagina seguinte
        lista.setSelection(19);
        // Selecting the 20th row reaches the end of the list, and two more rows are expected to
        // arrive: 20 + 2 = 22.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.esperar(() -> lista.getAdapter().getCount() == 22);

        // o icone dos miradouros e jardins deixa so essa categoria
        aquiPerto(activity).getView().findViewById(R.id.aqui_perto_6).performClick();
        // After the category filter only 4 rows remain, and each must carry the clicked category
        // id.
        Backend.esperar(() -> lista.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("6", ((AquiPertoInfo) lista.getAdapter().getItem(i)).getTidCategoria());
        }
    }

    @Test
    public void semPermissaoDeLocalizacaoExplicaOQueFaltaEFicaNoRoteiro() {
        // No location permission is granted here, so the nearby option is expected to be refused.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controlador.get();
        activity.findViewById(R.id.option_aqui_perto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SEM LOCALIZACAO"));
        // The radio group must fall back to the route option, and the route form must be the
        // fragment shown.
        assertEquals(R.id.option_roteiro, ((RadioGroup) activity.findViewById(R.id.radiogroup_main)).getCheckedRadioButtonId());
        assertTrue(CriarRoteiroTest.actual(activity) instanceof CriarRoteiroFragment);

        // ao rodar o ecra o aviso diz o mesmo e o OK pede a permissao
        activity = controlador.recreate().get();
        AlertDialog aviso = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("SEM LOCALIZACAO")).getDialog();
        assertEquals(activity.getString(R.string.sem_permissao_localizacao), ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking OK must have asked the system for a permission; which one is not checked.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }



    @Test
    public void oDonoVeOEspacoNoMenuGuardaOsContactosEProcuraAsConversas() throws JSONException {
        // Two different users send a message to place 101 before the owner signs in, which gives
        // the owner two conversations to search.
        Backend.entrar("ana@lisboa.cool", "electrico28");
        Backend.enviar("Fazem marisco ao almoço?", "101");
        Backend.entrar("hotclube@lisboa.cool", "jazz1948");
        Backend.enviar("Têm sala para um jantar de grupo?", "101");
        Backend.entrar("ramiro@lisboa.cool", "marisco2027");

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView espacos = (ListView) activity.findViewById(R.id.lista_espacos_dono_listView);
        Backend.esperar(() -> espacos.getAdapter() != null && espacos.getAdapter().getCount() == 2);
        // The owner has two places and their order is not assumed, so the row of place 101 is
        // chosen by nid.
        int ramiro = ((EspacoDono) espacos.getAdapter().getItem(0)).getLocal().getNid().equals("101") ? 0 : 1;
        shadowOf(espacos).performItemClick(ramiro);
        shadowOf(Looper.getMainLooper()).idle();
        MainEspacoFragment painel = (MainEspacoFragment) CriarRoteiroTest.actual(activity);
        final String nid = "101";

        // os contactos
        ((RadioGroup) painel.getView().findViewById(R.id.espaco_tabs_radiogroup)).check(R.id.espaco_tab_contactos);
        shadowOf(Looper.getMainLooper()).idle();
        Switch chat = (Switch) painel.getView().findViewById(R.id.chat_switch);
        assertTrue(chat.isChecked());
        chat.setChecked(false);
        painel.getView().findViewById(R.id.moradas_guardar_button).performClick();
        // The local space table changing shows that the save finished; the server is then asked
        // separately, so the test sees what it stored.
        Backend.esperar(() -> !AppController.getmInstance().getSpaceDataSource().getSpaceNid(nid).isChatDisponivel());
        final JSONObject[] noServidor = new JSONObject[1];
        DatabaseHandler.getSpaceInfo(nid, new JSONObjectListener() {
            public void onResponse(JSONObject response) { noServidor[0] = response; }
            public void onErrorResponse(VolleyError error) { }
        });
        Backend.esperar(() -> noServidor[0] != null);
        assertEquals("0", noServidor[0].getString("chat_disponivel"));

        // as conversas do espaco, procuradas pela caixa do menu
        ((RadioGroup) painel.getView().findViewById(R.id.espaco_tabs_radiogroup)).check(R.id.espaco_tab_mensagens);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView conversas = (ListView) painel.getView().findViewById(R.id.mensagens_espaco_listView);
        Backend.esperar(() -> conversas.getAdapter() != null && conversas.getAdapter().getCount() == 2);
        // About a second of looper time lets answers still in flight land before the search
        // replaces the list.
        Backend.assentar();
        activity.findViewById(R.id.pesquisar_mensagens_espaco_imageView).performClick();
        EditText procura = (EditText) activity.findViewById(R.id.caixa_pesquisa_editText);
        procura.setText("ana");
        // The search runs from the keyboard's search action, not from a button.
        procura.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only one of the two senders matches the query, identified by the display name set on the
        // server.
        Backend.esperar(() -> conversas.getAdapter().getCount() == 1);
        assertEquals("Ana Visitante", ((Mensagem) conversas.getAdapter().getItem(0)).getParaNome());
    }
}
