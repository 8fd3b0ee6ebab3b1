/*
 * Immutable holder of four values set once by the constructor: a reset flag, an espaco flag with
 * an espaco nid, and a utilizador flag.
 */
package welmevan.com.lisboacool.events;

public class ContadorMensagens {

    private boolean resetContadores;
    private boolean espaco;
    /**
     * Stored independently of espaco. Nothing forces it to be set only when espaco is true, so it
     * may be null.
     */
    private String nidEspaco;
    private boolean utilizador;

    public ContadorMensagens(boolean resetContadores, boolean espaco, String nidEspaco, boolean utilizador){
        this.resetContadores = resetContadores;
        this.espaco = espaco;
        this.nidEspaco = nidEspaco;
        this.utilizador = utilizador;
    }

    public boolean isEspaco() {
        return espaco;
    }

    public String getNidEspaco() {
        return nidEspaco;
    }

    public boolean isUtilizador() {
        return utilizador;
    }

    public boolean isResetContadores() {
        return resetContadores;
    }
}
