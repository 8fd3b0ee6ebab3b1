/*
 * Builds the information activities and checks what they display. The useful-information list must
 * show each category and each name followed by its number, and tapping an entry dials. The about
 * screen hides its criteria unless asked to show them. A beta email is registered once and
 * reported as existing the second time. The rating dialog appears on the fifth space opened and
 * stays away after "no".
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import lcrest.ServidorLcrest;
import welmevan.com.lisboacool.application.AppController;

@RunWith(RobolectricTestRunner.class)
public class InformacoesTest {

    /**
     * Gathers the text of every TextView depth-first, hidden ones included, unlike vistas in
     * CriarRoteiroTest. The order of the list is the order in which the texts appear.
     */
    private static ArrayList<String> textos(View vista) {
        ArrayList<String> textos = new ArrayList<>();
        if (vista instanceof TextView) {
            textos.add(((TextView) vista).getText().toString());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return textos;
    }

    @Test
    public void asInformacoesUteisMostramCadaCategoriaComOsSeusNumeros() {
        InformacoesUteisActivity activity = Robolectric.buildActivity(InformacoesUteisActivity.class).setup().get();
        ViewGroup lista = (ViewGroup) activity.findViewById(R.id.informacoes_linearLayout);
        ArrayList<String> textos = textos(lista);

        String[] categorias = activity.getResources().getStringArray(R.array.categorias_info);
        for (int i = 0; i < categorias.length; i++) {
            assertTrue(textos.contains(categorias[i]));
            // The arrays for category i are looked up by name with the suffix i + 1, so category 0
            // uses nomes_cat_1 and numeros_cat_1.
            String[] nomes = activity.getResources().getStringArray(activity.getResources().getIdentifier("nomes_cat_" + (i + 1), "array", activity.getPackageName()));
            String[] numeros = activity.getResources().getStringArray(activity.getResources().getIdentifier("numeros_cat_" + (i + 1), "array", activity.getPackageName()));
            for (int k = 0; k < nomes.length; k++) {
                // Each number must be the text that comes right after its name in traversal order.
                assertEquals(numeros[k], textos.get(textos.indexOf(nomes[k]) + 1));
            }
        }
        assertEquals(3 + 8, lista.getChildCount());

        // o 112 marca-se
        lista.getChildAt(1).performClick();
        Intent marcar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, marcar.getAction());
        assertEquals("tel:112", marcar.getData().toString());
    }

    @Test
    public void sobreMostraOTextoEOsCriteriosAbremAoTocar() {
        SobreLisboaCoolActivity sobre = Robolectric.buildActivity(SobreLisboaCoolActivity.class).setup().get();
        assertTrue(((TextView) sobre.findViewById(R.id.textView9)).getText().toString().startsWith("Lisboa Cool é um guia"));
        // Opened without the extra, the criteria layout stays hidden.
        assertEquals(View.GONE, sobre.findViewById(R.id.layout_criterios).getVisibility());

        Intent intent = new Intent(AppController.getmInstance(), SobreLisboaCoolActivity.class);
        intent.putExtra(SobreLisboaCoolActivity.EXTRA_IS_CRITEIROS, true);
        SobreLisboaCoolActivity criterios = Robolectric.buildActivity(SobreLisboaCoolActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup espacos = (ViewGroup) criterios.findViewById(R.id.layout_criterios1);
        ViewGroup roteiros = (ViewGroup) criterios.findViewById(R.id.layout_criterios2);
        assertEquals(14, espacos.getChildCount() + roteiros.getChildCount());

        View item = roteiros.getChildAt(0);
        TextView resposta = (TextView) item.findViewById(R.id.resposta_texto);
        assertEquals(criterios.getString(R.string.criterio_3_r), resposta.getText().toString());
        assertEquals(View.GONE, resposta.getVisibility());
        item.findViewById(R.id.pergunta_layout).performClick();
        // The answer is only checked after one second of looper time, so any work the tap posted
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, resposta.getVisibility());
    }

    @Test
    public void oEmailDaBetaChegaAoServidorUmaSoVez() {
        // Starts the server directly instead of through a rule, and the finally block stops it
        // even when an assertion fails.
        ServidorLcrest servidor = Backend.iniciar();
        try {
            // sem os servicos do Google Play no aparelho
            shadowOf(AppController.getmInstance()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            SlideBetaActivity activity = Robolectric.buildActivity(SlideBetaActivity.class).setup().get();
            EditText email = (EditText) activity.findViewById(R.id.email_beta_editText);
            // The same address is sent twice: the first time it must yield type 1 (registered),
            // the second time type 2 (already exists).
            for (String tipo : new String[]{"1", "2"}) {
                email.setText("beta@lisboa.cool");
                activity.findViewById(R.id.email_beta_enviar_button).performClick();
                Backend.esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
                // getNextStartedActivity removes the intent it returns, so the second round's wait
                // needs a newly started activity.
                Intent mensagem = shadowOf(activity).getNextStartedActivity();
                assertEquals(Integer.parseInt(tipo), mensagem.getIntExtra(MensagemBetaActivity.EXTRA_MESSAGE_BETA_TIPO, -1));
                MensagemBetaActivity beta = Robolectric.buildActivity(MensagemBetaActivity.class, mensagem).setup().get();
                assertEquals(beta.getString(tipo.equals("1") ? R.string.email_beta_registado1 : R.string.email_beta_ja_existe1),
                        ((TextView) beta.findViewById(R.id.mensagem1_beta_textView)).getText().toString());
            }
        } finally {
            servidor.parar();
        }
    }

    @Test
    public void aAvaliacaoApareceAoQuintoEspacoENaoVoltaDepoisDoNao() {
        Intent intent = new Intent(AppController.getmInstance(), EspacoActivity.class);
        intent.putExtra(EspacoActivity.EXTRA_LOCAL, PlanDataSourceTest.local("301", "Zé dos Cornos"));
        // The first four openings of the same space must show no dialog.
        for (int i = 1; i <= 4; i++) {
            Robolectric.buildActivity(EspacoActivity.class, intent).setup();
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        }
        Robolectric.buildActivity(EspacoActivity.class, intent).setup();
        Dialog avaliar = ShadowDialog.getLatestDialog();
        assertNotNull(avaliar);
        assertTrue(avaliar.isShowing());

        avaliar.findViewById(R.id.rate_no_button).performClick();
        assertFalse(avaliar.isShowing());
        Robolectric.buildActivity(EspacoActivity.class, intent).setup();
        // ShadowDialog keeps its list across the builds in this test, so a size of 1 means the
        // sixth opening showed nothing new.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
