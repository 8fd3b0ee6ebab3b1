/*
 * A plain mutable holder for one message's fields: two ids, a creation time, the text and a sender
 * id, all set by the constructor and each replaceable through its setter. Unlike the other model
 * classes here, it does not implement Serializable, so Java serialization cannot write it.
 */
package welmevan.com.lisboacool.model;

import java.util.GregorianCalendar;

public class MensagemJSON {
    private String cid;
    /**
     * A mutable calendar that is shared by reference with callers of getCreated.
     */
    private GregorianCalendar created;
    private String message;
    private String nidSender;
    private String spaceNid;

    public MensagemJSON(String cid, GregorianCalendar created, String message, String nidSender, String spaceNid) {
        this.cid = cid;
        this.created = created;
        this.message = message;
        this.nidSender = nidSender;
        this.spaceNid = spaceNid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public GregorianCalendar getCreated() {
        return created;
    }

    public void setCreated(GregorianCalendar created) {
        this.created = created;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNidSender() {
        return nidSender;
    }

    public void setNidSender(String nidSender) {
        this.nidSender = nidSender;
    }

    public String getSpaceNid() {
        return spaceNid;
    }

    public void setSpaceNid(String spaceNid) {
        this.spaceNid = spaceNid;
    }
}
