/*
 * Result callback: success delivers an ArrayList of EspacoDono, and failure delivers only an error
 * string.
 */
package welmevan.com.lisboacool.listeners;

import welmevan.com.lisboacool.model.EspacoDono;

import java.util.ArrayList;

public interface EspacoDonosListener {

    void listaEspacosDonosOk(ArrayList<EspacoDono> listaSpacos);
    void listaEspacosDonosErro(String erro);
}
