/*
 * Holds one place entry: a Local plus position, category, average price, visit time, image
 * references and a chosen flag. The two constructors differ only in the id, which the first leaves
 * null so it can be assigned later through setId. Position, category, price, visit time and the
 * warning flag have getters only, so they are fixed once the object is built; the other fields can
 * be changed. Implementing Serializable means the Local held here must also be serializable, or
 * writing this object throws NotSerializableException.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.GregorianCalendar;

public class LocalInfo implements Serializable {

    private Integer id;

    private Local local;
    /**
     * A boxed Boolean, so it can be null as a third state beside true and false; unboxing a null
     * value from getFeedBackPos throws NullPointerException.
     */
    private Boolean feedBackPos;
    /**
     * GregorianCalendar is mutable, and getHora returns this same instance, so changes a caller
     * makes to it also change this object.
     */
    private GregorianCalendar hora;
    private boolean escolhido;
    private double lat;
    private double lon;
    private String categoriaEspaco;
    private BigDecimal precoMedio;
    private int visitTime;
    private boolean showWarningReservation;
    private String imagemAccaoURL;
    private String imagemAccaoInterna;

    public LocalInfo(Local local, Boolean feedBackPos, GregorianCalendar hora, boolean escolhido, double lat, double lon, String categoriaEspaco, BigDecimal precoMedio, int visitTime, boolean showWarningReservation, String imagemAccaoURL, String imagemAccaoInterna) {
        id = null;
        this.local = local;
        this.feedBackPos = feedBackPos;
        this.hora = hora;
        this.escolhido = escolhido;
        this.lat = lat;
        this.lon = lon;
        this.categoriaEspaco = categoriaEspaco;
        this.precoMedio = precoMedio;
        this.visitTime = visitTime;
        this.showWarningReservation = showWarningReservation;
        this.imagemAccaoURL = imagemAccaoURL;
        this.imagemAccaoInterna = imagemAccaoInterna;
    }

    /**
     * Used when the id is already known; otherwise it sets the same fields as the constructor
     * above.
     */
    public LocalInfo(Integer id, Local local, Boolean feedBackPos, GregorianCalendar hora, boolean escolhido, double lat, double lon, String categoriaEspaco, BigDecimal precoMedio, int visitTime, boolean showWarningReservation, String imagemAccaoURL, String imagemAccaoInterna) {
        this.id = id;
        this.local = local;
        this.feedBackPos = feedBackPos;
        this.hora = hora;
        this.escolhido = escolhido;
        this.lat = lat;
        this.lon = lon;
        this.categoriaEspaco = categoriaEspaco;
        this.precoMedio = precoMedio;
        this.visitTime = visitTime;
        this.showWarningReservation = showWarningReservation;
        this.imagemAccaoURL = imagemAccaoURL;
        this.imagemAccaoInterna = imagemAccaoInterna;
    }


    public String getImagemAccaoURL() {
        return imagemAccaoURL;
    }

    public void setImagemAccaoURL(String imagemAccaoURL) {
        this.imagemAccaoURL = imagemAccaoURL;
    }

    public String getImagemAccaoInterna() {
        return imagemAccaoInterna;
    }

    public void setImagemAccaoInterna(String imagemAccaoInterna) {
        this.imagemAccaoInterna = imagemAccaoInterna;
    }

    public int getVisitTime() {
        return visitTime;
    }

    public String getCategoriaEspaco() {
        return categoriaEspaco;
    }

    public BigDecimal getPrecoMedio() {
        return precoMedio;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isEscolhido() {
        return escolhido;
    }

    public void setEscolhido(boolean escolhido) {
        this.escolhido = escolhido;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Lets an entry built without an id receive one later; null is accepted and restores the
     * unassigned state.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Local getLocal() {
        return local;
    }

    public void setLocal(Local local) {
        this.local = local;
    }

    public Boolean getFeedBackPos() {
        return feedBackPos;
    }

    public void setFeedBackPos(Boolean feedBackPos) {
        this.feedBackPos = feedBackPos;
    }

    public GregorianCalendar getHora() {
        return hora;
    }

    public void setHora(GregorianCalendar hora) {
        this.hora = hora;
    }

    public boolean isShowWarningReservation() {
        return showWarningReservation;
    }
}
