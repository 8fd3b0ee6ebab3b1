/*
 * Pairs a Drawable with its caption text. Each has a getter and a setter, and nothing is checked.
 */
package welmevan.com.lisboacool.model;

import android.graphics.drawable.Drawable;

public class ImagemSlide {

    private Drawable imagem;
    private String textoImagem;

    /**
     * Either argument may be null. Both are stored as given.
     */
    public ImagemSlide( Drawable imagem, String textoImagem){
        this.imagem = imagem;
        this.textoImagem = textoImagem;
    }

    public Drawable getImagem() {
        return imagem;
    }

    public void setImagem(Drawable imagem) {
        this.imagem = imagem;
    }

    public String getTextoImagem() {
        return textoImagem;
    }

    public void setTextoImagem(String textoImagem) {
        this.textoImagem = textoImagem;
    }
}
