/*
 * Callback pair for a request that yields a JSONArray, with the VolleyError on failure.
 */
package welmevan.com.lisboacool.listeners;

import com.android.volley.VolleyError;

import org.json.JSONArray;

public interface JSONArrayListener {

    void onResponse(JSONArray response);
    void onErrorResponse(VolleyError error);

}
