/*
 * Callback pair: onResponse receives a raw, untyped List, and onErrorResponse receives the Volley
 * error.
 */
package welmevan.com.lisboacool.listeners;

import com.android.volley.VolleyError;

import java.util.List;

public interface ArrayListener {
    void onResponse(List array);
    void onErrorResponse(VolleyError error);
}
