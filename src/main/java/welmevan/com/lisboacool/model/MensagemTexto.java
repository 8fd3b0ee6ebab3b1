/*
 * Holds one text message with its id, timestamp, text, sender uid, cid and the eu flag, and is
 * Serializable so it can be written through Java serialization.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class MensagemTexto implements Serializable {

    /**
     * id and cid are the only fields with setters, so they can be filled in after the message is
     * built.
     */
    private int id;
    /**
     * The calendar is kept and returned by reference; changing it outside changes this message's
     * date.
     */
    private GregorianCalendar data;
    private String mensagem;
    private boolean eu;
    private String cid;
    private String uidSender;

    public MensagemTexto(int id, GregorianCalendar data, String mensagem, boolean eu, String cid, String uidSender) {
        this.id = id;
        this.data = data;
        this.mensagem = mensagem;
        this.eu = eu;
        this.cid = cid;
        this.uidSender = uidSender;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public GregorianCalendar getData() {
        return data;
    }

    public String getMensagem() {
        return mensagem;
    }

    public boolean isEu() {
        return eu;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUidSender() {
        return uidSender;
    }
}
