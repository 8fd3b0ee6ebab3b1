/*
 * Hands a WeatherListener the drawable for one day's forecast. getTempo reads the icon from the
 * local weather table and, only on a miss, queues a Volley GET to urlPrevisao, stores every
 * returned day and reads the table again. getImagem maps the icon code to a drawable. A hit
 * answers before getTempo returns; a miss answers later, from a Volley callback.
 */
package welmevan.com.lisboacool.utils;

import android.util.Log;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.databaselocal.WeatherDataSource;
import welmevan.com.lisboacool.listeners.WeatherListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.GregorianCalendar;

/**
 * O tempo previsto para um dia em Lisboa: a imagem da previsao, ou -1 quando o dia esta fora dela.
 * As previsoes ficam guardadas na tabela weather e servem durante o dia em que foram feitas.
 */
public class Weather {

    // o servico de previsao diaria (formato OpenWeatherMap); uma definicao aponta-o para outra maquina
    public static String urlPrevisao = "http://api.openweathermap.org/data/2.5/forecast/daily?q=Lisbon,pt&cnt=16";

    public static void getTempo(final GregorianCalendar dia, final WeatherListener listener) {
        final WeatherDataSource previsoes = AppController.getmInstance().getWeatherDataSource();
        // A null icon means the table has nothing for this day, so the network is asked.
        String icone = previsoes.getIcone(dia);
        if (icone != null) {
            listener.weatherReady(getImagem(icone));
            return;
        }

        JsonObjectRequest pedido = new JsonObjectRequest(Request.Method.GET, urlPrevisao, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray lista = response.getJSONArray("list");
                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject previsao = lista.getJSONObject(i);
                                GregorianCalendar data = new GregorianCalendar();
                                // dt is in seconds, so it is scaled to milliseconds: 1500000000
                                // becomes 1500000000000.
                                data.setTimeInMillis(previsao.getLong("dt") * 1000L);
                                // Only the first entry of each day's weather array is kept.
                                previsoes.guardarIcone(data, previsao.getJSONArray("weather").getJSONObject(0).getString("icon"));
                            }
                            String icone = previsoes.getIcone(dia);
                            // The day is read back from the table rather than picked out of the
                            // reply, so a day the reply did not cover still ends in the null
                            // check.
                            listener.weatherReady(icone == null ? -1 : getImagem(icone));
                        } catch (JSONException e) {
                            // A missing key or wrong type anywhere raises JSONException; days
                            // already stored before it stay in the table.
                            listener.weatherError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Weather", "erro: " + error);
                listener.weatherError();
            }
        });
        // Nothing is sent until the request joins AppController's queue, tagged getTempo.
        AppController.getmInstance().addToRequestQueue(pedido, "getTempo");
    }

    // "01d": limpo, "02": poucas nuvens, "03"/"04": nublado, "09"/"10": chuva, "11": trovoada, "13": neve, "50": nevoeiro
    private static int getImagem(String icone) {
        // Only the first two characters decide, so the trailing letter is ignored: "10n" and "10d"
        // both give the rain image, and codes outside the listed cases, such as "04d" or "50n",
        // fall to the clouds image. The icon needs at least two characters.
        switch (icone.substring(0, 2)) {
            case "01":
                return R.drawable.tempo_sol;
            case "02":
                return R.drawable.tempo_sol_nuvens;
            case "09":
            case "10":
            case "11":
            case "13":
                return R.drawable.tempo_chuva;
            default:
                return R.drawable.tempo_nuvens;
        }
    }
}
