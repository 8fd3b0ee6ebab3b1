/*
 * Single callback that receives a date string and an int day number.
 */
package welmevan.com.lisboacool.listeners;

public interface PageSelectedCriarRoteiroListener {

    void pageSelected(String data, int numeroDia);
}
