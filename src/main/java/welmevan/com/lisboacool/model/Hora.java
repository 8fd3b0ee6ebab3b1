package welmevan.com.lisboacool.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an id and a list of candidate LocalInfo entries, and works out which candidate is chosen.
 * The chosen position is found once by scanning the isEscolhido flags and is then cached in
 * posLocalEscolhido.
 */
public class Hora implements Serializable {

    private String id;
    private ArrayList<LocalInfo> locaisPossiveis;
    /**
     * Null means not yet resolved. Later changes to the isEscolhido flags are not seen until
     * setPosLocalEscolhido replaces or clears this value.
     */
    private Integer posLocalEscolhido;

    public Hora(String id, ArrayList<LocalInfo> locaisPossiveis) {
        this.id = id;
        this.locaisPossiveis = locaisPossiveis;
    }

    public String getId() {
        return id;
    }

    public ArrayList<LocalInfo> getLocaisPossiveis() {
        return locaisPossiveis;
    }

    /**
     * Throws if locaisPossiveis is empty, because position 0 is used when nothing is flagged.
     */
    public LocalInfo getLocalEscolhido(){
        return locaisPossiveis.get(getSelectedPosition());
    }

    public int getSelectedPosition(){
        // Procura e guarda a posição do local escolhido na primeira chamada.
        if(posLocalEscolhido == null){
            int count = 0;
            // Stops at the first flagged entry, so the lowest index wins. Example: flags false,
            // true, true give 1.
            for(LocalInfo oneLocal : locaisPossiveis){
                if(oneLocal.isEscolhido()){
                    posLocalEscolhido = count;
                    break;
                }
                count++;
            }
        }

        // nenhum escolhido: o primeiro, o que se mostra primeiro
        return posLocalEscolhido != null ? posLocalEscolhido : 0;
    }

    public void setPosLocalEscolhido(Integer posLocalEscolhido) {
        this.posLocalEscolhido = posLocalEscolhido;
    }
}
