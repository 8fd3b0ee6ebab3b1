/*
 * Flattens a Roteiro into one list of day headers, each followed by that day's Hora entries, and
 * shows it in either a read-only layout or an edit layout. The constructor builds the flat list
 * and a parallel day-index list once, so days or hours added later are not shown. editarTudo
 * switches the mode and supplies the per-hora NovaPosicaoAux map that edit-mode binding reads, so
 * it must be called before edit rows are bound. getItemViewType and onBindViewHolder both branch
 * on editarTudo, which keeps each holder's type and its binding in step.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.listeners.PageSelectedListener;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.MapaLocation;
import welmevan.com.lisboacool.model.NovaPosicaoAux;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_DIA = 2;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_EDITAR_LOCAL = 3;
    /**
     * Formats a day header as the abbreviated weekday plus a two-digit day of month, in the
     * default locale.
     */
    private DateFormat diasFormato = new SimpleDateFormat("EEE, dd");
    private Context context;
    private ArrayList<Object> elementos;
    /**
     * Parallel to elementos: entry i holds the 0-based index in dias of the day that element i
     * belongs to, for headers and hours alike.
     */
    private ArrayList<Integer> posDiasElem;
    private Roteiro roteiro;
    private boolean editarTudo = false;
    private boolean verRoteiro = false;
    /**
     * Pixel height of the spacer above the first day header; the constructor sets it.
     */
    private int tamPrimeiroEspaco = 0;
    /**
     * Maps each Hora id to its NovaPosicaoAux; stays null until editarTudo is called, and
     * edit-mode binding reads it.
     */
    private HashMap<String, NovaPosicaoAux> posicoesNovas;
    private ArrayList<DiaRoteiro> dias;
    private boolean temBtns = false;

    //Edição dos Roteiros
    private boolean jaTemConhecimentoMaisOpcoes = false;
    /**
     * Flat position of the first Hora with more than one possible local, or -1 when no Hora has
     * more than one; the hint indicator is shown at this position until the user picks a page.
     */
    private int posicaoMaisOpcoes = -1;


    public RecyclerAdapter(Context c, Roteiro roteiro, boolean verRoteiro, boolean temBtns) {

        this.context = c;
        this.roteiro = roteiro;
        this.dias = roteiro.getDias();
        this.verRoteiro = verRoteiro;
        this.temBtns = temBtns;


        // Must run before anything reads elementos, and dias has to be assigned first.
        initElementos();

        // Altura do primeiro espaço: altura da action bar mais a largura do painel de atalhos
        TypedValue outValue = new TypedValue();
        // The action bar height is added only if the theme defines it; otherwise the spacer is
        // just the shortcut panel width. For example, a 56 px bar and a 48 px panel give 104 px.
        if (c.getTheme().resolveAttribute(android.R.attr.actionBarSize, outValue, true)) {
            tamPrimeiroEspaco = TypedValue.complexToDimensionPixelSize(outValue.data, c.getResources().getDisplayMetrics());
        }

        int painelAtalhos = c.getResources().getDimensionPixelSize(R.dimen.largura_atalhos);
        tamPrimeiroEspaco += painelAtalhos;
    }

    private void initElementos() {


        // For example, two days with two hours and one hour give elementos [D0, H, H, D1, H] and
        // posDiasElem [0, 0, 0, 1, 1]; pos counts every added element, so it equals each Hora's
        // flat position.
        elementos = new ArrayList<>();
        posDiasElem = new ArrayList<>();

        int dia = 0;
        int pos = -1;
        boolean maisOpcoesEncontrado = false;
        for (DiaRoteiro diaRot : dias) {
            elementos.add(diaRot);
            posDiasElem.add(dia);
            pos++;
            for (Hora hora : diaRot.getHoras()) {
                elementos.add(hora);
                posDiasElem.add(dia);
                pos++;
                // Only the first such Hora is recorded; later Horas with several options get no
                // indicator.
                if (!maisOpcoesEncontrado && hora.getLocaisPossiveis().size() > 1) {
                    //tem mais de um local
                    posicaoMaisOpcoes = pos;
                    maisOpcoesEncontrado = true;
                }
            }
            dia++;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder viewHolder = null;

        // Any type other than TYPE_DIA and TYPE_LOCAL falls through to the edit layout, which is
        // the layout TYPE_EDITAR_LOCAL uses.
        if (viewType == TYPE_DIA) {
            View v = LayoutInflater.from(context).inflate(R.layout.roteiro_group, parent, false);
            viewHolder = RecyclerDiaViewHolder.newInstance(v, tamPrimeiroEspaco);
        } else if (viewType == TYPE_LOCAL) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_roteiro_final, parent, false);
            viewHolder = RecyclerItemViewHolder.newInstance(context, v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_roteiro, parent, false);
            viewHolder = RecyclerItemEditarViewHolder.newInstance(context, v);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        Object e = elementos.get(position);

        if (e instanceof DiaRoteiro) {
            RecyclerDiaViewHolder h = (RecyclerDiaViewHolder) holder;
            DiaRoteiro diaRot = (DiaRoteiro) e;
            // Both branches pass the same values: the spacer is shown only for the header at
            // position 0, and the divider line for every other header.
            if (editarTudo || verRoteiro) {
                h.setEspacoPrimeiroELinha(position == 0, position != 0);
            } else {
                h.setEspacoPrimeiroELinha(position == 0, position != 0);
            }
            h.setTagDiaRoteiro(diaRot.getNumeroDia() - 1);
            h.setDiaRoteiroTextView(diasFormato.format(diaRot.getDia().getTime()));
        } else {
            if (editarTudo) {
                final RecyclerItemEditarViewHolder h = (RecyclerItemEditarViewHolder) holder;
                // In edit mode the last row always gets extra bottom space, and every row except
                // the last draws the divider line.
                h.setUltimoEspacoExtra(position == (getItemCount() - 1));
                h.setLinhaFimEspaco(position != getItemCount() - 1);
                Hora hora = (Hora) e;
                // Throws if posicoesNovas is still null, so editarTudo must have been called
                // first; a hora id missing from the map passes null to setHora.
                h.setHora(hora, posicoesNovas.get(hora.getId()), findDiaPos(position), new PageSelectedListener() {
                    @Override
                    public void pageSelected(NovaPosicaoAux novaPos) {
                        h.setPrimeiroEspacoIndicator(false);
                        jaTemConhecimentoMaisOpcoes = true;
                    }
                });


                h.setPrimeiroEspacoIndicator(position == posicaoMaisOpcoes && !jaTemConhecimentoMaisOpcoes);

            } else {
                RecyclerItemViewHolder hi = (RecyclerItemViewHolder) holder;
                Utils.setImagemTamanhoRoteiros(context, hi.getLocal_imagem_imageView(), 30);
                Utils.setHoraLivreTamanhoRoteiros(context, hi.getLocal_hora_livre(), 30);

                // In view mode the last row gets the extra space only when temBtns is set.
                hi.setUltimoEspacoExtra(position == (getItemCount() - 1) && temBtns);
                hi.setLinhaFimEspaco(position != getItemCount() - 1);
                Hora hora = (Hora) e;
                LocalInfo locInfo = hora.getLocalEscolhido();
                // The last argument is true for flat positions up to and including the value
                // Utils.getPosicaoLocalActual returns for these days.
                int diaPos = Utils.getPosicaoLocalActual(dias);
                hi.setLocal(locInfo, roteiro, findDiaPos(position), position <= diaPos);
            }
        }
    }

    /**
     * Maps a flat list position to its 0-based day index through posDiasElem; a position out of
     * range throws.
     */
    private int findDiaPos(int position) {
        return posDiasElem.get(position);
    }

    @Override
    public int getItemCount() {
        return (elementos == null) ? 0 : elementos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // differentiate between various view types
        Object e = elementos.get(position);
        int tipo = 0;
        if (e instanceof DiaRoteiro) {
            tipo = TYPE_DIA;
        } else {
            // The same Hora row changes type when editarTudo flips, so the list has to be rebound
            // after editarTudo is called before the other layout appears.
            tipo = editarTudo ? TYPE_EDITAR_LOCAL : TYPE_LOCAL;
        }
        return tipo;
    }


    /**
     * Builds map markers for a day's hours and skips free-time entries; a marker is flagged when
     * its nid matches getAvisitarSeguir or getAvisitarAgora.
     */
    private ArrayList<MapaLocation> getMapaLocations(DiaRoteiro diaRot) {
        ArrayList<MapaLocation> mapaLocs = new ArrayList<>();

        Local avisitarSeguir = getAvisitarSeguir(diaRot);
        Local avisitarAgora = getAvisitarAgora(diaRot);

        for (Hora hora : diaRot.getHoras()) {
            LocalInfo locInfo = hora.getLocalEscolhido();
            Local loc = locInfo.getLocal();
            if (!loc.isHoraLivre()) {
                MapaLocation mapaLoc = new MapaLocation(locInfo.getLat(), locInfo.getLon(), loc,
                        avisitarSeguir != null ? avisitarSeguir.getNid().equals(loc.getNid()) : false,
                        avisitarAgora != null ? avisitarAgora.getNid().equals(loc.getNid()) : false,
                        locInfo.getImagemAccaoInterna(), locInfo.getImagemAccaoURL(), locInfo, null);
                mapaLocs.add(mapaLoc);
            }
        }
        return mapaLocs;
    }

    private Local getAvisitarSeguir(DiaRoteiro diaRot) {
        // Only today's day has a next stop: the first Hora in list order whose chosen time is
        // strictly after now; otherwise the result is null.
        if (Utils.isToday(diaRot.getDia())) {
            for (Hora hora : diaRot.getHoras()) {
                if (hora.getLocalEscolhido().getHora().after(new GregorianCalendar())) {
                    return hora.getLocalEscolhido().getLocal();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    private Local getAvisitarAgora(DiaRoteiro diaRot) {
        Local ret = null;
        if (Utils.isToday(diaRot.getDia())) {
            for (Hora hora : diaRot.getHoras()) {
                GregorianCalendar horaEscolhida = hora.getLocalEscolhido().getHora();
                GregorianCalendar ag = new GregorianCalendar();
                // Every Hora at or before now overwrites ret, so the result is the last such Hora
                // in list order; equal milliseconds count as now.
                if (horaEscolhida.before(ag) || (horaEscolhida.getTimeInMillis() == ag.getTimeInMillis())) {
                    ret = hora.getLocalEscolhido().getLocal();
                }
            }
        }
        return ret;
    }

    public void editarTudo(boolean editar, HashMap<String, NovaPosicaoAux> posicoesNovas) {
        this.editarTudo = editar;
        // With null, the map is rebuilt from each Hora's current choice; otherwise the caller's
        // map is kept and shared.
        if (posicoesNovas == null) {
            this.posicoesNovas = new HashMap<>();
            initPosicoes();
        } else {
            this.posicoesNovas = posicoesNovas;
        }
    }

    /**
     * Creates one entry per Hora id holding its day id, chosen LocalInfo and selected position; a
     * repeated id keeps only the last Hora.
     */
    private void initPosicoes() {
        posicoesNovas = new HashMap<>();
        for (DiaRoteiro diaRot : dias) {
            for (Hora hora : diaRot.getHoras()) {
                NovaPosicaoAux novaPos = new NovaPosicaoAux(hora.getId(), diaRot.getId(), hora.getLocalEscolhido(),
                        hora.getSelectedPosition());
                posicoesNovas.put(hora.getId(), novaPos);
            }
        }
    }

    /**
     * Returns the field itself, so the caller sees later changes made to it.
     */
    public HashMap<String, NovaPosicaoAux> getPosicoesNovas() {
        return posicoesNovas;
    }
}
