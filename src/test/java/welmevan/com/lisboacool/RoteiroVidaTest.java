/*
 * Robolectric tests that follow an itinerary through its life: fetched from the server through the
 * Backend rule, saved and scheduled, activated from the main menu, edited, alarmed, finished with
 * a rating, shown in the history, swiped away and synced. Alarms are checked by reading
 * ShadowAlarmManager's scheduled alarms and matching the action of each PendingIntent's saved
 * Intent. Days are built relative to now with dia, so no test is tied to a calendar day. View
 * lookups reuse helpers from CriarRoteiroTest and ArranqueTest, and places come from
 * PlanDataSourceTest.local.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;

@RunWith(RobolectricTestRunner.class)
public class RoteiroVidaTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Now plus daquiA days, at hour:00. Seconds and milliseconds keep the current values, so two
     * calls can differ slightly. For example, dia(5, 9) is five days ahead at 09:00, and a
     * negative daquiA gives a past day.
     */
    static GregorianCalendar dia(int daquiA, int hora) {
        GregorianCalendar dia = new GregorianCalendar();
        dia.add(GregorianCalendar.DAY_OF_MONTH, daquiA);
        dia.set(GregorianCalendar.HOUR_OF_DAY, hora);
        dia.set(GregorianCalendar.MINUTE, 0);
        return dia;
    }

    // o roteiro que o servidor propoe, com a primeira opcao de cada hora, guardado e agendado
    static Roteiro guardarRoteiro(GregorianCalendar chegada, GregorianCalendar partida) {
        final JSONObject[] resposta = new JSONObject[1];
        DatabaseHandler.getPlan("pt-pt", chegada, partida, AppController.ROTEIRO_HISTORICO, new JSONObjectListener() {
            public void onResponse(JSONObject response) { resposta[0] = response; }
            public void onErrorResponse(VolleyError error) { }
        });
        // Only a successful response sets resposta, because errors are ignored.
        Backend.esperar(() -> resposta[0] != null);
        // "Hora livre" is the label handed to the parser for free hours.
        Roteiro roteiro = ParserHandler.parsePossivelRoteiroFromJson(resposta[0], AppController.ROTEIRO_HISTORICO, chegada, partida, "Hora livre");
        // Marks option 0 of every hour chosen, which assumes each hour has at least one option.
        for (DiaRoteiro d : roteiro.getDias()) {
            for (Hora h : d.getHoras()) {
                h.getLocaisPossiveis().get(0).setEscolhido(true);
            }
        }
        // The result of createPlan is registered in the in-memory scheduled list that the main
        // menu and the boot receiver read.
        AppController.getmInstance().addRoteiroAgendado(AppController.getmInstance().getPlanDataSource().createPlan(roteiro));
        return roteiro;
    }

    /**
     * Takes the row view from the adapter and clicks it both through the shadow and by calling the
     * listener directly. It then idles so the resulting fragment change completes.
     */
    private static void abrirDoMenu(MainActivity activity, int posicao) {
        ListView lista = (ListView) activity.findViewById(R.id.roteiros_agendados_listView);
        View linha = lista.getAdapter().getView(posicao, null, lista);
        shadowOf(lista).performItemClick(posicao);
        lista.getOnItemClickListener().onItemClick(lista, linha, posicao, posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts scheduled alarms whose saved intent action equals accao. An alarm with a null action
     * never matches, and accao itself must not be null.
     */
    private static int alarmes(String accao) {
        AlarmManager alarmManager = (AlarmManager) AppController.getmInstance().getSystemService(Context.ALARM_SERVICE);
        int total = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarme : shadowOf(alarmManager).getScheduledAlarms()) {
            if (accao.equals(shadowOf(alarme.operation).getSavedIntent().getAction())) {
                total++;
            }
        }
        return total;
    }

    @Test
    public void activarAgendaOsAlarmesEApagarDoMenuTiraOs() {
        // Two plans, five and ten days ahead. Menu row 0 must be this earlier one, as the
        // active-id check below confirms.
        Roteiro roteiro = guardarRoteiro(dia(5, 9), dia(7, 20));
        guardarRoteiro(dia(10, 9), dia(11, 20));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(CriarRoteiroTest.actual(activity) instanceof CriarRoteiroFragment);

        abrirDoMenu(activity, 0);
        assertTrue(CriarRoteiroTest.actual(activity) instanceof RoteiroFinalFragment);
        activity.findViewById(R.id.activar_roteiro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CriarRoteiroTest.actual(activity) instanceof ResumoRoteiroFragment);
        assertEquals(roteiro.getId().intValue(), AppController.getmInstance().getPlanDataSource().getIdPlanoActivo());
        // Activating the plan from five to seven days ahead must schedule 12 place alarms and one
        // plan alarm.
        assertEquals(12, alarmes("welmevan.com.lisboacool.ALARME_LOCAL"));
        assertEquals(1, alarmes("welmevan.com.lisboacool.ALARME_PLANO"));

        // depois de reiniciar o telemovel os alarmes voltam a ser agendados
        welmevan.com.lisboacool.utils.Utils.deleteAllAlarmsForRoteiro(roteiro, activity);
        assertEquals(0, alarmes("welmevan.com.lisboacool.ALARME_LOCAL"));
        new AutoStartUp().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(12, alarmes("welmevan.com.lisboacool.ALARME_LOCAL"));
        assertEquals(1, alarmes("welmevan.com.lisboacool.ALARME_PLANO"));

        // apagar um roteiro que nao e o activo deixa os alarmes do activo
        apagarDoMenu(activity, 1);
        assertEquals(1, AppController.getmInstance().getRoteirosAgendados().size());
        assertEquals(roteiro.getId(), AppController.getmInstance().getRoteirosAgendados().get(0).getId());
        assertEquals(12, alarmes("welmevan.com.lisboacool.ALARME_LOCAL"));
        assertEquals(1, alarmes("welmevan.com.lisboacool.ALARME_REVIEW"));

        // Deleting the active plan removes its place and plan alarms and returns the main screen
        // to CriarRoteiroFragment.
        apagarDoMenu(activity, 0);
        assertEquals(0, alarmes("welmevan.com.lisboacool.ALARME_LOCAL"));
        assertEquals(0, alarmes("welmevan.com.lisboacool.ALARME_PLANO"));
        assertTrue(AppController.getmInstance().getRoteirosAgendados().isEmpty());
        assertTrue(CriarRoteiroTest.actual(activity) instanceof CriarRoteiroFragment);

        // o roteiro apagado ja nao volta a ter alarmes depois de reiniciar o telemovel
        new AutoStartUp().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarmes("welmevan.com.lisboacool.ALARME_LOCAL"));
        assertEquals(0, alarmes("welmevan.com.lisboacool.ALARME_PLANO"));
        assertEquals(0, alarmes("welmevan.com.lisboacool.ALARME_REVIEW"));
    }

    /**
     * Presses the row's delete button and confirms the latest alert dialog with its positive
     * button.
     */
    private static void apagarDoMenu(MainActivity activity, int posicao) {
        ListView lista = (ListView) activity.findViewById(R.id.roteiros_agendados_listView);
        lista.getAdapter().getView(posicao, null, lista).findViewById(R.id.delete_btn_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // o Android copia o intent de um ecra para o outro
    private static Intent copia(Intent intent) {
        // setDataPosition(0) rewinds before reading back; without it createFromParcel would start
        // after the written data.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Ids of the LocalInfo extras carried by every place alarm. A set drops duplicates and ignores
     * order, so it can be compared directly with the expected choices.
     */
    private static HashSet<Integer> alarmesDosLocais() {
        AlarmManager alarmManager = (AlarmManager) AppController.getmInstance().getSystemService(Context.ALARM_SERVICE);
        HashSet<Integer> ids = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarme : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarme.operation).getSavedIntent();
            if ("welmevan.com.lisboacool.ALARME_LOCAL".equals(intent.getAction())) {
                ids.add(((LocalInfo) intent.getSerializableExtra(AlarmReciever.LOCAL_INFO)).getId());
            }
        }
        return ids;
    }

    @Test
    public void oResumoDeUmRoteiroDaquiAUmMesMedeOTempoQueFalta() {
        // A plan a month ahead, so the countdown covers about thirty days.
        guardarRoteiro(dia(30, 9), dia(31, 20));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abrirDoMenu(main, 0);
        main.findViewById(R.id.activar_roteiro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar tempo = (ProgressBar) main.findViewById(R.id.resumo_tempo_progressBar);
        // The bar needs a positive max, and progress within [0, max), for that span.
        assertTrue(tempo.getMax() > 0);
        assertTrue(tempo.getProgress() >= 0 && tempo.getProgress() < tempo.getMax());
    }

    @Test
    public void editarORoteiroActivoDeixaSoOsAlarmesDasNovasEscolhas() {
        guardarRoteiro(dia(5, 9), dia(6, 20));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abrirDoMenu(main, 0);
        main.findViewById(R.id.activar_roteiro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.resumo_roteiro_editar_button).performClick();
        // The edit button starts RoteiroActivity; the test builds it from a parcelled copy of that
        // intent so it gets copies of the extras.
        RoteiroActivity activity = Robolectric.buildActivity(RoteiroActivity.class, copia(shadowOf(main).getNextStartedActivity())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<ViewPager> horas = CriarRoteiroTest.vistas(activity.findViewById(R.id.recyclerView), ViewPager.class, new ArrayList<ViewPager>());
        // Page 2 of the first hour's pager selects its third option.
        horas.get(0).setCurrentItem(2);
        // a indicacao de mais opcoes da primeira hora sai e a segunda hora fica a vista
        shadowOf(Looper.getMainLooper()).idle();
        // The pagers are collected again because the recycler may have rebound its views during
        // the idle.
        horas = CriarRoteiroTest.vistas(activity.findViewById(R.id.recyclerView), ViewPager.class, new ArrayList<ViewPager>());
        // The last page of the second hour is the free hour, as the check on the saved plan shows.
        horas.get(1).setCurrentItem(horas.get(1).getAdapter().getCount() - 1);
        activity.findViewById(R.id.resumo_button_gravar_alteracoes).performClick();

        Roteiro guardado = AppController.getmInstance().getPlanDataSource().getAllRoteirosADecorrer().get(0);
        assertTrue(guardado.getDias().get(0).getHoras().get(1).getLocalEscolhido().getLocal().isHoraLivre());
        HashSet<Integer> esperados = new HashSet<>();
        // Expected alarms: the chosen LocalInfo id of every hour that is not a free hour.
        for (DiaRoteiro d : guardado.getDias()) {
            for (Hora h : d.getHoras()) {
                if (!h.getLocalEscolhido().getLocal().isHoraLivre()) {
                    esperados.add(h.getLocalEscolhido().getId());
                }
            }
        }
        // The newly chosen third option of the first hour must be among them.
        assertTrue(esperados.contains(guardado.getDias().get(0).getHoras().get(0).getLocaisPossiveis().get(2).getId()));
        // Set equality means there is an alarm for each new choice and none left for any replaced
        // choice.
        assertEquals(esperados, alarmesDosLocais());
    }

    /**
     * Sends a place alarm to AlarmReciever and takes the service it started. It then runs
     * TaskService's handleIntent synchronously and idles so any UI work posted to the main thread
     * runs.
     */
    private static void alarmeLocal(LocalInfo info) {
        Intent alarme = new Intent(AppController.getmInstance(), AlarmReciever.class);
        alarme.putExtra(AlarmReciever.ALARM_TYPE, AlarmReciever.ALARM_TYPE_LOCAL);
        alarme.putExtra(AlarmReciever.LOCAL_INFO, info);
        new AlarmReciever().onReceive(AppController.getmInstance(), alarme);
        Intent servico = shadowOf(AppController.getmInstance()).getNextStartedService();
        Robolectric.buildIntentService(welmevan.com.lisboacool.utils.TaskService.class, servico).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oAlarmeDeUmLocalAvisaNoEcraOuNumaNotificacao() {
        // A chosen dinner option for tomorrow at 20:00.
        LocalInfo info = new LocalInfo(PlanDataSourceTest.local("104", "Belcanto"), null, dia(1, 20), true, 38.7095, -9.1418,
                "Jantar", new BigDecimal(120), 150, true, "", "");
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();

        // While MainActivity is resumed, the alarm shows an alert dialog with the place name.
        alarmeLocal(info);
        assertEquals("Belcanto", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alerta_prox_espaco_nome_textView)).getText().toString());

        // After pause, the same alarm must instead post exactly one notification whose content
        // text is the name.
        controlador.pause();
        alarmeLocal(info);
        NotificationManager notificacoes = (NotificationManager) AppController.getmInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notificacoes).getAllNotifications().size());
        assertEquals("Belcanto", shadowOf(shadowOf(notificacoes).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void umaEscolhaMudadaNoRoteiroFicaGuardadaEAVistaDoDiaMostraA() {
        // A one-day plan five days ahead.
        Roteiro roteiro = guardarRoteiro(dia(5, 9), dia(5, 20));
        Intent editar = new Intent(AppController.getmInstance(), RoteiroActivity.class);
        editar.putExtra(RoteiroActivity.EXTRA_ROTEIRO, roteiro);
        // Mode 0 is the one with the save button used below; mode 1 further down only displays the
        // day.
        editar.putExtra(RoteiroActivity.EXTRA_MODO, 0);
        RoteiroActivity activity = Robolectric.buildActivity(RoteiroActivity.class, editar).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<ViewPager> horas = CriarRoteiroTest.vistas(activity.findViewById(R.id.recyclerView), ViewPager.class, new ArrayList<ViewPager>());
        horas.get(0).setCurrentItem(2);
        // The name is read from the in-memory plan before saving, so the checks compare against
        // what was selected.
        String escolhido = roteiro.getDias().get(0).getHoras().get(0).getLocaisPossiveis().get(2).getLocal().getNome();
        activity.findViewById(R.id.resumo_button_gravar_alteracoes).performClick();

        Roteiro guardado = AppController.getmInstance().getPlanDataSource().getAllRoteirosADecorrer().get(0);
        assertEquals(escolhido, guardado.getDias().get(0).getHoras().get(0).getLocalEscolhido().getLocal().getNome());
        // The change must reach both the database and the in-memory scheduled list.
        assertEquals(escolhido, AppController.getmInstance().getRoteirosAgendados().get(0).getDias().get(0).getHoras().get(0).getLocalEscolhido().getLocal().getNome());

        Intent ver = new Intent(AppController.getmInstance(), RoteiroActivity.class);
        ver.putExtra(RoteiroActivity.EXTRA_ROTEIRO, AppController.getmInstance().getRoteirosAgendados().get(0));
        ver.putExtra(RoteiroActivity.EXTRA_MODO, 1);
        RoteiroActivity vista = Robolectric.buildActivity(RoteiroActivity.class, ver).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> textos = new ArrayList<>();
        // ArranqueTest.textos gathers the texts under the recycler; the list is printed as the
        // failure message.
        ArranqueTest.textos(vista.findViewById(R.id.recyclerView), textos);
        assertTrue(textos.toString(), textos.contains(escolhido));
    }

    /**
     * A synthetic horizontal drag at y = 10: down, a move to the midpoint, a move to the end, then
     * up, 50 ms apart. With a 300 px row, from 290 to 10, the midpoint is 150.
     */
    private static void arrastar(View vista, float de, float ate) {
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, de, 10, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (de + ate) / 2, 10, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, ate, 10, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, ate, 10, 0));
    }

    @Test
    public void terminarComAvaliacaoPassaParaOHistoricoPorDataEUmDeslizeApagaO() {
        // Both plans are already in the past; recente ended nine days ago and antigo nineteen days
        // ago.
        Roteiro recente = guardarRoteiro(dia(-10, 9), dia(-9, 20));
        Roteiro antigo = guardarRoteiro(dia(-20, 9), dia(-19, 20));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent resumo = null;
        // Menu row 0 is the oldest remaining plan, so the first pass finishes antigo and the
        // second finishes recente. Picking the positive rating must start ResumoActivity with that
        // plan.
        for (int i = 0; i < 2; i++) {
            abrirDoMenu(activity, 0);
            CriarRoteiroTest.actual(activity).getView().findViewById(R.id.terminar_roteiro).performClick();
            Dialog avaliar = ShadowDialog.getLatestDialog();
            ((RadioGroup) avaliar.findViewById(R.id.feedBack_roteiro_radiogroup)).check(R.id.feedback_roteiro_pos_radio);
            shadowOf(Looper.getMainLooper()).idle();
            resumo = shadowOf(activity).getNextStartedActivity();
            assertEquals(ResumoActivity.class.getName(), resumo.getComponent().getClassName());
            assertEquals((i == 0 ? antigo : recente).getId(), ((Roteiro) resumo.getSerializableExtra(ResumoActivity.EXTRA_ROTEIRO)).getId());
        }
        // Finishing both removes them from the scheduled list.
        assertTrue(AppController.getmInstance().getRoteirosAgendados().isEmpty());

        ResumoActivity partilhar = Robolectric.buildActivity(ResumoActivity.class, resumo).setup().get();
        partilhar.findViewById(R.id.partilha_resumo_roteiro_linearLayout).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the share intent; its subject is the
        // one checked.
        String assunto = ((Intent) shadowOf(partilhar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject is the quantity string for recente's day count. Requesting it with no format
        // arguments must still leave no %d unfilled.
        assertEquals(partilhar.getResources().getQuantityString(R.plurals.subject_partilha_resumo_roteiro, recente.getDias().size()), assunto);
        assertFalse(assunto, assunto.contains("%d"));

        MeusRoteirosActivity historico = Robolectric.buildActivity(MeusRoteirosActivity.class).setup().get();
        ListView lista = (ListView) historico.findViewById(R.id.meus_roteiros_listView);
        // The history lists both finished plans, oldest first.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(antigo.getId(), ((Roteiro) lista.getAdapter().getItem(0)).getId());
        assertEquals(recente.getId(), ((Roteiro) lista.getAdapter().getItem(1)).getId());

        View linha = lista.getChildAt(0);
        // Dragging right to left across the first row reveals its bottom_wrapper, which holds the
        // delete action.
        arrastar(linha, linha.getWidth() - 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        linha.findViewById(R.id.bottom_wrapper).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, one plan remains in both the list and the database.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(1, AppController.getmInstance().getPlanDataSource().getAllRoteirosTerminados().size());
    }

    @Test
    public void aVistaDoDiaMostraOTempoPrevistoSoNosDiasDaPrevisao() {
        ArrayList<DiaRoteiro> dias = new ArrayList<>();
        // One day tomorrow and one twenty days ahead, each with a single chosen place at noon.
        for (int d : new int[]{1, 20}) {
            ArrayList<LocalInfo> opcoes = new ArrayList<>();
            opcoes.add(new LocalInfo(1, PlanDataSourceTest.local("11" + d, "Espaço " + d), null, dia(d, 12), true, 38.7, -9.1,
                    "Visitar", new BigDecimal(5), 60, false, "", ""));
            ArrayList<Hora> horas = new ArrayList<>();
            horas.add(new Hora("h" + d, opcoes));
            // The day's id is d, and its position, dias.size() + 1, gives 1 and 2.
            dias.add(new DiaRoteiro(d, dia(d, 12), dias.size() + 1, horas));
        }
        Roteiro roteiro = new Roteiro(7, "", AppController.ROTEIRO_HISTORICO, dia(1, 9), dia(20, 20), dias, false, new GregorianCalendar());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mostrarRoteiro(roteiro);
        shadowOf(Looper.getMainLooper()).idle();

        android.view.ViewGroup atalhos = (android.view.ViewGroup) activity.findViewById(R.id.dias_linearLayout);
        // Children 0 and 2 of the day strip are the two days' shortcuts.
        final ImageView amanha = (ImageView) atalhos.getChildAt(0).findViewById(R.id.atalho_tempo_imageView);
        final ImageView daquiAVinteDias = (ImageView) atalhos.getChildAt(2).findViewById(R.id.atalho_tempo_imageView);
        // Only tomorrow's shortcut gets a weather icon, while the day twenty days out stays empty.
        // The weather data source must hold an icon for tomorrow at noon.
        Backend.esperar(() -> amanha.getDrawable() != null);
        assertNull(daquiAVinteDias.getDrawable());
        assertNotNull(AppController.getmInstance().getWeatherDataSource().getIcone(dia(1, 12)));
    }

    @Test
    public void aSincronizacaoGuardaONidDoServidorEMarcaOApagado() {
        final Roteiro roteiro = guardarRoteiro(dia(3, 9), dia(4, 20));
        // Syncing must give the in-memory plan a non-empty nid from the server, and store that
        // same nid in the database.
        AppController.getmInstance().syncInfoRoteiros();
        Backend.esperar(() -> roteiro.getNid() != null && !roteiro.getNid().isEmpty());
        assertEquals(roteiro.getNid(), AppController.getmInstance().getPlanDataSource().getAllRoteirosADecorrer().get(0).getNid());

        // deletePlan moves the plan to the list that is still waiting to be synced as deleted.
        AppController.getmInstance().getPlanDataSource().deletePlan(roteiro.getId());
        assertEquals(1, AppController.getmInstance().getPlanDataSource().getAllRoteirosApagadosParaSync().size());
        AppController.getmInstance().removeRoteiroAgendado(roteiro);
        // removeRoteiroAgendado is followed by a wait until that pending list is empty, and the
        // plan must not show up as finished.
        Backend.esperar(() -> AppController.getmInstance().getPlanDataSource().getAllRoteirosApagadosParaSync().isEmpty());
        assertFalse(AppController.getmInstance().getPlanDataSource().getAllRoteirosTerminados().contains(roteiro));
    }
}
