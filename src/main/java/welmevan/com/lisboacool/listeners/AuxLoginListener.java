/*
 * Two callbacks, criarConta and iniciarSessao, that take no arguments and return nothing.
 */
package welmevan.com.lisboacool.listeners;

public interface AuxLoginListener {
    void criarConta();
    void iniciarSessao();
}
