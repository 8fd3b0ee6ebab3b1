/*
 * One callback that reports three independent flags. Any combination of them may be true at once.
 */
package welmevan.com.lisboacool.listeners;

public interface SemLocalizacaoListener {

    void okClick(boolean askPermissions, boolean activateGPS, boolean noLastPosition);
}
