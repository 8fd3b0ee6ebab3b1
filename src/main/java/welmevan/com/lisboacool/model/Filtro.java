package welmevan.com.lisboacool.model;

import java.io.Serializable;

/**
 * A filter entry made of a tid, an int image id and a selected flag. Only selected can change
 * after construction, through setSelected.
 */
public class Filtro implements Serializable {

    private String tid;
    private boolean selected;
    private int idImage;

    public Filtro(String tid, boolean selected, int idImage){
        this.tid = tid;
        this.selected = selected;
        this.idImage = idImage;
    }

    public String getTid() {
        return tid;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getIdImage() {
        return idImage;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
