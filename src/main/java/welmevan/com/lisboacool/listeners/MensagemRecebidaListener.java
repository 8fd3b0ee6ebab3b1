package welmevan.com.lisboacool.listeners;

import welmevan.com.lisboacool.model.LocalInfo;

/**
 * Interface para notificar quando uma mensagem é recebida.
 */
public interface MensagemRecebidaListener {

    void mensagemRecebida(String titulo);
    /**
     * Only alarmeLocal carries data. The other alarm callbacks take no arguments.
     */
    void alarmeLocal(LocalInfo info);
    void alarmeChegarLisboa();
    void alarmeFeedBack();
    void alarmeIniciarPlano();

}
