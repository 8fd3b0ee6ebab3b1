/*
 * Has no fields or methods; only its type carries information.
 */
package welmevan.com.lisboacool.model;

public class SyncMensagensEvent {
}
