/*
 * Single callback that receives one NovaPosicaoAux value when a page is selected.
 */
package welmevan.com.lisboacool.listeners;

import welmevan.com.lisboacool.model.NovaPosicaoAux;

public interface PageSelectedListener {

    void pageSelected(NovaPosicaoAux novaPosicoes);
}
