/*
 * Flattens a Roteiro into day headers followed by their Hora entries for building a route, and
 * shows every Hora row in the editable layout. Each row's choice among its possible locals is kept
 * as an index in posicoes, keyed by Hora id. The index starts at 0 for every Hora unless the
 * caller passes a map, which is then shared and updated in place as pages are selected.
 * getPosicoes hands that map back, and getMapaLocations turns a day's current choices into map
 * markers.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.listeners.PageSelectedCriarRoteiroListener;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.MapaLocation;
import welmevan.com.lisboacool.model.Roteiro;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class RecyclerCriarRoteiroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_DIA = 1;
    public static final int TYPE_EDITAR_LOCAL = 2;
    private DateFormat diasFormato = new SimpleDateFormat("EEE, dd");
    private Context context;
    private ArrayList<Object> elementos;
    private Roteiro roteiro;
    private int tamPrimeiroEspaco = 0;
    /**
     * Maps a Hora id to the index of the chosen entry in that Hora's getLocaisPossiveis list.
     */
    private HashMap<String, Integer> posicoes;
    private ArrayList<DiaRoteiro> dias;

    //Edição dos Roteiros
    private boolean jaTemConhecimentoMaisOpcoes = false;
    /**
     * Flat position of the first Hora with several possible locals, or -1 when there is none; the
     * hint is shown there until a page is picked.
     */
    private int posicaoMaisOpcoes = -1;


    public RecyclerCriarRoteiroAdapter(Context c, Roteiro roteiro, HashMap<String, Integer> posicoes) {

        this.context = c;
        this.roteiro = roteiro;
        this.dias = roteiro.getDias();

        initElementos();
        // A map given by the caller is kept rather than copied, so selections made here show up in
        // it.
        if (posicoes == null) {
            initPosicoes();
        } else {
            this.posicoes = posicoes;
        }

        // Altura do primeiro espaço: altura da action bar mais a largura do painel de atalhos
        TypedValue outValue = new TypedValue();
        if (c.getTheme().resolveAttribute(android.R.attr.actionBarSize, outValue, true)) {
            tamPrimeiroEspaco = TypedValue.complexToDimensionPixelSize(outValue.data, c.getResources().getDisplayMetrics());
        }

        int painelAtalhos = c.getResources().getDimensionPixelSize(R.dimen.largura_atalhos);
        tamPrimeiroEspaco += painelAtalhos;
    }

    /**
     * Every Hora starts on its first possible local.
     */
    private void initPosicoes() {
        posicoes = new HashMap<>();
        for (DiaRoteiro diaRoteiro : dias) {
            for (Hora hora : diaRoteiro.getHoras()) {
                posicoes.put(hora.getId(), 0);
            }
        }
    }

    private void initElementos() {

        elementos = new ArrayList<>();

        // pos tracks the flat index of each added element, matching the positions onBindViewHolder
        // later receives.
        int pos = -1;
        boolean maisOpcoesEncontrado = false;
        for (DiaRoteiro diaRot : dias) {
            elementos.add(diaRot);
            pos++;
            for (Hora hora : diaRot.getHoras()) {
                elementos.add(hora);
                pos++;
                if (!maisOpcoesEncontrado && hora.getLocaisPossiveis().size() > 1) {
                    //tem mais de um local
                    posicaoMaisOpcoes = pos;
                    maisOpcoesEncontrado = true;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder viewHolder;

        // Only two row types exist here; everything that is not a day header uses the editable
        // layout.
        if (viewType == TYPE_DIA) {
            View v = LayoutInflater.from(context).inflate(R.layout.roteiro_group, parent, false);
            viewHolder = RecyclerDiaViewHolder.newInstance(v, tamPrimeiroEspaco);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_roteiro, parent, false);
            viewHolder = RecyclerItemCriarRoteiroViewHolder.newInstance(context, v);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        Object e = elementos.get(position);

        if (e instanceof DiaRoteiro) {
            RecyclerDiaViewHolder h = (RecyclerDiaViewHolder) holder;
            DiaRoteiro diaRot = (DiaRoteiro) e;
            h.setEspacoPrimeiroELinha(position == 0, position != 0);
            h.setTagDiaRoteiro(diaRot.getNumeroDia() - 1);
            h.setDiaRoteiroTextView(diasFormato.format(diaRot.getDia().getTime()));
        } else {
            final RecyclerItemCriarRoteiroViewHolder h = (RecyclerItemCriarRoteiroViewHolder) holder;
            // The last row always gets extra bottom space, and every row except the last draws the
            // divider.
            h.setUltimoEspacoExtra(position == (getItemCount() - 1));
            h.setLinhaFimEspaco(position != getItemCount() - 1);
            Hora hora = (Hora) e;

            // The day index comes from the date of the first possible local's time, so every Hora
            // needs at least one possible local.
            h.setHora(hora, posicoes.get(hora.getId()), findDiaPos(hora.getLocaisPossiveis().get(0).getHora()), new PageSelectedCriarRoteiroListener() {
                @Override
                public void pageSelected(String idHora, int posSelected) {
                    // Records the new index for this Hora in the shared map and hides the hint for
                    // good, since the flag is checked at every later bind.
                    posicoes.remove(idHora);
                    posicoes.put(idHora, posSelected);
                    h.setPrimeiroEspacoIndicator(false);
                    jaTemConhecimentoMaisOpcoes = true;
                }
            });


            h.setPrimeiroEspacoIndicator(position == posicaoMaisOpcoes && !jaTemConhecimentoMaisOpcoes);
        }
    }

    /**
     * Returns the index of the first day whose year, month and day of month match time, ignoring
     * the time of day; with no match it returns dias.size(). For days on the 3rd, 4th and 5th of a
     * month and a time on the 4th, the result is 1.
     */
    private int findDiaPos(GregorianCalendar time) {
        int i = 0;
        for (DiaRoteiro dia : dias) {
            if (dia.getDia().get(GregorianCalendar.YEAR) == time.get(GregorianCalendar.YEAR)
                    && dia.getDia().get(GregorianCalendar.MONTH) == time.get(GregorianCalendar.MONTH)
                    && dia.getDia().get(GregorianCalendar.DAY_OF_MONTH) == time.get(GregorianCalendar.DAY_OF_MONTH)) {
                return i;
            }
            i++;
        }
        return i;
    }

    @Override
    public int getItemCount() {
        return (elementos == null) ? 0 : elementos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // differentiate between various view types
        Object e = elementos.get(position);
        int tipo;
        if (e instanceof DiaRoteiro) {
            tipo = TYPE_DIA;
        } else {
            tipo = TYPE_EDITAR_LOCAL;
        }
        return tipo;
    }


    private ArrayList<MapaLocation> getMapaLocations(DiaRoteiro diaRot) {
        ArrayList<MapaLocation> mapaLocs = new ArrayList<>();

        for (Hora hora : diaRot.getHoras()) {
            // The stored index picks the LocalInfo, so each Hora id needs an entry in posicoes or
            // the unboxing throws; free-time places are skipped, and no marker is flagged as next
            // or current.
            LocalInfo locInfo = hora.getLocaisPossiveis().get(posicoes.get(hora.getId()));
            Local loc = locInfo.getLocal();
            if (!loc.isHoraLivre()) {
                MapaLocation mapaLoc = new MapaLocation(locInfo.getLat(), locInfo.getLon(), loc,
                        false,
                        false,
                        locInfo.getImagemAccaoInterna(), locInfo.getImagemAccaoURL(), locInfo, null);
                mapaLocs.add(mapaLoc);
            }
        }
        return mapaLocs;
    }


    public HashMap<String, Integer> getPosicoes() {
        return posicoes;
    }
}
