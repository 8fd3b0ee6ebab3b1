/*
 * Robolectric tests that drive the online map screen in its nearby-places and itinerary modes, and
 * the offline map screen for an itinerary. Each test fills an Intent with the extras the activity
 * reads and starts the activity with Robolectric's setup. It then idles the main looper so the map
 * can lay out its markers, finds those markers as child views by the class of their tag, and
 * clicks them. Static helpers build the fixed Lisbon location, the full filter list and a two-day
 * itinerary that all three tests share. The nearby test first fetches its opening page through the
 * Backend rule, so that the activity gets real server data.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapViewHolder;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Filtro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    /**
     * JUnit applies this rule around every test in the class. The Backend.esperar calls below wait
     * on conditions that only turn true once a request has answered.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * A GPS fix at AppController's Lisbon coordinates. It is the location extra in nearby mode and
     * the simulated fix in the offline test.
     */
    private static Location lisboa() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(AppController.latitudeLisboa);
        location.setLongitude(AppController.longitudeLisboa);
        // Stamps the fix with the current wall-clock time instead of the Location default of zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Six enabled filters, pairing type ids with the view id of the same number; there is no type
     * 3. The arrays are parallel, and the loop is bounded by ids, so a longer ids array would
     * throw ArrayIndexOutOfBoundsException on tids.
     */
    private static ArrayList<Filtro> todosOsFiltros() {
        ArrayList<Filtro> filtros = new ArrayList<>();
        int[] ids = {R.id.aqui_perto_1, R.id.aqui_perto_2, R.id.aqui_perto_4, R.id.aqui_perto_5, R.id.aqui_perto_6, R.id.aqui_perto_7};
        String[] tids = {"1", "2", "4", "5", "6", "7"};
        for (int i = 0; i < ids.length; i++) {
            filtros.add(new Filtro(tids[i], true, ids[i]));
        }
        return filtros;
    }

    /**
     * Scans only the direct children of the given view and keeps those whose tag is an instance of
     * tipo, so markers nested deeper are not found. It returns a fresh list on each call, so a
     * count always reflects the current views, and the list is empty when nothing matches.
     */
    private static ArrayList<View> marcadores(ViewGroup mapa, Class<?> tipo) {
        ArrayList<View> marcadores = new ArrayList<>();
        for (int i = 0; i < mapa.getChildCount(); i++) {
            if (tipo.isInstance(mapa.getChildAt(i).getTag())) {
                marcadores.add(mapa.getChildAt(i));
            }
        }
        return marcadores;
    }

    private static void esperarMapa() {
        // Advances the main looper clock by one second and runs every task that falls due in that
        // time, so delayed map drawing happens before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The getMapAsync callback writes into a one-element array because a lambda can only capture
     * effectively final locals. idle() runs that callback; if it has not run, null is returned.
     */
    private static GoogleMap mapa(MapaActivity activity) {
        final GoogleMap[] mapa = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }

    @Test
    public void aquiPertoNoMapaMostraAPrimeiraPaginaECarregaASeguinteAoAfastar() {
        // One-element array so the anonymous listener can hand the response back to the test body.
        final JSONArray[] pagina = new JSONArray[1];
        // Page 0 of nearby places for every filter around Lisbon. Errors are swallowed, so on a
        // failed request the wait below never succeeds.
        DatabaseHandler.getAquiPerto("pt-pt", 0, todosOsFiltros(), AppController.latitudeLisboa, AppController.longitudeLisboa, new JSONArrayListener() {
            public void onResponse(JSONArray response) { pagina[0] = response; }
            public void onErrorResponse(VolleyError error) { }
        });
        Backend.esperar(() -> pagina[0] != null);
        // Parses that same page so the map gets exactly the places it should show.
        ArrayList<AquiPertoInfo> primeira = ParserHandler.parseListaEspacoAquiPerto(pagina[0]);

        Intent intent = new Intent(AppController.getmInstance(), MapaActivity.class);
        intent.putExtra(MapaActivity.EXTRA_MODO_AQUI_PERTO, true);
        intent.putExtra(MapaActivity.EXTRA_AQUI_PERTO_FILTROS, todosOsFiltros());
        intent.putExtra(MapaActivity.EXTRA_AQUI_PERTO_VALORES, primeira);
        intent.putExtra(MapaActivity.EXTRA_AQUI_PERTO_PAGINA, 0);
        intent.putExtra(MapaActivity.EXTRA_AQUI_PERTO_LOCATION, lisboa());
        // setup() takes the activity through create, start and resume in one call.
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        esperarMapa();

        final ViewGroup vista = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.map).getView();
        // The first page gives 20 markers.
        assertEquals(20, marcadores(vista, Marker.class).size());

        // a janela de um marcador mostra o espaco e abre-o
        marcadores(vista, Marker.class).get(0).performClick();
        // Clicking the first marker opens its info window, whose top_text must be the first parsed
        // place's name.
        assertEquals(primeira.get(0).getLocal().getNome(), ((TextView) vista.findViewById(R.id.top_text)).getText().toString());
        ((View) vista.findViewById(R.id.top_text).getParent()).performClick();
        Intent espaco = shadowOf(activity).getNextStartedActivity();
        assertEquals(EspacoActivity.class.getName(), espaco.getComponent().getClassName());
        assertEquals(primeira.get(0).getLocal().getNid(), ((Local) espaco.getSerializableExtra(EspacoActivity.EXTRA_LOCAL)).getNid());

        // afastar o mapa carrega a pagina seguinte
        LatLngBounds portugal = new LatLngBounds.Builder().include(new LatLng(37, -9.5)).include(new LatLng(42, -6.2)).build();
        mapa(activity).animateCamera(CameraUpdateFactory.newLatLngBounds(portugal, 0));
        // 20 markers become 22, so the next page adds 2 to the ones already shown.
        Backend.esperar(() -> marcadores(vista, Marker.class).size() == 22);
    }

    /**
     * One Hora whose options are the places from EspacoActivityTest.espaco for the given nids,
     * each placed at its first address. Only the option at index escolhido is flagged chosen, so
     * -1 leaves none chosen. Every option gets price 10 and duration 90.
     */
    private static Hora hora(String id, GregorianCalendar quando, int escolhido, String... nids) {
        ArrayList<LocalInfo> opcoes = new ArrayList<>();
        for (int i = 0; i < nids.length; i++) {
            Local local = EspacoActivityTest.espaco(nids[i]);
            opcoes.add(new LocalInfo(local, null, quando, i == escolhido, local.getMoradas().get(0).getLat(),
                    local.getMoradas().get(0).getLon(), "Visitar", new BigDecimal(10), 90, false, "", ""));
        }
        return new Hora(id, opcoes);
    }

    /**
     * Day one has three hours and day two has one. The chosen options are nids 111, 102 and 115 on
     * day one and 114 on day two. GregorianCalendar months count from zero.
     */
    static Roteiro roteiroDeDoisDias() {
        GregorianCalendar dia1 = new GregorianCalendar(2027, 4, 10, 10, 0);
        GregorianCalendar dia2 = new GregorianCalendar(2027, 4, 11, 10, 0);
        ArrayList<Hora> horas1 = new ArrayList<>();
        horas1.add(hora("0", dia1, 0, "111", "112"));
        horas1.add(hora("1", dia1, 1, "101", "102"));
        horas1.add(hora("2", dia1, 0, "115", "116"));
        ArrayList<Hora> horas2 = new ArrayList<>();
        horas2.add(hora("3", dia2, 1, "113", "114"));
        ArrayList<DiaRoteiro> dias = new ArrayList<>();
        dias.add(new DiaRoteiro(dia1, 1, horas1));
        dias.add(new DiaRoteiro(dia2, 2, horas2));
        // Empty first argument, historic category, first and last day, not active, created now.
        return new Roteiro("", AppController.ROTEIRO_HISTORICO, dia1, dia2, dias, false, new GregorianCalendar());
    }

    @Test
    public void umDiaDoRoteiroNoMapaETrocarDeDia() {
        Intent intent = new Intent(AppController.getmInstance(), MapaActivity.class);
        intent.putExtra(MapaActivity.EXTRA_MODO_ROTEIRO, true);
        intent.putExtra(MapaActivity.EXTRA_ROTEIRO, roteiroDeDoisDias());
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        esperarMapa();

        ViewGroup vista = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.map).getView();
        // Day one is shown first, with one marker per hour: three.
        assertEquals(3, marcadores(vista, Marker.class).size());

        ViewGroup dias = (ViewGroup) activity.findViewById(R.id.dias_linearLayout);
        // Index 2, not 1, is the second day's shortcut in dias_linearLayout; RoteiroVidaTest also
        // reads the two days' shortcuts at children 0 and 2.
        dias.getChildAt(2).performClick();
        // The second day has a single hour, so after switching only one marker remains.
        assertEquals(1, marcadores(vista, Marker.class).size());
        marcadores(vista, Marker.class).get(0).performClick();
        assertEquals("MAAT", ((TextView) vista.findViewById(R.id.top_text)).getText().toString());
    }

    @Test
    public void offlineCalculaOsCaminhosDeCarroEAPeDesdeAPosicao() {
        // Grants fine location up front so the offline activity is allowed to use the
        // LocationManager.
        shadowOf(AppController.getmInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(AppController.getmInstance(), MapaOfflineActivity.class);
        intent.putExtra(MapaOfflineActivity.EXTRA_MODO_ROTEIRO, true);
        intent.putExtra(MapaOfflineActivity.EXTRA_ROTEIRO, roteiroDeDoisDias());
        MapaOfflineActivity activity = Robolectric.buildActivity(MapaOfflineActivity.class, intent).setup().get();
        // Only runs tasks that are already due; the clock is not advanced, unlike esperarMapa.
        shadowOf(Looper.getMainLooper()).idle();

        // The offline map keeps its annotations as children of the holder's surface view, tagged
        // with SKAnnotation. It shows three, one per day-one hour.
        ViewGroup superficie = ((SKMapViewHolder) activity.findViewById(R.id.view_group_map)).getMapSurfaceView();
        ArrayList<View> anotacoes = marcadores(superficie, SKAnnotation.class);
        assertEquals(3, anotacoes.size());

        // sem posicao
        anotacoes.get(1).performClick();
        assertEquals(activity.getString(R.string.sem_localizacao), ((TextView) activity.findViewById(R.id.mapa_offline_msg_textView)).getText().toString());

        // na Baixa, ate a Taberna da Rua das Flores (a opcao escolhida da segunda hora)
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix is queued on the main looper, and idle() delivers it before the second
        // click.
        shadowOf(locationManager).simulateLocation(lisboa());
        shadowOf(Looper.getMainLooper()).idle();
        // Annotation 1 is the second hour's chosen option.
        anotacoes.get(1).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapa_offline_caminhos).getVisibility());
        assertEquals("Taberna da Rua das Flores", ((TextView) activity.findViewById(R.id.top_text)).getText().toString());
        // Car and walking distances are equal, and only the times differ. 1.47 km in 17 min
        // walking is about 5.2 km/h, and in 2 min by car about 44 km/h.
        assertEquals("1.47 km", ((TextView) activity.findViewById(R.id.carro_distancia_textView)).getText().toString());
        assertEquals("1.47 km", ((TextView) activity.findViewById(R.id.a_pe_distancia_textView)).getText().toString());
        assertEquals("2 min", ((TextView) activity.findViewById(R.id.carro_tempo_textView)).getText().toString());
        assertEquals("17 min", ((TextView) activity.findViewById(R.id.a_pe_tempo_textView)).getText().toString());

        // o balao abre o espaco
        activity.findViewById(R.id.btn_text).performClick();
        Intent espaco = shadowOf(activity).getNextStartedActivity();
        assertEquals("Taberna da Rua das Flores", ((Local) espaco.getSerializableExtra(EspacoActivity.EXTRA_LOCAL)).getNome());
    }
}
