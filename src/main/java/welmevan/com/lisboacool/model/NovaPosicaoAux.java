/*
 * Bundles a LocalInfo with a string key, an Integer key and an int, all settable, so they can be
 * passed around as one serializable value. The LocalInfo is held by reference, not copied.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;

public class NovaPosicaoAux implements Serializable {

    private String idHora;
    /**
     * A boxed Integer, so it may be null; unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer  idDia;
    private LocalInfo novaPosicao;
    private int novaPosicaoInt;

    public NovaPosicaoAux(String idHora, Integer idDia, LocalInfo novaPosicao, int novaPosicaoInt) {
        this.idHora = idHora;
        this.idDia = idDia;
        this.novaPosicao = novaPosicao;
        this.novaPosicaoInt = novaPosicaoInt;
    }

    public String getIdHora() {
        return idHora;
    }

    public void setIdHora(String idHora) {
        this.idHora = idHora;
    }

    public Integer getIdDia() {
        return idDia;
    }

    public void setIdDia(Integer idDia) {
        this.idDia = idDia;
    }

    public LocalInfo getNovaPosicao() {
        return novaPosicao;
    }

    public void setNovaPosicao(LocalInfo novaPosicao) {
        this.novaPosicao = novaPosicao;
    }

    public int getNovaPosicaoInt() {
        return novaPosicaoInt;
    }

    public void setNovaPosicaoInt(int novaPosicaoInt) {
        this.novaPosicaoInt = novaPosicaoInt;
    }
}
