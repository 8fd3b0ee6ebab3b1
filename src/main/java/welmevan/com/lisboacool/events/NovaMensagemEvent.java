/*
 * Carries the text of a new message; Lombok generates getMensagem for the field.
 */
package welmevan.com.lisboacool.events;

import lombok.Getter;

@Getter
public class NovaMensagemEvent {

    private String mensagem;

    public NovaMensagemEvent(String mensagem) {
        this.mensagem = mensagem;
    }
}
