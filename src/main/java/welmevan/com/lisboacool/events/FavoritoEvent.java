/*
 * Holds a favourite state with both keys of a local, the string nid and the int id, so a receiver
 * can match by either. Nothing can change after construction.
 */
package welmevan.com.lisboacool.events;

public class FavoritoEvent {

    private boolean favorito;
    private String localNid;
    private int localId;

    public FavoritoEvent( boolean favorito, String localNid, int localId){
        this.favorito = favorito;
        this.localNid = localNid;
        this.localId = localId;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public String getLocalNid() {
        return localNid;
    }

    public int getLocalId() {
        return localId;
    }
}
