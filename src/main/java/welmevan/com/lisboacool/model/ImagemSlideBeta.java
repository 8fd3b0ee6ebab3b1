/*
 * Same shape as ImagemSlide, but with two caption strings, textoImagem1 and textoImagem2, beside
 * one Drawable. All three are set in the constructor, can be changed through setters and are
 * stored without checks.
 */
package welmevan.com.lisboacool.model;

import android.graphics.drawable.Drawable;

public class ImagemSlideBeta {

    private Drawable imagem;
    private String textoImagem1;
    private String textoImagem2;

    /**
     * Argument order is image, then first text, then second text. Both texts are Strings, so
     * swapped arguments still compile.
     */
    public ImagemSlideBeta(Drawable imagem, String textoImagem1, String textoImagem2){
        this.imagem = imagem;
        this.textoImagem1 = textoImagem1;
        this.textoImagem2 = textoImagem2;
    }

    public String getTextoImagem2() {
        return textoImagem2;
    }

    public void setTextoImagem2(String textoImagem2) {
        this.textoImagem2 = textoImagem2;
    }

    public String getTextoImagem1() {
        return textoImagem1;
    }

    public void setTextoImagem1(String textoImagem1) {
        this.textoImagem1 = textoImagem1;
    }

    public Drawable getImagem() {
        return imagem;
    }

    public void setImagem(Drawable imagem) {
        this.imagem = imagem;
    }
}
