/*
 * Robolectric tests of signing in, creating an account, editing the profile, token sign-in and
 * signing out, each against the server that the Backend rule starts and points the app at. The
 * sign-in and profile screens are driven through their fields and buttons. Backend.esperar then
 * runs the main looper until the activity finishes or a toast appears, since results come back
 * through Volley on that looper. Results are read from AppController, its current user and
 * MyPreferences, and one check scans the captured log. Later steps rely on earlier ones having
 * finished; the sign-out test reuses one MainActivity across several pause, stop, restart and
 * resume cycles.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.Country;
import welmevan.com.lisboacool.model.EspacoDono;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.utils.MyPreferences;

@RunWith(RobolectricTestRunner.class)
public class ContaTest {

    @Rule
    public final Backend backend = new Backend();

    private static void escrever(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /**
     * Starts the sign-in screen, fills both fields and clicks enter without awaiting the answer,
     * so callers wait on isFinishing or a toast.
     */
    private static IniciarSessaoActivity entrar(String email, String pass) {
        IniciarSessaoActivity activity = Robolectric.buildActivity(IniciarSessaoActivity.class).setup().get();
        escrever(activity, R.id.login_email_editText, email);
        escrever(activity, R.id.login_pass_editText, pass);
        activity.findViewById(R.id.login_entrar_button).performClick();
        return activity;
    }

    // o id de sessao nao fica no registo do aparelho
    private static void semSessaoNoRegisto() {
        // ShadowLog holds what the app logged through android.util.Log. Any message containing the
        // current session id fails the test, with that message as the failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(AppController.getUser_2().getSessionId()));
        }
    }

    @Test
    public void entrarGuardaOUtilizadorEUmaPalavraPasseErradaFicaNoEcra() {
        // A wrong password must leave the screen open, show the login error toast and keep no user
        // signed in.
        final IniciarSessaoActivity errada = entrar("ana@lisboa.cool", "errada");
        Backend.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(errada.getString(R.string.login_errado), ShadowToast.getTextOfLatestToast());
        assertFalse(errada.isFinishing());
        assertFalse(AppController.getmInstance().isIsLogged());

        final IniciarSessaoActivity activity = entrar("ana@lisboa.cool", "electrico28");
        // The screen closing is the sign that sign-in succeeded.
        Backend.esperar(activity::isFinishing);
        assertTrue(AppController.getmInstance().isIsLogged());
        // The stored user fields come from the server's answer for this account.
        assertEquals("4", MyPreferences.getString("USER_UID"));
        assertEquals("Ana Visitante", MyPreferences.getString("NOME_USER"));
        assertEquals("BR", MyPreferences.getString("USER_COUNTRY_CODE"));
        assertTrue(MyPreferences.getBoolean("USER_LOGGED"));
        // The password preference is expected to be empty, not to hold the typed value.
        assertEquals("", MyPreferences.getString("USER_PASS"));
        semSessaoNoRegisto();
    }

    @Test
    public void criarContaComPaisEEntrarComEla() {
        Intent intent = new Intent(AppController.getmInstance(), IniciarSessaoActivity.class);
        intent.putExtra(IniciarSessaoActivity.EXTRA_CRIAR_CONTA, true);
        final IniciarSessaoActivity activity = Robolectric.buildActivity(IniciarSessaoActivity.class, intent).setup().get();
        final Spinner paises = (Spinner) activity.findViewById(R.id.conta_pais_spinner);
        // The country list is filled asynchronously, so the test waits for its adapter before
        // choosing from it.
        Backend.esperar(() -> paises.getAdapter() != null);

        escrever(activity, R.id.conta_nome_editText, "João Turista");
        escrever(activity, R.id.conta_pass_editText, "fado123");
        activity.findViewById(R.id.conta_criar_button).performClick();
        // The toast is checked without waiting, so the refusal must happen synchronously on the
        // click.
        assertEquals(activity.getString(R.string.campos_obrigatorios), ShadowToast.getTextOfLatestToast());
        assertFalse(AppController.getmInstance().isIsLogged());

        escrever(activity, R.id.conta_email_editText, "joao@turista.fr");
        // Every country is scanned and the one with code FR is selected; if none matched, the
        // spinner's default would stay.
        for (int i = 0; i < paises.getCount(); i++) {
            if (((Country) paises.getItemAtPosition(i)).getCountryCode().equals("FR")) {
                paises.setSelection(i);
            }
        }
        activity.findViewById(R.id.conta_criar_button).performClick();
        Backend.esperar(activity::isFinishing);
        assertTrue(AppController.getmInstance().isIsLogged());
        assertEquals("João Turista", AppController.getUser_2().getNome());
        // The chosen code comes back as the country's name.
        assertEquals("França", AppController.getUser_2().getCountryName());
    }

    @Test
    public void editarOPerfilChegaAoServidorETerminarSessao() throws Exception {
        final IniciarSessaoActivity login = entrar("ramiro@lisboa.cool", "marisco2027");
        Backend.esperar(login::isFinishing);

        final PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        final Spinner paises = (Spinner) perfil.findViewById(R.id.perfil_pais_spinner);
        Backend.esperar(() -> paises.getAdapter() != null);
        // The owner's stored country is preselected when the profile opens.
        assertEquals("PT", ((Country) paises.getSelectedItem()).getCountryCode());

        // um avatar escolhido na galeria
        Uri imagem = Uri.parse("content://media/external/images/media/7");
        // An 8×8 PNG is registered under a content Uri, so the gallery result can be read without
        // a real gallery.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(perfil.getContentResolver()).registerInputStream(imagem, new ByteArrayInputStream(png.toByteArray()));
        perfil.findViewById(R.id.perfil_avatar_imageView).performClick();
        // The click starts a picker activity. Feeding its own intent back with RESULT_OK and the
        // Uri plays the user choosing that image.
        shadowOf(perfil).receiveResult(shadowOf(perfil).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(imagem));

        escrever(perfil, R.id.perfil_nome_editText, "Pedro Ramiro Jr.");
        escrever(perfil, R.id.perfil_pass_nova_editText, "gamba2028");
        perfil.findViewById(R.id.perfil_guardar_button).performClick();
        // A new password without the current one is refused with the required-fields toast.
        assertEquals(perfil.getString(R.string.campos_obrigatorios), ShadowToast.getTextOfLatestToast());
        escrever(perfil, R.id.perfil_pass_actual_editText, "marisco2027");
        perfil.findViewById(R.id.perfil_guardar_button).performClick();
        // The wait is for the updated toast specifically, since the earlier toast stays the latest
        // one until then.
        Backend.esperar(() -> perfil.getString(R.string.perfil_actualizado).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pedro Ramiro Jr.", MyPreferences.getString("NOME_USER"));
        String avatar = AppController.getUser_2().getAvatar();
        // The avatar URL must be served by the running server with HTTP 200, proving the upload
        // reached it.
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());

        perfil.findViewById(R.id.perfil_terminar_sessao_button).performClick();
        Backend.esperar(perfil::isFinishing);
        assertFalse(AppController.getmInstance().isIsLogged());
        // After sign-out the current user object remains, but its uid is null.
        assertNull(AppController.getUser_2().getUid());

        // no servidor ficou o nome e a palavra-passe nova
        final IniciarSessaoActivity outra = entrar("ramiro@lisboa.cool", "gamba2028");
        // Signing in with the new password proves the server stored it; the avatar URL must also
        // survive the round trip.
        Backend.esperar(outra::isFinishing);
        assertEquals("Pedro Ramiro Jr.", AppController.getUser_2().getNome());
        assertEquals(avatar, AppController.getUser_2().getAvatar());
    }

    @Test
    public void oTokenDoFacebookEntraComoUtilizadorFacebook() {
        // sem os servicos do Google Play no aparelho
        shadowOf(AppController.getmInstance()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        IniciarSessaoActivity activity = Robolectric.buildActivity(IniciarSessaoActivity.class).setup().get();
        activity.findViewById(R.id.login_facebook_button).performClick();
        // The button is only checked to launch the SDK's login activity; the sign-in itself is
        // driven directly below.
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final boolean[] pronto = {false};
        // The token goes straight to DatabaseHandler.fboauth_login, skipping the SDK's screens.
        DatabaseHandler.fboauth_login("token-de-teste", new JSONObjectListener() {
            public void onResponse(JSONObject response) { pronto[0] = true; }
            public void onErrorResponse(VolleyError error) { }
        });
        Backend.esperar(() -> pronto[0]);
        assertTrue(AppController.getmInstance().isIsLogged());
        assertTrue(AppController.getUser_2().isFacebook());
        semSessaoNoRegisto();
        String uid = AppController.getUser_2().getUid();

        pronto[0] = false;
        DatabaseHandler.fboauth_login("token-de-teste", new JSONObjectListener() {
            public void onResponse(JSONObject response) { pronto[0] = true; }
            public void onErrorResponse(VolleyError error) { }
        });
        Backend.esperar(() -> pronto[0]);
        // A second sign-in with the same token must map to the same uid, not create another user.
        assertEquals(uid, AppController.getUser_2().getUid());
    }

    @Test
    public void oDonoTerminaASessaoNoPainelEOutroUtilizadorEntraSemOPainel() {
        // One user's message to place 101 gives the owner exactly one conversation to answer.
        Backend.entrar("ana@lisboa.cool", "electrico28");
        Backend.enviar("Fazem marisco ao almoço?", "101");
        Backend.entrar("ramiro@lisboa.cool", "marisco2027");
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controlador.get();
        ListView conversas = mensagensDoPainel(activity);
        final boolean[] respondida = {false};
        // The owner answers the first conversation through DatabaseHandler, leaving a reply the
        // other user has not read.
        DatabaseHandler.enviarMsgNovaEspaco("Fazemos, até às 15h.", ((Mensagem) conversas.getAdapter().getItem(0)).getNidMensagem(), "101", new JSONObjectListener() {
            public void onResponse(JSONObject response) { respondida[0] = true; }
            public void onErrorResponse(VolleyError error) { }
        });
        Backend.esperar(() -> respondida[0]);

        // termina a sessao no perfil e volta ao ecra principal
        controlador.pause().stop();
        final PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        perfil.findViewById(R.id.perfil_terminar_sessao_button).performClick();
        Backend.esperar(perfil::isFinishing);
        controlador.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After sign-out the main screen must fall back to the route form.
        assertTrue(CriarRoteiroTest.actual(activity) instanceof CriarRoteiroFragment);

        // a utilizadora com a resposta por ler entra
        controlador.pause().stop();
        final IniciarSessaoActivity login = entrar("ana@lisboa.cool", "electrico28");
        Backend.esperar(login::isFinishing);
        controlador.restart().resume();
        // About a second lets any requests made on resume answer before the shown screen is
        // checked.
        Backend.assentar();
        // A user who is not an owner must land on the route form, not on the panel.
        assertTrue(CriarRoteiroTest.actual(activity) instanceof CriarRoteiroFragment);

        // o dono volta, deixa o painel pelo "+" do menu (o painel fica escondido) e termina a sessao
        controlador.pause().stop();
        Backend.esperar(entrar("ramiro@lisboa.cool", "marisco2027")::isFinishing);
        controlador.restart().resume();
        mensagensDoPainel(activity);
        // This path leaves the panel fragment in a different state from the first sign-out; the
        // final check makes sure the next user still does not see it.
        activity.findViewById(R.id.novo_roteiro_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controlador.pause().stop();
        final PerfilActivity outroPerfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        outroPerfil.findViewById(R.id.perfil_terminar_sessao_button).performClick();
        Backend.esperar(outroPerfil::isFinishing);
        controlador.restart().resume();
        // The activity is stopped again before the next sign-in, as the sign-in screen would cover
        // it.
        controlador.pause().stop();
        Backend.esperar(entrar("ana@lisboa.cool", "electrico28")::isFinishing);
        controlador.restart().resume();
        Backend.assentar();
        assertTrue(CriarRoteiroTest.actual(activity) instanceof CriarRoteiroFragment);
    }

    // abre, pelo menu, o painel do espaco 101 no separador das mensagens, com a conversa da Ana
    private static ListView mensagensDoPainel(MainActivity activity) {
        // Waits for the owner's two places, then opens the one with nid 101, whichever row it is
        // in.
        final ListView espacos = (ListView) activity.findViewById(R.id.lista_espacos_dono_listView);
        Backend.esperar(() -> espacos.getAdapter() != null && espacos.getAdapter().getCount() == 2);
        shadowOf(espacos).performItemClick(((EspacoDono) espacos.getAdapter().getItem(0)).getLocal().getNid().equals("101") ? 0 : 1);
        shadowOf(Looper.getMainLooper()).idle();
        MainEspacoFragment painel = (MainEspacoFragment) CriarRoteiroTest.actual(activity);
        ((RadioGroup) painel.getView().findViewById(R.id.espaco_tabs_radiogroup)).check(R.id.espaco_tab_mensagens);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView conversas = (ListView) painel.getView().findViewById(R.id.mensagens_espaco_listView);
        // Exactly one conversation is expected, so callers must have sent only one message to
        // place 101 in the test.
        Backend.esperar(() -> conversas.getAdapter() != null && conversas.getAdapter().getCount() == 1);
        return conversas;
    }
}
