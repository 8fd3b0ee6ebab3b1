/*
 * Volley request that sends a JSONObject as the body and parses the response as a JSONArray.
 */
package welmevan.com.lisboacool.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Pedido Volley que envia um JSONObject no corpo e recebe um JSONArray.
 */
public class JsonArrayRequestWithParams extends JsonRequest<JSONArray> {

    public JsonArrayRequestWithParams(int method, String url, JSONObject params,
                                      Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // params must not be null, because toString is called on it here.
        super(method, url, params.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, with Volley's PROTOCOL_CHARSET as the
            // fallback when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Cache headers from the response are kept so Volley's cache can use them.
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A bad encoding or invalid JSON becomes a ParseError, which goes to the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }
}
