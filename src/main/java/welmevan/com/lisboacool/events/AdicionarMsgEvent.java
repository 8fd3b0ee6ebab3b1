/*
 * Carries one message as two parts, a Mensagem and a MensagemTexto, plus a novo flag. Every field
 * has a getter and a setter, and nothing checks or copies the values.
 */
package welmevan.com.lisboacool.events;

import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemTexto;

public class AdicionarMsgEvent {

    private Mensagem message;
    private MensagemTexto mensagem;
    private boolean novo;


    /**
     * Any argument may be null. The references are stored exactly as passed.
     */
    public AdicionarMsgEvent(Mensagem message, MensagemTexto mensagem, boolean novo) {
        this.message = message;
        this.mensagem = mensagem;
        this.novo = novo;
    }

    public boolean isNovo() {
        return novo;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    public Mensagem getMessage() {
        return message;
    }

    public void setMessage(Mensagem message) {
        this.message = message;
    }

    public MensagemTexto getMensagem() {
        return mensagem;
    }

    public void setMensagem(MensagemTexto mensagem) {
        this.mensagem = mensagem;
    }
}
