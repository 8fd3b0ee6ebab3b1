/*
 * Registers the test itself on the app's Otto bus, adds and then removes a favourite through
 * AppController, and checks the stored count, the space's favourite flag and the two events
 * posted.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.events.FavoritoEvent;
import welmevan.com.lisboacool.model.Local;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    /**
     * Filled by favorito as the bus delivers events, in posting order.
     */
    private final ArrayList<FavoritoEvent> eventos = new ArrayList<>();

    @Subscribe
    public void favorito(FavoritoEvent evento) {
        eventos.add(evento);
    }

    @Test
    public void umFavoritoEContadoAteSerRetirado() {
        AppController app = AppController.getmInstance();
        app.addToBus(this);
        Local local = PlanDataSourceTest.local("201", "Miradouro da Graça");

        // adicionarRemoverFavoritos returns true both when adding and when removing.
        assertTrue(app.adicionarRemoverFavoritos(local, true));
        assertEquals(1, app.getSpaceDataSource().getTotalFavoritos());
        assertTrue(app.getSpaceDataSource().getSpaceNid("201").isFavorito());

        // o mesmo espaco noutra lista (sem id local) retira-se dos favoritos
        assertTrue(app.adicionarRemoverFavoritos(PlanDataSourceTest.local("201", "Miradouro da Graça"), false));
        assertEquals(0, app.getSpaceDataSource().getTotalFavoritos());
        assertEquals(2, eventos.size());
        assertTrue(eventos.get(0).isFavorito());
        assertEquals("201", eventos.get(1).getLocalNid());
    }
}
