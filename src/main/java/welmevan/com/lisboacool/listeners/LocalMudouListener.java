/*
 * Single callback that receives only the nid string of a local.
 */
package welmevan.com.lisboacool.listeners;

public interface LocalMudouListener {

    void localAlterado(String nid);
}
