/*
 * Callback pair: success passes an int resource id, and failure passes nothing.
 */
package welmevan.com.lisboacool.listeners;

public interface WeatherListener {

    void weatherReady(int resID);
    void weatherError();
}
