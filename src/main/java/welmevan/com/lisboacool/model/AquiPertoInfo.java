/*
 * Holds one nearby entry: a category tid, the Local, a preformatted distance string, the street
 * used, tempoAPe and an open-now flag, all fixed at construction. getTempoAPeString treats
 * tempoAPe as minutes and turns it into localised hour and minute text.
 */
package welmevan.com.lisboacool.model;

import android.content.Context;

import welmevan.com.lisboacool.R;

import java.io.Serializable;

public class AquiPertoInfo implements Serializable {

    private String tidCategoria;
    private Local local;
    private String distanceKm;
    private String ruaUsada;
    private Double tempoAPe;
    private boolean abertoAgora;



    /**
     * The parameter order puts ruaUsada before distanceKm, which is the reverse of the field
     * order. Both are Strings, so swapped arguments still compile.
     */
    public AquiPertoInfo(String tidCategoria, Local local, String ruaUsada, String distanceKm, Double tempoAPe, boolean abertoAgora){
        this.tidCategoria = tidCategoria;
        this.local = local;
        this.ruaUsada = ruaUsada;
        this.distanceKm = distanceKm;
        this.tempoAPe = tempoAPe;
        this.abertoAgora = abertoAgora;

    }

    public String getTidCategoria() {
        return tidCategoria;
    }

    public Local getLocal() {
        return local;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public String getRuaUsada() {
        return ruaUsada;
    }

    public Double getTempoAPe() {
        return tempoAPe;
    }

    public boolean isAbertoAgora() {
        return abertoAgora;
    }

    /**
     * horas is tempoAPe/60 and minutos is tempoAPe%60, both truncated to int. Example: 135.7 gives
     * 2 and 15, so the result is "2", the hour_sigla text, a space, "15" and the min_sigla text. A
     * null tempoAPe throws on unboxing.
     */
    public String getTempoAPeString(Context context){
        int horas = (int) (tempoAPe/60);
        int minutos = (int) (tempoAPe%60);
        String result = "";
        if(horas > 0){
            result=horas+ " " + context.getResources().getString(R.string.hour_sigla);
        }
        // Below one minute, including 0, both parts are skipped and the result is empty. A value
        // of 60 yields only the hour part.
        if(minutos > 0){
            // The space is added only when an hour part was already written.
            if(!result.isEmpty()){
                result+= " ";
            }
            result+=minutos+" " + context.getResources().getString(R.string.min_sigla);
        }

        return result;
    }
}
