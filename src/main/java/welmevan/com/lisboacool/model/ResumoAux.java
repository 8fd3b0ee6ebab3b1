/*
 * Holds one summary row of three ints; Roteiro.getResumo fills them with a drawable resource id, a
 * count above zero, and a plurals resource id used to word that count.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;

public class ResumoAux implements Serializable {

    private int idIcon;
    private int total;
    private int idString;

    public ResumoAux(int idIcon, int total, int idString) {
        this.idIcon = idIcon;
        this.total = total;
        this.idString = idString;
    }

    public int getIdIcon() {
        return idIcon;
    }

    public void setIdIcon(int idIcon) {
        this.idIcon = idIcon;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIdString() {
        return idString;
    }

    public void setIdString(int idString) {
        this.idString = idString;
    }
}
