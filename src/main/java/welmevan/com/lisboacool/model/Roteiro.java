/*
 * Models a multi-day plan: ids, a category, start, end and creation dates, an active flag, and the
 * list of DiaRoteiro days. Its main logic is getResumo, which walks every day's Hora entries,
 * counts each chosen place by kind through TipoEspaco, and turns the nonzero counts into ResumoAux
 * rows for display. The two constructors differ only in whether the id is given or left null. The
 * day list is kept by reference, so changes made through getDias show up in later summaries.
 */
package welmevan.com.lisboacool.model;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.utils.TipoEspaco;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class Roteiro implements Serializable {

    private Integer id;
    private String nid;
    private int categoria;
    private GregorianCalendar dataInicio;
    private GregorianCalendar dataFim;
    private ArrayList<DiaRoteiro> dias;
    private boolean activo;
    private GregorianCalendar dataCriacao;

    public Roteiro(String nid, int categoria, GregorianCalendar dataInicio, GregorianCalendar dataFim, ArrayList<DiaRoteiro> dias, boolean activo, GregorianCalendar dataCriacao) {
        this.id = null;
        this.nid = nid;
        this.categoria = categoria;
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
        this.dias = dias;
        this.activo = activo;
        this.dataCriacao = dataCriacao;
    }

    public Roteiro(Integer id, String nid, int categoria, GregorianCalendar dataInicio, GregorianCalendar dataFim, ArrayList<DiaRoteiro> dias, boolean activo, GregorianCalendar dataCriacao) {
        this.id = id;
        this.nid = nid;
        this.categoria = categoria;
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
        this.dias = dias;
        this.activo = activo;
        this.dataCriacao = dataCriacao;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public int getCategoria() {
        return categoria;
    }


    public ArrayList<DiaRoteiro> getDias() {
        return dias;
    }

    public GregorianCalendar getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(GregorianCalendar dataInicio) {
        this.dataInicio = dataInicio;
    }

    public GregorianCalendar getDataFim() {
        return dataFim;
    }

    public void setDataFim(GregorianCalendar dataFim) {
        this.dataFim = dataFim;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public GregorianCalendar getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(GregorianCalendar dataCriacao) {
        this.dataCriacao = dataCriacao;
    }


    /**
     * Example: Hora entries holding one place that passes TipoEspaco.isMiradouro and two that pass
     * isRestaurante give two rows: miradouros with total 1, then restaurantes with total 2. An
     * empty day list gives an empty result, and a null dias field throws NullPointerException.
     */
    public ArrayList<ResumoAux> getResumo () {
        ArrayList<ResumoAux> resumoAuxes = new ArrayList<>();

        Iterator<DiaRoteiro> iterator = this.dias.iterator();
        int miradouros = 0;
        int restaurantes = 0;
        int museus = 0;
        int bares = 0;
        int jardins = 0;
        int lojas = 0;
        int cafes = 0;
        while (iterator.hasNext()) {
            DiaRoteiro diaRoteiro = iterator.next();
            ArrayList<Hora> horas = diaRoteiro.getHoras();
            for (Hora hora : horas) {
                // Each Hora must have a chosen place; if getLocalEscolhido returns null, this line
                // throws NullPointerException.
                String categoriaEspaco = hora.getLocalEscolhido().getCategoriaEspaco();
                // The checks run in this fixed order and the first match wins, so a category
                // accepted by several checks is counted once, under the earliest. A category that
                // matches none is not counted at all.
                if (TipoEspaco.isMiradouro(categoriaEspaco)) {
                    miradouros++;
                } else if (TipoEspaco.isRestaurante(categoriaEspaco)) {
                    restaurantes++;
                } else if (TipoEspaco.isMuseu(categoriaEspaco)) {
                    museus++;
                } else if (TipoEspaco.isBar(categoriaEspaco)) {
                    bares++;
                } else if (TipoEspaco.isJardim(categoriaEspaco)) {
                    jardins++;
                } else if (TipoEspaco.isLoja(categoriaEspaco)) {
                    lojas++;
                } else if (TipoEspaco.isCafe(categoriaEspaco)) {
                    cafes++;
                }
            }
        }

        // Rows are added only for nonzero counts and always in this order, whatever order the
        // places have in the plan. The plurals resource lets the display choose singular or plural
        // wording from the total.
        if (miradouros > 0) {
            resumoAuxes.add(new ResumoAux(R.drawable.resumo_miradouros, miradouros, R.plurals.resumo_miradouro_string));
        }
        if (restaurantes > 0) {
            resumoAuxes.add(new ResumoAux(R.drawable.resumo_restaurantes, restaurantes, R.plurals.resumo_restaurante_string));
        }
        if (museus > 0) {
            // The museus count is worded with the resumo_visitar_string plurals resource.
            resumoAuxes.add(new ResumoAux(R.drawable.resumo_museus, museus, R.plurals.resumo_visitar_string));
        }
        if (bares > 0) {
            resumoAuxes.add(new ResumoAux(R.drawable.resumo_bares, bares, R.plurals.resumo_bar_string));
        }
        if (jardins > 0) {
            resumoAuxes.add(new ResumoAux(R.drawable.resumo_jardins, jardins, R.plurals.resumo_jardim_string));
        }
        if (lojas > 0) {
            resumoAuxes.add(new ResumoAux(R.drawable.resumo_lojas, lojas, R.plurals.resumo_loja_string));
        }
        if (cafes > 0) {
            resumoAuxes.add(new ResumoAux(R.drawable.resumo_cafe, cafes, R.plurals.resumo_cafe_string));
        }

        return resumoAuxes;
    }
}
