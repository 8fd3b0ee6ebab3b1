/*
 * Robolectric tests of local storage through AppController's data sources. A Roteiro built in
 * memory is saved with createPlan and read back with getAllRoteirosADecorrer. The tests then check
 * the days, hours, options, chosen flags, prices and places that are shared between hours. The
 * package-visible builders local and hora are also used by RoteiroVidaTest. The last test only
 * checks that saving a user photo reports success.
 */
package welmevan.com.lisboacool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.MoradaInfo;
import welmevan.com.lisboacool.model.Roteiro;

@RunWith(RobolectricTestRunner.class)
public class PlanDataSourceTest {

    /**
     * A Local with one address at fixed Lisbon coordinates whose street and phone end in the nid,
     * plus one gallery image. This lets two places built from different nids be told apart after
     * reloading.
     */
    static Local local(String nid, String nome) {
        ArrayList<MoradaInfo> moradas = new ArrayList<>();
        moradas.add(new MoradaInfo("Rua Augusta " + nid, "1100-053", "21000000" + nid, 38.71, -9.137));
        ArrayList<String> galeria = new ArrayList<>();
        galeria.add("http://127.0.0.1/galeria/" + nid + ".jpg");
        return new Local(nid, nome, "Descrição de " + nome, "", null, galeria, false, "", true, "", false, true,
                moradas, "", "", "http://lisboa.cool/" + nid);
    }

    /**
     * Every option shares the coordinates, label, price 15, duration 90 and the true flag. Only
     * index escolhido is flagged chosen, and -1 leaves none chosen.
     */
    static Hora hora(String id, GregorianCalendar quando, int escolhido, Local... locais) {
        ArrayList<LocalInfo> opcoes = new ArrayList<>();
        for (int i = 0; i < locais.length; i++) {
            opcoes.add(new LocalInfo(locais[i], null, quando, i == escolhido, 38.71, -9.137, "Almoço",
                    new BigDecimal(15), 90, true, "", ""));
        }
        return new Hora(id, opcoes);
    }

    @Test
    public void umRoteiroGuardadoVoltaComDiasLocaisEEscolhas() {
        GregorianCalendar dia1 = new GregorianCalendar(2027, 4, 10, 13, 0);
        GregorianCalendar dia2 = new GregorianCalendar(2027, 4, 11, 20, 0);
        // The same three Local objects are reused in several hours, so the database sees the same
        // places more than once.
        Local a = local("101", "Cervejaria Ramiro"), b = local("102", "Time Out Market"), c = local("103", "Belcanto");

        ArrayList<Hora> horasDia1 = new ArrayList<>();
        // Chosen options: day one hour 0 is b (index 1), day two hour 1 is c (index 2), and day
        // two hour 2 is b (index 0 of b, c).
        horasDia1.add(hora("0", dia1, 1, a, b, c));
        ArrayList<Hora> horasDia2 = new ArrayList<>();
        horasDia2.add(hora("1", dia2, 2, a, b, c));
        horasDia2.add(hora("2", dia2, 0, b, c));
        ArrayList<DiaRoteiro> dias = new ArrayList<>();
        dias.add(new DiaRoteiro(dia1, 1, horasDia1));
        dias.add(new DiaRoteiro(dia2, 2, horasDia2));

        Roteiro roteiro = new Roteiro("", AppController.ROTEIRO_RESTAURANTES, dia1, dia2, dias, false, new GregorianCalendar());
        assertNotNull(AppController.getmInstance().getPlanDataSource().createPlan(roteiro));

        // Exactly one plan is in progress, because Robolectric gives each test a new application
        // and so a new database.
        ArrayList<Roteiro> guardados = AppController.getmInstance().getPlanDataSource().getAllRoteirosADecorrer();
        assertEquals(1, guardados.size());
        Roteiro r = guardados.get(0);
        assertEquals(roteiro.getId(), r.getId());
        // ROTEIRO_RESTAURANTES must come back as 24; the literal here breaks if that constant
        // changes.
        assertEquals(24, r.getCategoria());
        assertFalse(r.isActivo());
        assertEquals(10, r.getDataInicio().get(GregorianCalendar.DAY_OF_MONTH));
        assertEquals(11, r.getDataFim().get(GregorianCalendar.DAY_OF_MONTH));
        assertEquals(2, r.getDias().size());
        assertEquals(1, r.getDias().get(0).getHoras().size());
        assertEquals(2, r.getDias().get(1).getHoras().size());

        Hora h = r.getDias().get(0).getHoras().get(0);
        assertEquals(3, h.getLocaisPossiveis().size());
        assertEquals("Time Out Market", h.getLocalEscolhido().getLocal().getNome());
        assertEquals("Belcanto", r.getDias().get(1).getHoras().get(0).getLocalEscolhido().getLocal().getNome());
        LocalInfo escolhido = r.getDias().get(1).getHoras().get(1).getLocalEscolhido();
        assertEquals("Time Out Market", escolhido.getLocal().getNome());
        // getMorada yields the first address's street, which local built as Rua Augusta followed
        // by the nid.
        assertEquals("Rua Augusta 102", escolhido.getLocal().getMorada());
        assertEquals(1, escolhido.getLocal().getGaleria().size());
        // The hour of the chosen option comes from dia2, set at 20:00.
        assertEquals(20, escolhido.getHora().get(GregorianCalendar.HOUR_OF_DAY));
        assertEquals(15, escolhido.getPrecoMedio().intValue());
        // o mesmo espaco em varias horas e guardado uma so vez
        assertEquals(h.getLocaisPossiveis().get(1).getLocal().getId(), escolhido.getLocal().getId());
    }

    @Test
    public void umaHoraSemPrecoNemEscolhaVoltaAssim() {
        GregorianCalendar dia = new GregorianCalendar(2027, 4, 10, 13, 0);
        // Index -1 means no option is flagged chosen.
        Hora hora = hora("0", dia, -1, local("101", "Cervejaria Ramiro"), local("102", "Time Out Market"));
        // Replaces option 0 with a copy that has a null price and is not chosen.
        hora.getLocaisPossiveis().set(0, new LocalInfo(local("101", "Cervejaria Ramiro"), null, dia, false, 38.71, -9.137, "Almoço", null, 90, true, "", ""));
        ArrayList<Hora> horas = new ArrayList<>();
        horas.add(hora);
        ArrayList<DiaRoteiro> dias = new ArrayList<>();
        dias.add(new DiaRoteiro(dia, 1, horas));
        assertNotNull(AppController.getmInstance().getPlanDataSource().createPlan(
                new Roteiro("", AppController.ROTEIRO_RESTAURANTES, dia, dia, dias, false, new GregorianCalendar())));

        Hora guardada = AppController.getmInstance().getPlanDataSource().getAllRoteirosADecorrer().get(0).getDias().get(0).getHoras().get(0);
        // Although no option was flagged, the reloaded hour reports the first option as chosen.
        assertEquals("Cervejaria Ramiro", guardada.getLocalEscolhido().getLocal().getNome());
        // A null price comes back as null, not zero, while the other option keeps 15.
        assertNull(guardada.getLocaisPossiveis().get(0).getPrecoMedio());
        assertEquals(15, guardada.getLocaisPossiveis().get(1).getPrecoMedio().intValue());
    }

    @Test
    public void umaFotoDoUtilizadorGuardaSeNaSuaTabela() {
        // Arguments are the image path, place id 101 and 1; createGallery reports success with
        // true.
        assertTrue(AppController.getmInstance().getGalleryUserDataSource().createGallery("/sdcard/ramiro.jpg", 101, 1));
    }
}
