/*
 * Robolectric checks that the application object starts with its fonts, map resource path, map
 * view flag and three info entries set, and with no user signed in. It also checks that the
 * capitalising text view upper-cases the first letter and treats null as empty.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.skobbler.ngx.map.SKMapSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.LatoCapitalizedTextView;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void aAplicacaoArrancaInteira() {
        AppController app = AppController.getmInstance();
        assertNotNull(app);
        assertNotNull(app.latoLight);
        assertNotNull(app.latoSemibold);
        assertTrue(AppController.mapResDirPath.endsWith("/SKMaps/"));
        assertFalse(SKMapSurfaceView.preserveGLContext);
        assertEquals(3, app.getInfoUtil().size());
        assertFalse(app.isIsLogged());
    }

    @Test
    public void umTextoCapitalizadoApagaSeComNull() {
        LatoCapitalizedTextView texto = new LatoCapitalizedTextView(AppController.getmInstance());
        texto.setText("alfama");
        assertEquals("Alfama", texto.getText().toString());
        // Passing null must not throw; the view shows an empty string.
        texto.setText(null);
        assertEquals("", texto.getText().toString());
    }
}
