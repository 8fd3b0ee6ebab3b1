package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Scanner;

import welmevan.com.lisboacool.adapter.ConversaAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.listeners.MensagensListener;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;

@RunWith(RobolectricTestRunner.class)
public class MensagensTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Each call switches the logged-in user for the rest of the test.
     */
    private void entrar(String email, String pass) {
        Backend.entrar(email, pass);
        assertTrue(AppController.getmInstance().isIsLogged());
    }


    /**
     * pronto is set on both success and error, so the wait always ends. On error the returned list
     * is empty.
     */
    private ArrayList<Mensagem> actualizarConversas() {
        final ArrayList<Mensagem> conversas = new ArrayList<>();
        final boolean[] pronto = {false};
        AppController.getmInstance().actualizarObterListaMensagens(new MensagensListener() {
            public void mensagensActualizadasSuccess(ArrayList<Mensagem> mensagens) { conversas.addAll(mensagens); pronto[0] = true; }
            public void mensagensActualizadasError(String error) { pronto[0] = true; }
        });
        Backend.esperar(() -> pronto[0]);
        return conversas;
    }

    /**
     * Robolectric records the activity the list started but does not launch it, so it is rebuilt
     * here from the recorded intent.
     */
    private MensagemActivity abrirConversa(MensagensActivity lista) {
        Intent aberto = shadowOf(lista).getNextStartedActivity();
        assertEquals(MensagemActivity.class.getName(), aberto.getComponent().getClassName());
        return Robolectric.buildActivity(MensagemActivity.class, aberto).setup().get();
    }

    private static void escreverEEnviar(MensagemActivity activity, String texto) {
        ((EditText) activity.findViewById(R.id.msg_nova_editText)).setText(texto);
        activity.findViewById(R.id.enviar_msg_textView).performClick();
    }

    @Test
    public void aListaMostraAsConversasEFiltraPorNome() {
        entrar("ana@lisboa.cool", "electrico28");
        Backend.enviar("Fazem pastéis sem glúten?", "107");
        Backend.enviar("Qual é o concerto de sábado?", "121");

        MensagensActivity activity = Robolectric.buildActivity(MensagensActivity.class).setup().get();
        final ListView lista = (ListView) activity.findViewById(R.id.mensagens_listView);
        // The adapter is set only once the conversations have loaded.
        Backend.esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());

        EditText procura = (EditText) activity.findViewById(R.id.mensagens_procura_editText);
        // A lower-case query matches a mixed-case name, so the filter ignores case.
        procura.setText("hot clube");
        // Filtering runs on the IME search action, not on each text change.
        procura.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("Hot Clube de Portugal", ((Mensagem) lista.getAdapter().getItem(0)).getParaNome());
    }

    @Test
    public void umaMensagemEnviadaFicaComOCidDoServidorEGuardada() {
        entrar("ana@lisboa.cool", "electrico28");
        Intent intent = new Intent(AppController.getmInstance(), MensagensActivity.class);
        // With EXTRA_LOCAL set, the list opens the conversation with that espaco by itself, so the
        // test waits for the started activity.
        intent.putExtra(MensagensActivity.EXTRA_LOCAL, EspacoActivityTest.espaco("119"));
        MensagensActivity lista = Robolectric.buildActivity(MensagensActivity.class, intent).setup().get();
        Backend.esperar(() -> shadowOf(lista).peekNextStartedActivity() != null);
        MensagemActivity conversa = abrirConversa(lista);

        // An empty text only shows the msg_vazia toast and adds nothing to the message list.
        escreverEEnviar(conversa, "");
        assertEquals(conversa.getString(R.string.msg_vazia), ShadowToast.getTextOfLatestToast());
        assertTrue(AppController.getmInstance().getListaMensagens().isEmpty());

        escreverEEnviar(conversa, "Têm a lata de sardinhas de 1950?");
        final ConversaAdapter adapter = (ConversaAdapter) ((ListView) conversa.findViewById(R.id.conversa_listView)).getAdapter();
        // The message shows at once with an empty cid, and the cid is filled in when the server
        // replies.
        assertEquals(1, adapter.getCount());
        Backend.esperar(() -> !adapter.getItem(0).getCid().isEmpty());

        assertTrue(AppController.getmInstance().getMessageDataSource().existeMensagem(adapter.getItem(0).getCid()));
        // After sending, the input field is cleared.
        assertEquals("", ((EditText) conversa.findViewById(R.id.msg_nova_editText)).getText().toString());
    }

    @Test
    public void aRespostaDoDonoChegaAoServidorEAoUtilizador() throws Exception {
        entrar("ana@lisboa.cool", "electrico28");
        Backend.enviar("Há mesas para amanhã?", "121");

        // o dono do Hot Clube responde
        entrar("hotclube@lisboa.cool", "jazz1948");
        final boolean[] pronto = {false};
        AppController.getmInstance().actualizarObterListaMensagensEspaco("121", new MensagensListener() {
            public void mensagensActualizadasSuccess(ArrayList<Mensagem> mensagens) { pronto[0] = true; }
            public void mensagensActualizadasError(String error) { }
        });
        Backend.esperar(() -> pronto[0]);
        Mensagem conversa = AppController.getmInstance().getListaMensagensEspaco("121").get(0);
        assertEquals("Ana Visitante", conversa.getParaNome());
        // The customer's message counts as unread until the conversation is opened, as the next
        // assertion shows.
        assertEquals(1, AppController.getmInstance().getMessageSpaceDataSource().getTotalMsgNaoLidas());

        Intent intent = new Intent(AppController.getmInstance(), MensagemActivity.class);
        intent.putExtra(MensagemActivity.EXTRA_NID, "121");
        intent.putExtra(MensagemActivity.EXTRA_NID_MENSAGEM, conversa.getNidMensagem());
        intent.putExtra(MensagemActivity.EXTRA_NOVO, false);
        intent.putExtra(MensagemActivity.EXTRA_MENSAGEM_ESPACOS, true);
        MensagemActivity activity = Robolectric.buildActivity(MensagemActivity.class, intent).setup().get();
        assertEquals(0, AppController.getmInstance().getMessageSpaceDataSource().getTotalMsgNaoLidas());
        escreverEEnviar(activity, "Temos, às 22h.");

        final JSONArray[] doEspaco = new JSONArray[1];
        // Each poll sends a new request and keeps the latest reply. The wait ends once the server
        // holds both messages.
        Backend.esperar(() -> {
            DatabaseHandler.getSpaceMessages("121", new JSONArrayListener() {
                public void onResponse(JSONArray response) { doEspaco[0] = response; }
                public void onErrorResponse(VolleyError error) { }
            });
            return doEspaco[0] != null && doEspaco[0].length() == 2;
        });
        assertEquals("Temos, às 22h.", doEspaco[0].getJSONObject(1).getString("message"));
        assertEquals("3", doEspaco[0].getJSONObject(1).getString("sender"));

        // a utilizadora recebe a resposta por ler
        entrar("ana@lisboa.cool", "electrico28");
        ArrayList<Mensagem> conversas = actualizarConversas();
        assertEquals(2, conversas.get(0).getListaMensagens().size());
        assertEquals(1, AppController.getmInstance().getMessageDataSource().getTotalMsgNaoLidas());
        // The owner's reply is not marked as the user's own and counts as unread.
        assertFalse(conversas.get(0).getListaMensagens().get(1).isEu());
    }

    @Test
    public void semSessaoAListaFicaVaziaEOAlarmeDeUmLocalApareceNoEcra() {
        MensagensActivity activity = Robolectric.buildActivity(MensagensActivity.class).setup().get();
        // Without a session the list is empty and the empty-state view is visible.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.sem_elementos_mensagens).getVisibility());

        LocalInfo info = new LocalInfo(EspacoActivityTest.espaco("104"), null, new GregorianCalendar(2027, 4, 10, 20, 30),
                true, 38.7095, -9.1418, "Jantar", new BigDecimal(120), 150, true, "", "");
        Intent alarme = new Intent("coolFriendFilter");
        alarme.putExtra("tipo", 1);
        alarme.putExtra("localInfo", info);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(alarme);
        // LocalBroadcastManager delivers through the main looper, so the idle is needed before the
        // dialog exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        android.app.AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(aviso);
        assertEquals("Belcanto", ((TextView) aviso.findViewById(R.id.alerta_prox_espaco_nome_textView)).getText().toString());
        // The dialog shows the LocalInfo hour as HH:mm.
        assertEquals("20:30", ((TextView) aviso.findViewById(R.id.alerta_prox_espaco_tempo_textView)).getText().toString());
    }

    @Test
    public void oChatDeUmEspacoPedeSessaoAQuemNaoEntrou() {
        Intent intent = new Intent(AppController.getmInstance(), EspacoActivity.class);
        intent.putExtra(EspacoActivity.EXTRA_LOCAL, EspacoActivityTest.espaco("121"));
        intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID, -1);
        intent.putExtra(EspacoActivity.EXTRA_MOSTRAR_CHAT, true);
        EspacoActivity activity = Robolectric.buildActivity(EspacoActivity.class, intent).setup().get();
        activity.findViewById(R.id.espaco_chat_imageView).performClick();
        // Without a session the chat button opens the login screen. After logging in, the same
        // button opens the conversation list for that Local.
        assertEquals(IniciarSessaoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        entrar("ana@lisboa.cool", "electrico28");
        activity.findViewById(R.id.espaco_chat_imageView).performClick();
        Intent aberto = shadowOf(activity).getNextStartedActivity();
        assertEquals(MensagensActivity.class.getName(), aberto.getComponent().getClassName());
        assertEquals("121", ((Local) aberto.getSerializableExtra(MensagensActivity.EXTRA_LOCAL)).getNid());
    }

    // o dono responde do seu telemovel: outra sessao no servidor
    private static String noServidor(String caminho, String corpo, String cookie) throws Exception {
        // This uses raw HTTP with its own cookie, apart from the app's request queue.
        HttpURLConnection ligacao = (HttpURLConnection) new URL(DatabaseHandler.jsonCaminho + "lcrest/" + caminho).openConnection();
        ligacao.setRequestMethod("POST");
        ligacao.setDoOutput(true);
        ligacao.setRequestProperty("Content-Type", "application/json");
        ligacao.setRequestProperty("Cookie", cookie);
        ligacao.getOutputStream().write(corpo.getBytes(StandardCharsets.UTF_8));
        // "\\A" matches only the start of input, so next() returns the whole body. It throws if
        // the body is empty.
        return new Scanner(ligacao.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void umaMensagemPushActualizaOContadorDoEcraPrincipal() throws Exception {
        entrar("ana@lisboa.cool", "electrico28");
        Backend.enviar("Há mesas para amanhã?", "121");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView contador = (TextView) activity.findViewById(R.id.msg_main_numero_mensagens_textView);
        // Background work is let to finish, so GONE reflects the loaded state and not the initial
        // one.
        Backend.assentar();
        assertEquals(android.view.View.GONE, contador.getVisibility());

        JSONObject sessao = new JSONObject(noServidor("user/logintoboggan", "{\"name\":\"hotclube@lisboa.cool\",\"pass\":\"jazz1948\"}", ""));
        // The session cookie is built as session_name=sessid from the login reply.
        String cookie = sessao.getString("session_name") + "=" + sessao.getString("sessid");
        // The espaco's first conversation is the one the customer just opened.
        String conversa = new JSONArray(noServidor("custom/messages-getall-space", "{\"nid\":\"121\"}", cookie)).getJSONObject(0).getString("message_nid");
        noServidor("custom/messages-create-dono", new JSONObject().put("message_nid", conversa).put("nid", "121")
                .put("message", "Temos, às 22h.").put("uid_dono", sessao.getJSONObject("user").getString("uid")).toString(), cookie);

        // This imitates a push by broadcasting the receive action with a title. The counter and
        // the toast follow from it.
        AppController.getmInstance().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Hot Clube de Portugal"));
        Backend.esperar(() -> contador.getVisibility() == android.view.View.VISIBLE);
        assertEquals("1", contador.getText().toString());
        assertEquals("Hot Clube de Portugal", ShadowToast.getTextOfLatestToast());
    }
}
