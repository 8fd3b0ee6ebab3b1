/*
 * Passes tid and categoria to the KeyValue constructor and adds a Drawable image, which has a
 * getter only.
 */
package welmevan.com.lisboacool.model;

import android.graphics.drawable.Drawable;

public class CategoriaLocal extends KeyValue {

    private Drawable img;

    public CategoriaLocal(String tid, String categoria, Drawable img){
        super(tid, categoria);
        this.img = img;
    }

    public Drawable getImg(){
        return img;
    }
}
