/*
 * Holds an address with postal code, phone and coordinates, and is Serializable. id is a nullable
 * Integer, so an address can exist without an id until setId assigns one.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;

public class MoradaInfo implements Serializable {

    private Integer id;
    private String morada;
    private String codigoPostal;
    private String telefone;
    private double lat;
    private double lon;

    /**
     * Delegates with a null id; the primitive coordinates are boxed to match the other
     * constructor.
     */
    public MoradaInfo(String morada, String codigoPostal, String telefone, double lat, double lon) {
        this(null, morada, codigoPostal, telefone, lat, lon);
    }

    /**
     * lat and lon arrive as Double but are unboxed into double fields, so passing null for either
     * throws NullPointerException.
     */
    public MoradaInfo(Integer id, String morada, String codigoPostal, String telefone, Double lat, Double lon) {
        this.id = id;
        this.morada = morada;
        this.codigoPostal = codigoPostal;
        this.telefone = telefone;
        this.lat = lat;
        this.lon = lon;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMorada() {
        return morada;
    }

    public void setMorada(String morada) {
        this.morada = morada;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
