/*
 * Opens EspacoActivity and FavoritosActivity with spaces fetched from the Backend rule's server
 * through DatabaseHandler.getSpaceInfo. It checks the fields shown, favourite toggling, and the
 * favourites list and its reload on resume. AppController's space data source is the shared state
 * between steps.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.MoradaInfo;

@RunWith(RobolectricTestRunner.class)
public class EspacoActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void iniciar() {
        // a gaveta carrega os roteiros agendados ao arrancar
        AppController.getmInstance().getRoteirosAgendados();
    }

    /**
     * Only the success branch fills the slot, so the parse runs on whatever response arrived for
     * the given nid.
     */
    static Local espaco(String nid) {
        final JSONObject[] resposta = new JSONObject[1];
        DatabaseHandler.getSpaceInfo(nid, new JSONObjectListener() {
            public void onResponse(JSONObject response) { resposta[0] = response; }
            public void onErrorResponse(VolleyError error) { }
        });
        Backend.esperar(() -> resposta[0] != null);
        return ParserHandler.parseEspaco(resposta[0]);
    }

    /**
     * Assumes the id belongs to a TextView, otherwise the cast throws.
     */
    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mostraOEspacoEGuardaORetiraDosFavoritos() {
        Intent intent = new Intent(AppController.getmInstance(), EspacoActivity.class);
        intent.putExtra(EspacoActivity.EXTRA_LOCAL, espaco("108"));
        intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID, -1);
        EspacoActivity activity = Robolectric.buildActivity(EspacoActivity.class, intent).setup().get();

        assertEquals("Fábrica Coffee Roasters", texto(activity, R.id.espaco_nome_textView));
        // The space's two addresses are shown joined by a newline.
        assertEquals("Rua das Portas de Santo Antão 136\nRua da Prata 80", texto(activity, R.id.espaco_morada_textView));
        assertEquals(View.GONE, activity.findViewById(R.id.espaco_email_linearLayout).getVisibility());

        // Each click toggles the favourite: the first brings the stored count to 1 and selects the
        // icon, the second brings it back to 0.
        View favorito = activity.findViewById(R.id.espaco_favorito_imageView);
        favorito.performClick();
        assertEquals(1, AppController.getmInstance().getSpaceDataSource().getTotalFavoritos());
        assertTrue(favorito.isSelected());
        favorito.performClick();
        assertEquals(0, AppController.getmInstance().getSpaceDataSource().getTotalFavoritos());
        assertFalse(favorito.isSelected());
    }

    @Test
    public void umaMoradaSemTextoFicaDeFora() {
        Local local = PlanDataSourceTest.local("101", "Cervejaria Ramiro");
        // A blank address is put first, yet the lookup by street text still returns the entry
        // whose text matches.
        local.getMoradas().add(0, new MoradaInfo(null, "", "", 38.72, -9.13));
        assertEquals("Rua Augusta 101", local.getMoradaInfo("Rua Augusta 101").getMorada());
    }

    @Test
    public void osFavoritosListamEAbremOEspaco() {
        AppController.getmInstance().adicionarRemoverFavoritos(espaco("115"), true);
        AppController.getmInstance().adicionarRemoverFavoritos(espaco("101"), true);
        // Two favourites are stored before the activity starts, so the list is filled on its first
        // load.
        ActivityController<FavoritosActivity> controlador = Robolectric.buildActivity(FavoritosActivity.class).setup();
        FavoritosActivity activity = controlador.get();

        ListView lista = (ListView) activity.findViewById(R.id.favoritos_listView);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.sem_elementos_favoritos).getVisibility());

        // por ordem de nome: Cervejaria Ramiro, Miradouro da Senhora do Monte
        shadowOf(lista).performItemClick(1);
        // Clicking a row starts EspacoActivity with the row's Local as a serializable extra.
        Intent aberto = shadowOf(activity).getNextStartedActivity();
        assertEquals(EspacoActivity.class.getName(), aberto.getComponent().getClassName());
        Local local = (Local) aberto.getSerializableExtra(EspacoActivity.EXTRA_LOCAL);
        assertEquals("Miradouro da Senhora do Monte", local.getNome());
        assertEquals("Largo Monte", local.getMorada());

        // o espaco deixa de ser favorito e, no regresso, a lista fica vazia
        AppController.getmInstance().adicionarRemoverFavoritos(local, false);
        AppController.getmInstance().adicionarRemoverFavoritos(espaco("101"), false);
        // Pausing and resuming makes the list reload. The same adapter then reports 0 items, and
        // the empty-state view becomes visible.
        controlador.pause().resume();
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sem_elementos_favoritos).getVisibility());
    }
}
