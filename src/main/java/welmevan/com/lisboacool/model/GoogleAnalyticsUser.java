/*
 * Immutable pair of an integer id and a code string, set once in the constructor and only read
 * afterwards.
 */
package welmevan.com.lisboacool.model;

public class GoogleAnalyticsUser {

    private int id;
    private String codigo;

    public GoogleAnalyticsUser(int id, String codigo) {
        this.id = id;
        this.codigo = codigo;
    }

    public int getId() {
        return id;
    }

    public String getCodigo() {
        return codigo;
    }
}
