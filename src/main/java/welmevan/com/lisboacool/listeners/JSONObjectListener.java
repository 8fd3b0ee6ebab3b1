/*
 * Callback pair for a request that yields a JSONObject, with the VolleyError on failure.
 */
package welmevan.com.lisboacool.listeners;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface JSONObjectListener {

    void onResponse(JSONObject response);
    void onErrorResponse(VolleyError error);

}
