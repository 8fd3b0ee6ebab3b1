/*
 * One day, with a calendar date, a day number and a list of Hora entries. It is Serializable, and
 * only id and numeroDia can be changed after construction.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class DiaRoteiro implements Serializable {

    /**
     * Integer so that it can be null. Callers of getId must handle null.
     */
    private Integer id;
    private GregorianCalendar dia;
    private int numeroDia;
    private ArrayList<Hora> horas;

    /**
     * Leaves id null until setId assigns one.
     */
    public DiaRoteiro(GregorianCalendar dia, int numeroDia, ArrayList<Hora> horas) {
        this.id = null;
        this.dia = dia;
        this.numeroDia = numeroDia;
        this.horas = horas;
    }

    public DiaRoteiro(Integer id, GregorianCalendar dia, int numeroDia, ArrayList<Hora> horas) {
        this.id = id;
        this.dia = dia;
        this.numeroDia = numeroDia;
        this.horas = horas;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public GregorianCalendar getDia() {
        return dia;
    }

    public int getNumeroDia() {
        return numeroDia;
    }

    /**
     * Returns the stored list itself, so edits made through it change this day.
     */
    public ArrayList<Hora> getHoras() {
        return horas;
    }

    public void setNumeroDia(int numeroDia) {
        this.numeroDia = numeroDia;
    }
}
