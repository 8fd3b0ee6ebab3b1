/*
 * Result callback: success passes an ArrayList of Mensagem, and failure passes an error string
 * instead.
 */
package welmevan.com.lisboacool.listeners;

import welmevan.com.lisboacool.model.Mensagem;

import java.util.ArrayList;

public interface MensagensListener {
    void mensagensActualizadasSuccess( ArrayList<Mensagem> mensagens);
    void mensagensActualizadasError(String error);
}
