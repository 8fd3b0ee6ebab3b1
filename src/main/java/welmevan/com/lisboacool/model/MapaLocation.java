/*
 * Holds the data for one map point: coordinates, a Local, two flags, image references and two
 * optional detail objects of different kinds. Every field is set once in the constructor and
 * exposed only through getters, so an instance does not change after it is built.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;

public class MapaLocation implements Serializable{

    private double lat;
    private double lon;
    private Local local;
    private boolean anterior;
    private boolean actual;
    private String imagemAccaoURL;
    private String imagemAccaoInterna;
    private LocalInfo info;
    private AquiPertoInfo infoAquiPerto;

    /**
     * Takes imagemAccaoInterna before imagemAccaoURL, the reverse of LocalInfo's constructor, so
     * argument order matters when copying one object's values into the other.
     */
    public MapaLocation(double lat, double lon, Local local, boolean anterior, boolean actual, String imagemAccaoInterna, String imagemAccaoURL, LocalInfo info, AquiPertoInfo infoAquiPerto) {
        this.lat = lat;
        this.lon = lon;
        this.local = local;
        this.anterior = anterior;
        this.actual = actual;
        this.imagemAccaoURL = imagemAccaoURL;
        this.imagemAccaoInterna = imagemAccaoInterna;
        this.info = info;
        this.infoAquiPerto = infoAquiPerto;
    }

    public LocalInfo getInfo() {
        return info;
    }

    public String getImagemAccaoURL() {
        return imagemAccaoURL;
    }

    public String getImagemAccaoInterna() {
        return imagemAccaoInterna;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isAnterior() {
        return anterior;
    }

    public boolean isActual() {
        return actual;
    }

    public Local getLocal() {
        return local;
    }

    public AquiPertoInfo getInfoAquiPerto() {
        return infoAquiPerto;
    }
}
