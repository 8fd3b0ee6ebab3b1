/*
 * Immutable pairing of a GregorianCalendar date, a LocalInfo and an int id. All three are set in
 * the constructor and exposed only through getters.
 */
package welmevan.com.lisboacool.model;

import java.util.GregorianCalendar;

public class AuxAlarmes {

    private GregorianCalendar data;
    private LocalInfo info;
    private int id;

    public AuxAlarmes(GregorianCalendar data, LocalInfo info, int id) {
        this.data = data;
        this.info = info;
        this.id = id;
    }

    public GregorianCalendar getData() {
        return data;
    }

    public LocalInfo getInfo() {
        return info;
    }

    public int getId() {
        return id;
    }
}
