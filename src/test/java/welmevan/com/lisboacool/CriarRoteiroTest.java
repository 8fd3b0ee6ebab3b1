/*
 * Drives trip-plan creation in MainActivity under Robolectric and checks which fragment the
 * activity then shows. criar taps a trip type, fills arrival and departure through escolherData,
 * and presses create. escolherData opens each field's dialog and finds its pickers with vistas.
 * actual reads whichever fragment is tagged "fragmentActualR", so every step is judged by that
 * fragment's class. The main looper is idled after each click so posted work, such as showing a
 * dialog or swapping a fragment, has run before the next check.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.adapter.RecyclerItemCriarRoteiroViewHolder;
import welmevan.com.lisboacool.adapter.RecyclerItemEditarViewHolder;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.NovaPosicaoAux;
import welmevan.com.lisboacool.model.Roteiro;

@RunWith(RobolectricTestRunner.class)
public class CriarRoteiroTest {

    /**
     * As a JUnit rule, Backend runs around every test method here, so each test starts with it in
     * place.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Walks the tree depth-first, parent before children, and adds every matching view that
     * isShown() reports visible. It returns the same list it was given, so callers can chain
     * get(0), which throws if nothing matched.
     */
    static <T extends View> ArrayList<T> vistas(View vista, Class<T> tipo, ArrayList<T> encontradas) {
        if (tipo.isInstance(vista) && vista.isShown()) {
            encontradas.add(tipo.cast(vista));
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                vistas(((ViewGroup) vista).getChildAt(i), tipo, encontradas);
            }
        }
        return encontradas;
    }

    // escolhe a data e a hora no dialogo que o campo abre
    static void escolherData(MainActivity activity, int campo, GregorianCalendar data) {
        // The click only posts the dialog, so the looper must be idled before getLatestDialog can
        // see it.
        activity.findViewById(campo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        View vista = dialogo.getWindow().getDecorView();
        // GregorianCalendar and DatePicker both count months from zero, so the calendar fields
        // pass through unchanged. The minute is always forced to 0, whatever the calendar holds.
        vistas(vista, DatePicker.class, new ArrayList<DatePicker>()).get(0)
                .updateDate(data.get(GregorianCalendar.YEAR), data.get(GregorianCalendar.MONTH), data.get(GregorianCalendar.DAY_OF_MONTH));
        TimePicker hora = vistas(vista, TimePicker.class, new ArrayList<TimePicker>()).get(0);
        hora.setHour(data.get(GregorianCalendar.HOUR_OF_DAY));
        hora.setMinute(0);
        // The dates are only committed by the positive button, and idling afterwards lets the
        // field update before the next dialog opens.
        dialogo.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment carries the tag, and instanceof on null is false, so
     * assertions fail instead of throwing.
     */
    static Fragment actual(MainActivity activity) {
        return activity.getFragmentManager().findFragmentByTag("fragmentActualR");
    }

    /**
     * The type is chosen first, then arrival before departure, matching what a user would do
     * before pressing create.
     */
    static void criar(MainActivity activity, int tipo, GregorianCalendar chegada, GregorianCalendar partida) {
        activity.findViewById(tipo).performClick();
        escolherData(activity, R.id.criar_roteiro_chegada_linearLayout, chegada);
        escolherData(activity, R.id.criar_roteiro_partida_linearLayout, partida);
        activity.findViewById(R.id.criar_roteiro_criar_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void criarUmRoteiroDeTresDiasEscolherGuardarEVoltarAVe_lo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Arrival is 30 days ahead at 9h, and departure is two days later at 20h. That covers
        // three calendar days, so three DiaRoteiro entries are expected.
        GregorianCalendar chegada = new GregorianCalendar();
        chegada.add(GregorianCalendar.DAY_OF_MONTH, 30);
        chegada.set(GregorianCalendar.HOUR_OF_DAY, 9);
        GregorianCalendar partida = (GregorianCalendar) chegada.clone();
        partida.add(GregorianCalendar.DAY_OF_MONTH, 2);
        partida.set(GregorianCalendar.HOUR_OF_DAY, 20);

        criar(activity, R.id.criar_roteiro_historico_imageView, chegada, partida);
        assertTrue(actual(activity) instanceof CriarRoteiroEsperaFragment);
        // Advancing the clock 5 seconds runs any task scheduled within that window before the test
        // waits for RoteiroFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Backend.esperar(() -> actual(activity) instanceof RoteiroFragment);

        // uma opcao por hora: a segunda na primeira hora
        shadowOf(Looper.getMainLooper()).idle();
        // The hours' ViewPagers are found in tree order, and the test takes the first one to be
        // the first hour of the first day.
        ArrayList<ViewPager> horas = vistas(actual(activity).getView(), ViewPager.class, new ArrayList<ViewPager>());
        assertFalse(horas.isEmpty());
        horas.get(0).setCurrentItem(1);
        Roteiro proposto = ((RoteiroFragment) actual(activity)).getEditedPossivelRoteiro();
        assertEquals(3, proposto.getDias().size());
        // The expected name is read from option 1 of the first hour, the page just selected, so it
        // must match what is saved.
        String escolhido = proposto.getDias().get(0).getHoras().get(0).getLocaisPossiveis().get(1).getLocal().getNome();

        activity.findViewById(R.id.roteiro_guardar_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actual(activity) instanceof RoteiroFinalFragment);

        Roteiro guardado = ((RoteiroFinalFragment) actual(activity)).getRoteiro();
        assertEquals(escolhido, guardado.getDias().get(0).getHoras().get(0).getLocalEscolhido().getLocal().getNome());
        // Saving leaves exactly one scheduled plan in AppController.
        assertEquals(1, AppController.getmInstance().getRoteirosAgendados().size());

        // activado, e o roteiro actual depois de reabrir a app
        activity.findViewById(R.id.activar_roteiro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actual(activity) instanceof ResumoRoteiroFragment);
        // A fresh MainActivity must open on the activated plan with the same id, so activation
        // outlives the first activity instance.
        MainActivity outra = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actual(outra) instanceof ResumoRoteiroFragment);
        assertEquals(guardado.getId(), ((ResumoRoteiroFragment) actual(outra)).getRoteiro().getId());
    }

    @Test
    public void rodarOEcraDuranteAEsperaNaoFazCairAApp() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        GregorianCalendar chegada = new GregorianCalendar();
        chegada.add(GregorianCalendar.DAY_OF_MONTH, 30);
        GregorianCalendar partida = (GregorianCalendar) chegada.clone();
        partida.add(GregorianCalendar.DAY_OF_MONTH, 1);
        criar(controlador.get(), R.id.criar_roteiro_historico_imageView, chegada, partida);
        assertTrue(actual(controlador.get()) instanceof CriarRoteiroEsperaFragment);

        // recreate returns a new activity, and that instance's fragment manager is the one that
        // must reach RoteiroFragment. The variable is final so the lambda can use it.
        final MainActivity activity = controlador.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Backend.esperar(() -> actual(activity) instanceof RoteiroFragment);
    }

    @Test
    public void umaLinhaReaproveitadaSoAvisaAHoraQueMostra() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both hours share this time and differ only in id and options, so the only thing that can
        // tell the callbacks apart is which hour the row is bound to.
        GregorianCalendar quando = new GregorianCalendar(2027, 4, 10, 13, 0);
        Hora a = PlanDataSourceTest.hora("0", quando, 0, PlanDataSourceTest.local("101", "Cervejaria Ramiro"), PlanDataSourceTest.local("102", "Time Out Market"));
        Hora b = PlanDataSourceTest.hora("1", quando, 0, PlanDataSourceTest.local("103", "Belcanto"), PlanDataSourceTest.local("104", "Alfama"));
        final ArrayList<String> avisos = new ArrayList<>();

        // a proposta do roteiro
        View linha = LayoutInflater.from(activity).inflate(R.layout.item_roteiro, null);
        RecyclerItemCriarRoteiroViewHolder proposta = RecyclerItemCriarRoteiroViewHolder.newInstance(activity, linha);
        // The same holder is bound twice, first to a and then to b, just as a recycled row would
        // be.
        proposta.setHora(a, 0, 0, (hora, pagina) -> avisos.add(hora + ":" + pagina));
        proposta.setHora(b, 0, 0, (hora, pagina) -> avisos.add(hora + ":" + pagina));
        ((ViewPager) linha.findViewById(R.id.locais_viewPager)).setCurrentItem(1);
        // A single notice, coming from the callback bound with b, shows that the callback from the
        // first binding no longer fires.
        assertEquals("[1:1]", avisos.toString());

        // a edicao do roteiro
        avisos.clear();
        linha = LayoutInflater.from(activity).inflate(R.layout.item_roteiro, null);
        RecyclerItemEditarViewHolder edicao = RecyclerItemEditarViewHolder.newInstance(activity, linha);
        NovaPosicaoAux posicaoA = new NovaPosicaoAux("0", 0, a.getLocaisPossiveis().get(0), 0);
        // The edit holder gets the same treatment: after it is rebound to b, only b's callback
        // reports the new page.
        edicao.setHora(a, posicaoA, 0, nova -> avisos.add(nova.getNovaPosicaoInt() + ""));
        edicao.setHora(b, new NovaPosicaoAux("1", 0, b.getLocaisPossiveis().get(0), 0), 0, nova -> avisos.add(nova.getNovaPosicaoInt() + ""));
        ((ViewPager) linha.findViewById(R.id.locais_viewPager)).setCurrentItem(1);
        assertEquals("[1]", avisos.toString());
        // The first binding's NovaPosicaoAux keeps position 0, so a swipe after rebinding does not
        // write into it.
        assertEquals(0, posicaoA.getNovaPosicaoInt());
    }

    @Test
    public void aChegadaDepoisDaPartidaERecusadaSemPerguntarAoServidor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pressing create before choosing a type only shows the falta_tipo_viagem toast.
        activity.findViewById(R.id.criar_roteiro_criar_button).performClick();
        assertEquals(activity.getString(R.string.falta_tipo_viagem), ShadowToast.getTextOfLatestToast());

        GregorianCalendar chegada = new GregorianCalendar();
        chegada.add(GregorianCalendar.DAY_OF_MONTH, 10);
        GregorianCalendar partida = (GregorianCalendar) chegada.clone();
        // Departure two days before arrival must produce the data_partida_maior toast and leave
        // CriarRoteiroFragment on screen.
        partida.add(GregorianCalendar.DAY_OF_MONTH, -2);
        criar(activity, R.id.criar_roteiro_romantico_imageView, chegada, partida);
        assertEquals(activity.getString(R.string.data_partida_maior), ShadowToast.getTextOfLatestToast());
        assertTrue(actual(activity) instanceof CriarRoteiroFragment);
    }
}
