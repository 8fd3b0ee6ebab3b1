package welmevan.com.lisboacool.listeners;

public interface WeatherListener {

    void weatherReady(int temp);
    void weatherError();
}
