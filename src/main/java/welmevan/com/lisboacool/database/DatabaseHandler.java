/*
 * Sends the app's JSON requests to its backend through a Volley request queue and offers one
 * static method per server operation (login, messages, spaces, nearby results, country list, user
 * edits and roteiro nodes). Each low-level sender builds the URL as jsonCaminho, then an optional
 * language prefix, then jsonPost, then the endpoint. It adds a JSON Content-Type header and the
 * session Cookie from AppController, applies the shared retry policy and queues the request under
 * a tag. The API methods fill a parameter map, often wrapping field values in {"und":[...]}
 * objects, and hand it to one of those senders. Login replies are turned into a Utilizador stored
 * on AppController, and later calls read the uid back from AppController.getUser_2(). Every result
 * arrives asynchronously through a JSONObjectListener or JSONArrayListener.
 */
package welmevan.com.lisboacool.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.Country;
import welmevan.com.lisboacool.model.Filtro;
import welmevan.com.lisboacool.model.Utilizador;
import welmevan.com.lisboacool.utils.JsonArrayRequestWithParams;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every method shares the same base URL, path segment, retry
 * settings and date formatter.
 */
public class DatabaseHandler {

    /**
     * Class.toString() yields "class " followed by the fully qualified name, and that string is
     * the log tag.
     */
    private static String TAG = DatabaseHandler.class.toString();

    //servidor
    public static String jsonCaminho = "https://app-backend.example/";
    /**
     * Path segment placed after jsonCaminho and any language prefix, so a plain request goes to
     * jsonCaminho + "lcrest/" + endpoint; jsonCaminho is public and also serves as the base of
     * avatar image paths.
     */
    private static String jsonPost = "lcrest/";

    // time out para todos os pedidos ao servidor
    // time_out - valor em milisegundos que demora até resultar como time out
    // maxRetries - numero máximo de tentativas quando time_out expira
    private static int time_out = 120 * 100 * 3;
    /**
     * Page size of the nearby query: getAquiPerto sends offset = currentPage * 20 and limit = 20,
     * so page 2 asks for results 40 to 59.
     */
    private static final int resultAquiPerto = 20;
    /**
     * Used with time_out (120 * 100 * 3 = 36000 ms) in every DefaultRetryPolicy: after a timeout
     * Volley sends the request at most once more before the error listener runs.
     */
    private static int maxRetries = 1;

    /**
     * Formats roteiro arrival and departure dates as two-digit day, two-digit month and four-digit
     * year separated by slashes; this single SimpleDateFormat instance is shared by all calls.
     */
    public static DateFormat dateEvalDateFormat = new SimpleDateFormat("dd/MM/yyyy");


    /*************************************************
     ******************* JSONArray *******************
     ************************************************/

    /*
    * Fazer um pedido ao servidor, e retorna um JSONArray ao invocador via listener, se for bem sucedido
    * endpoint -> endereço do servidor + caminho (para um pedido deve ser passado apenas o caminho)
    * listener -> JSONArrayListener para poder devolver uma resposta
    * tag -> Tag para identificar o pedido
    * cancelPrevious -> Boolean. True se queremos cancelar os pedidos anteriores com a mesma tag (usado apenas para o pedido 'getAquiPerto')
    * */
    public static void getJSONArray(String endpoint, final JSONArrayListener listener, String tag, boolean cancelPrevious) {

        // Volley's cancelAll(tag) drops pending requests with this tag, and their listeners are
        // not called; getAquiPerto passes true so that only the newest nearby page request
        // answers.
        if (cancelPrevious)
            AppController.getmInstance().getRequestQueue().cancelAll(tag);

        // The three-argument JsonArrayRequest is a GET with no body, so everything must go in the
        // URL; endpoint may carry its own query string, as getAquiPerto's does.
        JsonArrayRequest req = new JsonArrayRequest(jsonCaminho + jsonPost + endpoint,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                // The error is logged and then handed on unchanged, so the caller sees Volley's
                // own error type and message.
                listener.onErrorResponse(error);
            }
        }) {

            // Volley calls getHeaders when the request is sent, so the cookie read below is the
            // one held at send time, not when the request was built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                try {
                    // If reading the session cookie throws a NullPointerException, the trace is
                    // printed and the request still goes out with only the Content-Type header.
                    headers.put("Cookie", AppController.getmInstance().getSessionCookie());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return headers;
            }
        };

        // Logs the full URL, query string included.
        Log.d("URL",jsonCaminho + jsonPost + endpoint);
        req.setRetryPolicy(new DefaultRetryPolicy(time_out, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag given here is what cancelAll(tag) matches later.
        AppController.getmInstance().addToRequestQueue(req, tag);
    }

    //método para enviar um JSON Array por POST
    public static void postJSONArray(String endpoint, final Map<String, String> params, final JSONArrayListener listener, String tag) {

        //criar o JSONArray
        JsonArrayRequestWithParams jsArray = new JsonArrayRequestWithParams(Request.Method.POST, jsonCaminho + jsonPost + endpoint,
                (params == null) ? new JSONObject() : new JSONObject(params), new Response.Listener<JSONArray>() {
            // The params map becomes the JSON object body (an empty {} when params is null), while
            // the reply is parsed as a JSON array; JsonArrayRequestWithParams receives method,
            // URL, body and both listeners.
            @Override
            public void onResponse(JSONArray response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                listener.onErrorResponse(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                try {
                    // Same cookie rule as in getJSONArray: a NullPointerException only drops the
                    // Cookie header.
                    headers.put("Cookie", AppController.getmInstance().getSessionCookie());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return headers;
            }

        };

        // This sender logs the whole body, values included, unlike the JSONObject senders, which
        // log only the keys.
        if (params != null)
            Log.d("putJSONObject params=", new JSONObject(params).toString());

        // Same 36000 ms timeout and single retry as every other sender.
        jsArray.setRetryPolicy(new DefaultRetryPolicy(time_out, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getmInstance().addToRequestQueue(jsArray, tag);
    }

    /*************************************************
     ****************** JSONObject *******************
     ************************************************/

    //método para executar um pedido Post ao servidor
    public static void postJSONObject(String endpoint, final Map<String, Object> params, final JSONObjectListener listener, String tag) {

        //criar o JSONObject
        JsonObjectRequest jsObj = new JsonObjectRequest(Request.Method.POST, jsonCaminho + jsonPost + endpoint, (params == null) ? new JSONObject() : new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // apenas os nomes, para não registar o id de sessão
                        Log.d(TAG, String.valueOf(response.names()));
                        // The raw response reaches the caller untouched; login and fboauth_login
                        // parse it through trataRespostaLogin before passing it on.
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Here the listener runs before the stack trace is printed, the reverse of the
                // array senders; nothing depends on this order.
                listener.onErrorResponse(error);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                try {
                    // A NullPointerException while reading the cookie is printed and the Cookie
                    // key is left out of the header map.
                    headers.put("Cookie", AppController.getmInstance().getSessionCookie());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // apenas os nomes, para não registar o cookie de sessão
                Log.d(TAG, headers.keySet().toString());
                return headers;
            }

        };

        // apenas os nomes, para não registar passwords ou tokens
        if (params != null)
            Log.d("postJSONObject params=", params.keySet().toString());

        // A null params map is sent as an empty JSON object {}, never as a missing body.
        jsObj.setRetryPolicy(new DefaultRetryPolicy(time_out, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getmInstance().addToRequestQueue(jsObj, tag);
    }

    //método para executar um pedido Post ao servidor, com o prefixo de idioma no caminho
    public static void postJSONObjectEspecial(String endpoint, String idioma, final Map<String, Object> params, final JSONObjectListener listener, String tag) {

        //criar o JSONObject
        JsonObjectRequest jsObj = new JsonObjectRequest(Request.Method.POST, jsonCaminho + idioma + jsonPost + endpoint, (params == null) ? new JSONObject() : new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    // idioma sits between the base URL and "lcrest/": callers pass "" for "pt-pt"
                    // and, for example, "en/" otherwise, which gives jsonCaminho +
                    // "en/lcrest/user/register".
                    @Override
                    public void onResponse(JSONObject response) {
                        // Unlike postJSONObject, this logs the whole response body.
                        Log.d(TAG, response.toString());
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listener.onErrorResponse(error);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                try {
                    headers.put("Cookie", AppController.getmInstance().getSessionCookie());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // apenas os nomes, para não registar o cookie de sessão
                Log.d(TAG, headers.keySet().toString());
                return headers;
            }

        };

        // apenas os nomes, para não registar passwords ou tokens
        if (params != null)
            Log.d("postJSONObject params=", params.keySet().toString());

        jsObj.setRetryPolicy(new DefaultRetryPolicy(time_out, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getmInstance().addToRequestQueue(jsObj, tag);
    }

    //método para executar um pedido Put de um JSON Object
    public static void putJSONObject(String endpoint, final Map<String, Object> params, final JSONObjectListener listener, String tag) {

        // The body is built from params without a null check; each caller in this class passes a
        // non-null map.
        JsonObjectRequest jsObject = new JsonObjectRequest(Request.Method.PUT, jsonCaminho + jsonPost + endpoint, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The full response is logged, as in postJSONObjectEspecial.
                        Log.d(TAG, response.toString());
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listener.onErrorResponse(error);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                try {
                    headers.put("Cookie", AppController.getmInstance().getSessionCookie());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return headers;
            }

        };

        // apenas os nomes, para não registar passwords
        if (params != null)
            Log.d("putJSONObject params=", params.keySet().toString());

        jsObject.setRetryPolicy(new DefaultRetryPolicy(time_out, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getmInstance().addToRequestQueue(jsObject, tag);
    }

    //método para executar um pedido delete de um JSON Object
    public static void deleteJSONObject(String endpoint, final Map<String, Object> params, final JSONObjectListener listener, String tag) {

        // When params is null the DELETE carries no body; logout relies on this when it
        // unregisters the push key.
        JsonObjectRequest jsObject = new JsonObjectRequest(Request.Method.DELETE, jsonCaminho + jsonPost + endpoint, (params != null) ? new JSONObject(params) : null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listener.onErrorResponse(error);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                try {
                    headers.put("Cookie", AppController.getmInstance().getSessionCookie());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return headers;
            }
        };

        jsObject.setRetryPolicy(new DefaultRetryPolicy(time_out, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same retry policy and tag queueing as the other senders, so cancelAll(tag) also reaches
        // delete requests.
        AppController.getmInstance().addToRequestQueue(jsObject, tag);
    }

    /*************************************************
     ****************** FUNÇÕES API ******************
     ************************************************/

    /*
    * Método para obter um roteiro de acordo com os parâmetros passados
    * devolve um JSONObject ao invocador via listener, se for bem sucedido
    * datas -> formato unix
    * language -> idioma em que queremos que o roteiro seja retornado
    * */
    public static void getPlan(String language, GregorianCalendar chegada, GregorianCalendar saida, int categoria, final JSONObjectListener listener) {

        // Both calendars go through Utils.getUnixDate, and category is sent as the raw int that
        // was passed in.
        HashMap<String, Object> param = new HashMap<>();
        param.put("arrivalDate", Utils.getUnixDate(chegada));
        param.put("departureDate", Utils.getUnixDate(saida));
        param.put("category", categoria);
        param.put("language", language);

        // The inner listener only forwards both outcomes, and the tag "getPlan" allows the request
        // to be cancelled by name.
        postJSONObject("custom/plan-teste", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject resposta) {
                listener.onResponse(resposta);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getPlan");
    }

    //método que retorna via listener o JSON com a lista de mensagens do utilizador logado na app
    public static void getListaMensagens(final JSONArrayListener listener) {
        HashMap<String, String> param = new HashMap<>();
        // The uid is read from the user AppController returns at call time, not captured earlier.
        param.put("uid", AppController.getUser_2().getUid());

        // Values must be strings here because postJSONArray takes a Map<String, String>.
        postJSONArray("custom/messages-getall", param, new JSONArrayListener() {
            @Override
            public void onResponse(JSONArray result) {
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getListaMensagens");
    }

    /*************************************************
     **************** LOGIN / LOGOUT *****************
     ************************************************/
    //método para criar um novo utilizador no servidor
    public static void criarNovoUtilizador(welmevan.com.lisboacool.model.Country pais, String idiomaPedido, String nome, String pass, String email, final JSONObjectListener listener) {
        Log.d("A CRIAR LOGIN....", "a criar");
        HashMap<String, Object> param = new HashMap<>();
        // account is sent empty and name is filled with the email, so the login name equals the
        // mail address; the display name travels separately in field_nome_pr_prio.
        param.put("account", "");
        param.put("name", email);

        try {
            // Custom fields use the nested shape {"und":[{"value":...}]}; a JSONException here
            // only leaves this field out, and registration still goes ahead.
            param.put("field_nome_pr_prio", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", nome))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        param.put("pass", pass);
        param.put("mail", email);

        // The country field is added only when pais is non-null and its code is non-empty, giving
        // {"und":[{"country":code}]}.
        if (pais != null && !pais.getCountryCode().isEmpty())
            try {
                param.put("field_pais_origem", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("country", pais.getCountryCode()))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // "pt-pt" uses the unprefixed URL; any other code, such as "en", becomes the path prefix
        // "en/" for postJSONObjectEspecial.
        String idioma = "";
        if (!idiomaPedido.equals("pt-pt"))
            idioma = idiomaPedido + "/";
        postJSONObjectEspecial("user/register", idioma, param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                Log.d("CRIARCONTA", result.toString());
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("CRIARCONTA", "ERRO1 - " + error.getMessage());
                listener.onErrorResponse(error);
            }
        }, "criarNovoUtilizador");
    }

    //método para fazer o login no servidor através da app
    public static void login(String utilizador, final String pass, final JSONObjectListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", utilizador);
        // The password is also kept by the success handler below, because trataRespostaLogin
        // stores it in the Utilizador.
        params.put("pass", pass);

        postJSONObject("user/logintoboggan", params, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The user is stored before the caller's listener runs, so the caller can read it
                // from AppController inside onResponse; if parsing fails, the listener is still
                // called with the raw response.
                trataRespostaLogin(false, pass, response);
                listener.onResponse(response);
                Log.d("LOGIN:", "OK");
                // After the caller has been notified, the OS and language are sent through
                // Utils.updateMobileOSAndLanguage; fboauth_login does not take this step.
                Utils.updateMobileOSAndLanguage(false, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERRO_LOGIN:", error.toString());
                listener.onErrorResponse(error);
            }
        }, "login");
    }

    //método que trata a resposta ao login e associa um objecto user na aplicação
    private static void trataRespostaLogin(boolean fb, String pass, JSONObject resposta) {
        // A missing user, name, mail, uid, sessid or session_name throws to the outer catch, which
        // only logs, so no new Utilizador is stored in that case.
        try {
            JSONObject user = resposta.getJSONObject("user");

            // The account name is the default display name and is replaced below when the custom
            // name field can be read.
            String nome = user.getString("name");
            try {
                // getJSONObject throws when field_nome_pr_prio is absent or not an object; the
                // inner catch then keeps the account name.
                JSONObject campoFieldNome = user.getJSONObject("field_nome_pr_prio");

                if (campoFieldNome != null)
                    nome = campoFieldNome.getJSONArray("und").getJSONObject(0).getString("value");

            } catch (JSONException error) {
                Log.d("USERNAME: ", error.getMessage());
            }


            String email = user.getString("mail");

            JSONObject picture = user.optJSONObject("picture");
            // optJSONObject gives null when picture is absent or not an object, which leaves the
            // avatar path null; otherwise filename "a.jpg" gives jsonCaminho +
            // "sites/default/files/pictures/a.jpg", and a picture without filename aborts the
            // whole parse.
            String avatarImgPath = (picture != null) ? jsonCaminho + "sites/default/files/pictures/" + picture.getString("filename") : null;

            // Both values stay null unless the country field can be read.
            String countryCode = null, userCountryName = null;
            try {
                JSONObject campoFieldCountry = user.getJSONObject("field_pais_origem");

                if (campoFieldCountry != null) {
                    JSONObject pais = campoFieldCountry.getJSONArray("und").getJSONObject(0);
                    countryCode = pais.getString("country");

                    // If country is present but country_name is missing, countryCode is already
                    // set and only the name stays null.
                    userCountryName = pais.getString("country_name");
                }

            } catch (JSONException error) {
                Log.d("USERNAME: ", error.getMessage());
            }


            // fb is false from login and true from fboauth_login, which also passes an empty
            // password; sessid and session_name come from the top level of the reply, not from the
            // user object.
            AppController.getmInstance().setUser(new Utilizador(user.getString("uid"), nome, avatarImgPath, resposta.getString("sessid"),
                    resposta.getString("session_name"), fb, email, pass, countryCode, userCountryName));

        } catch (JSONException error) {
            Log.d("LOGIN: ", error.getMessage());
        }
    }

    /**
     * Returns the bitmap as Base64 JPEG text, falling back to quality 50, then 25, then 10 each
     * time an OutOfMemoryError is caught.
     */
    private static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This first compress at quality 100 is outside the try, so an OutOfMemoryError here
        // reaches the caller.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = null;
        try {
            System.gc();
            // Base64.DEFAULT wraps the output with line breaks.
            temp = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            // Any other Exception leaves temp null, so the method returns null.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Each fallback compresses the original bitmap again at a lower quality into a new
            // stream, so the byte array to encode is smaller.
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            b = baos.toByteArray();
            try {
                System.gc();
                temp = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (OutOfMemoryError e2) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                b = baos.toByteArray();
                try {
                    System.gc();
                    temp = Base64.encodeToString(b, Base64.DEFAULT);
                } catch (OutOfMemoryError e3) {
                    baos = new ByteArrayOutputStream();
                    // The quality 10 step has no guard, and an OutOfMemoryError here propagates to
                    // the caller.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                    b = baos.toByteArray();
                    System.gc();
                    temp = Base64.encodeToString(b, Base64.DEFAULT);
                    Log.d("OFM3", "Out of memory error catched3");
                }
                // The log lines run innermost first, so a result at quality 10 logs OFM3, then
                // OFM2, then OFM.
                Log.d("OFM2", "Out of memory error catched2");
            }
            Log.d("OFM", "Out of memory error catched");
        }
        System.gc();
        return temp;
    }

    /*************************************************
     *************** EDITAR UTILIZADOR ***************
     ************************************************/
    //método para publicar a imagem do avatar do utilizador no servidor
    public static void sendAvatarImgToServer(Context context, String fileName, Bitmap avatarImg, final JSONObjectListener listener) {
        sendImgToServer(context, fileName, avatarImg, "public://pictures", listener);
    }

    //função para publicar uma imagem no servidor
    private static void sendImgToServer(Context context, String fileName, Bitmap imagem, String rootDir, final JSONObjectListener listener) {

        // A null bitmap sends nothing and calls onResponse(null) at once, so listeners must accept
        // a null response.
        if (imagem != null) {
            // Encoding runs on the calling thread before the request is queued, and a null result
            // from BitMapToString is still put in the map.
            String file = BitMapToString(imagem);
            HashMap<String, Object> param = new HashMap<>();
            param.put("file", file);
            param.put("filename", fileName);
            param.put("filepath", rootDir + "/" + fileName);

            // The server reply is forwarded unchanged to the caller.
            postJSONObject("file.json", param, new JSONObjectListener() {
                @Override
                public void onResponse(JSONObject resposta) {
                    listener.onResponse(resposta);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            }, "sendImgToServer");
        } else {
            listener.onResponse(null);
        }
    }

    //método para editar os dados da conta do utilizador da app no servidor
    public static void editarUtilizador(welmevan.com.lisboacool.model.Country pais, String uid, String nome, String email, String currentPass, String newPass, String avatarFID, final JSONObjectListener listener) {

        // uid "42", for example, gives a PUT to jsonCaminho + "lcrest/user/42/".
        String endpoint = "user/" + uid + "/";
        final Map<String, Object> param = new HashMap<>();

        // current_pass is always sent, while pass is added only when newPass is non-null.
        param.put("current_pass", currentPass);
        try {
            param.put("field_nome_pr_prio", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", nome))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (newPass != null)
            param.put("pass", newPass);

        param.put("mail", email);

        // picture is sent as {"fid": avatarFID}, and only for a non-null, non-empty id.
        if (avatarFID != null && !avatarFID.isEmpty()) {
            try {
                JSONObject jsonFID = new JSONObject();
                JSONArray arrayFID = new JSONArray();
                jsonFID.put("fid", avatarFID);
                arrayFID.put(0, jsonFID);
                param.put("picture", jsonFID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Same country rule as registration: only a non-null pais with a non-empty code is sent.
        if (pais != null && !pais.getCountryCode().isEmpty())
            try {
                param.put("field_pais_origem", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("country", pais.getCountryCode()))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // The caller's listener goes straight to putJSONObject without a wrapper.
        putJSONObject(endpoint, param, listener, "editarUtilizador");
    }

    /*************************************************
     ***************** ENVIAR MSG ********************
     ************************************************/
    //método para enviar uma mensagem para um espaço
    public static void enviarMsgNova(String mensagem, String nid, final JSONObjectListener listener) {

        HashMap<String, Object> param = new HashMap<>();
        // The sender's uid is read from AppController's current user when the message is built.
        param.put("uid", AppController.getUser_2().getUid());
        param.put("nid", nid);
        param.put("message", mensagem);

        // This uses the tag "getListaMensagens", shared with the message list request, so
        // cancelAll on that tag cancels both.
        postJSONObject("custom/messages-create", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getListaMensagens");
    }

    //método para enviar uma mensagem do dono de um espaço para um utilizador
    public static void enviarMsgNovaEspaco(String mensagem, String idMensagem, String nid, final JSONObjectListener listener) {

        final Map<String, Object> param = new HashMap<>();
        // message_nid is sent only when idMensagem is non-null.
        if (idMensagem != null)
            param.put("message_nid", idMensagem);

        param.put("nid", nid);
        param.put("message", mensagem);
        // The owner uid is the current app user's uid, sent as uid_dono.
        param.put("uid_dono", AppController.getUser_2().getUid());

        postJSONObject("custom/messages-create-dono", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getListaMensagens");
    }

    /*************************************************
     ****************** LOGIN FB *********************
     ************************************************/
    //método para fazer o login de um utilizador através do facebook
    public static void fboauth_login(String access_token, final JSONObjectListener listener) {

        Map<String, Object> param = new HashMap<>();
        param.put("access_token", access_token);

        // Only the key names of the reply are logged here, to keep session values out of the log.
        postJSONObject("fboauth/connect", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject resposta) {
                Log.d("FBL: ", String.valueOf(resposta.names()));
                // Stores the user with fb true and an empty password, before the caller's listener
                // runs.
                trataRespostaLogin(true, "", resposta);
                listener.onResponse(resposta);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERRO_LOGIN:", error.toString());
                listener.onErrorResponse(error);
            }
        }, "fboauth_login");
    }

    /*************************************************
     ******************** ESPAÇO *********************
     ************************************************/
    //método para verificar se um utliizador que fez login através da app continua logado no servidor. Isto é, verifica se continua com uma sessão válida
    public static void userLoggedServer(final JSONObjectListener listener) {
        // Sends an empty JSON object; the only session data is the Cookie header that
        // postJSONObject adds.
        postJSONObject("custom/isloggedin", new HashMap<String, Object>(), new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
                Log.d("LOGGED", "erro");
            }
        }, "userLoggedServer");
    }

    //método que retorna por json a informação de um espaço a partir de um NID
    public static void getSpaceInfo(String nid, final JSONObjectListener listener) {
        HashMap<String, Object> param = new HashMap<>();
        // The space is identified only by its nid.
        param.put("nid", nid);

        postJSONObject("custom/space-info", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getSpaceInfo");
    }

    //JSONArray com conjunto de mensagens e informação dos utilizadores para um espaço
    public static void getSpaceMessages(String nid, final JSONArrayListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("nid", nid);

        // The reply is a JSON array, so postJSONArray is used with a string-only map.
        postJSONArray("custom/messages-getall-space", param, new JSONArrayListener() {
            @Override
            public void onResponse(JSONArray result) {
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getSpaceMessages");
    }

    //método para atualizar a informação de contacto de um espaço
    public static void updateInfoContactosEspaco(String nid, boolean chat, boolean email, boolean phone, final JSONArrayListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("space_nid", nid);
        // Booleans become "1" or "0" strings: chat true, email false and phone true give
        // chat_available "1", email_available "0" and phone_available "1".
        param.put("chat_available", chat ? "1" : "0");
        param.put("phone_available", phone ? "1" : "0");
        param.put("email_available", email ? "1" : "0");

        // The tag "getSpaceMessages" is shared with getSpaceMessages and getMySpaces, so
        // cancelling that tag affects all three.
        postJSONArray("custom/update-space-contacts", param, new JSONArrayListener() {
            @Override
            public void onResponse(JSONArray result) {
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getSpaceMessages");
    }

    //JSONObject com a informação dos espaços associados ao utilizador da app
    public static void getMySpaces(final JSONObjectListener listener) {
        HashMap<String, Object> param = new HashMap<>();
        // The owner is the current app user, read from AppController at call time.
        param.put("uid", AppController.getUser_2().getUid());

        postJSONObject("custom/getownedspaces", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "getSpaceMessages");
    }

    //método para fazer logout do servidor
    public static void logout(final JSONObjectListener listener) {

        // Removes the push-notification key first with a DELETE that has no body; success and
        // failure both go on to logoOutSession, so the local session is cleared even if the server
        // call fails.
        deleteJSONObject("push_notifications/" + AppController.getUser_2().getNotificationsKey(),
                null, new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Log.d("RESPOSTE Delete", result.toString());
                        logoOutSession(listener);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logoOutSession(listener);
                    }
                }, "logout");
    }

    /**
     * Clears the session through Utils.clearSession and then reports success with a null response;
     * the logout path never calls onErrorResponse.
     */
    private static void logoOutSession(final JSONObjectListener listener){
        Utils.clearSession();
        listener.onResponse(null);
    }

    //método para registar no servidor o email do utilizador
    public static void registarEmailBeta(String email, final JSONObjectListener listener) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("email", email);
        // The platform flag is sent as the string "1".
        param.put("android", "1");

        postJSONObject("custom/add-email-beta", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, "registarEmailBeta");
    }

    /*************************************************
     ****************** AQUI PERTO *******************
     ************************************************/

    public static void getAquiPerto(final String language, final int currentPage, ArrayList<Filtro> filtros, Double latitude, Double longitude,
                                    final JSONArrayListener listener) {


        // Without both coordinates the query uses "all"; otherwise latitude 1.5 and longitude 2.5
        // give "1.5,2.5_9999", with 9999 as the radius.
        final String location;
        if (latitude == null || longitude == null)
            location = "all";
        else {
            String coord = latitude + "," + longitude;
            int raio = 9999;
            location = coord + "_" + raio;
        }

        //"OR" no filtro
        String filtroString="+all";
        // filtroString starts as "+all" and is replaced by the first selected filter, so it ends
        // as "+all" when no filter is selected.
        boolean selecionado=true;
        for (Filtro filtro : filtros){
            if(filtro.isSelected()){
                if(selecionado) {
                    filtroString = "";
                    selecionado=false;
                }
                // Each selected filter appends "+" and its tid, so tids 3 and 7 give "+3+7", which
                // substring(1) turns into "3+7".
                filtroString += "+" + filtro.getTid();
            }
        }


        // With currentPage 1, no filter and no location, this becomes
        // "views/aqui_perto_app_todos.json?offset=20&limit=20&args[0]=all&args[1]=all&args[2]="
        // followed by the language.
        String urlCaminho = "views/aqui_perto_app_todos.json?offset=" + (currentPage * resultAquiPerto) + "&limit=" + resultAquiPerto + "&args[0]=" + filtroString.substring(1) + "&args[1]=" + location + "&args[2]=" + language;
        // Passing true with the tag "getMainResults" cancels any earlier nearby request, so only
        // the latest page reaches the listener.
        getJSONArray(urlCaminho, listener, "getMainResults", true);

    }


    /*************************************************
     ******************** LISTA PAÍS *****************
     ************************************************/
    public static void getCountryList(final String idiomaPedido, final JSONObjectListener listener) {

        // The body is an empty map; the language travels only in the URL prefix.
        HashMap<String, Object> param = new HashMap<>();

        // Same prefix rule as criarNovoUtilizador: "pt-pt" gives "", and any other code gives
        // "code/".
        String idioma = "";
        if (!idiomaPedido.equals("pt-pt"))
            idioma = idiomaPedido + "/";

        postJSONObjectEspecial("custom/country-list", idioma, param,
                new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        listener.onResponse(result);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }, "getCountryList");
    }

    /*************************************************
     ********************* MOBILE OS LANGUAGE ********
     ************************************************/
    public static void editarMobileOSLanguage(welmevan.com.lisboacool.model.Country pais, String uid, String language, String mobileOs, String currentPass, final JSONObjectListener listener) {

        // Same endpoint form as editarUtilizador, sent by PUT with current_pass.
        String endpoint = "user/" + uid + "/";
        final Map<String, Object> param = new HashMap<>();

        param.put("current_pass", currentPass);
        // Every field is built in one try, so a JSONException in the country field skips the
        // language and OS fields as well.
        try {
            if (pais != null && !pais.getCountryCode().isEmpty())
                param.put("field_pais_origem", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("country", pais.getCountryCode()))));

            param.put("field_user_language", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", language))));
            // Unlike the other fields, the OS value is put in the "und" array as a plain string,
            // not wrapped in {"value": ...}.
            param.put("field_mobile_os", new JSONObject().put("und", new JSONArray().put(0, mobileOs)));

        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

        putJSONObject(endpoint,param,

                listener,"editarMobileOSLanguage");
    }

    /*************************************************
     ************************* ROTEIRO ***************
     ************************************************/
    public static void createRoteiroAppNode(final String language, GregorianCalendar arrivalDate, GregorianCalendar departureDate, final int category, boolean roteiroAtivo, final JSONObjectListener listener) {

        final Map<String, Object> param = new HashMap<>();

        try {

            // A node of type roteiro_app is created through POST to node.json.
            param.put("type", "roteiro_app");
            // Data Chegada
            JSONObject arrivDate = new JSONObject();
            // Both dates are formatted with dateEvalDateFormat, and the time is fixed at "00:00".
            arrivDate.put("date", dateEvalDateFormat.format(arrivalDate.getTime()));
            arrivDate.put("time", "00:00");
            // Data Partida
            JSONObject departDate = new JSONObject();
            departDate.put("date", dateEvalDateFormat.format(departureDate.getTime()));
            departDate.put("time", "00:00");

            // The title adds the current time in milliseconds, so two calls made at different
            // moments get different titles.
            param.put("title", "Roteiro App Android "+new GregorianCalendar().getTimeInMillis());
            param.put("field_data_de_inicio", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", arrivDate))));
            param.put("field_data_de_fim", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", departDate))));

            String categoriaString;
            // Only the romantic and historic constants are matched; any other category int is sent
            // as "gastronomico".
            if (category == AppController.ROTEIRO_ROMANTICO)
                categoriaString = "romantico";

            else if (category == AppController.ROTEIRO_HISTORICO)
                categoriaString = "historico";

            else
                categoriaString = "gastronomico";

            // Here "und" holds a single object rather than an array, unlike the date fields above.
            param.put("field_tipo_de_roteiro", new JSONObject().put("und", new JSONObject().put("value", categoriaString)));
            param.put("field_roteiro_activo", new JSONObject().put("und", new JSONObject().put("value", (roteiroAtivo) ? "1" : "0")));
            param.put("field_mobile_os", new JSONObject().put("und", new JSONObject().put("value", "android")));
            param.put("language", language);
            // field_user_aux is sent only when AppController reports a logged-in user, with
            // target_id written as "anything (" + uid + ")".
            if(AppController.getmInstance().isIsLogged())
                param.put("field_user_aux", new JSONObject().put("und", new JSONArray().put(0,new JSONObject().put("target_id", "anything (" + AppController.getUser_2().getUid() + ")"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the whole parameter map, date and user fields included.
        Log.d("param",param.toString());
        // A JSONException above only stops filling the map, and the partial map is still posted.
        postJSONObject("node.json", param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                Log.d("createRoteiroAppNode", result.toString());
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("createRoteiroAppNode", "ERRO - " + error.getMessage());
                listener.onErrorResponse(error);
            }
        }, "createRoteiroAppNode");
    }

    /**
     * PUTs to node/<nid>.json, sending the active flag as "1" or "0" and the user link only when
     * logged in.
     */
    public static void updateRoteiroAppNode(String nid, boolean roteiroAtivo, final JSONObjectListener listener) {

        String endpoint = "node/" + nid + ".json";
        final Map<String, Object> param = new HashMap<>();

        try {

            // Same user reference format as in createRoteiroAppNode.
            if(AppController.getmInstance().isIsLogged())
                param.put("field_user_aux", new JSONObject().put("und", new JSONArray().put(0,new JSONObject().put("target_id", "anything (" + AppController.getUser_2().getUid() + ")"))));

            param.put("field_roteiro_activo", new JSONObject().put("und", new JSONObject().put("value", (roteiroAtivo) ? "1" : "0")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putJSONObject(endpoint, param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                Log.d("updateRoteiroAppNode", result.toString());
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("updateRoteiroAppNode", "ERRO - " + error.getMessage());
                listener.onErrorResponse(error);
            }
        }, "updateRoteiroAppNode");
    }

    /**
     * Marks the node as deleted and inactive with a PUT; no DELETE request is sent.
     */
    public static void deleteRoteiroAppNode(String nid, final JSONObjectListener listener) {

        String endpoint = "node/" + nid + ".json";

        final Map<String, Object> param = new HashMap<>();

        try {
            // field_apagado is written in the array form, while field_roteiro_activo uses the
            // single-object form, as in the other roteiro methods.
            param.put("field_apagado", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", "1"))));
            param.put("field_roteiro_activo", new JSONObject().put("und", new JSONObject().put("value", "0")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        putJSONObject(endpoint, param, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject result) {
                Log.d("deleteRoteiroAppNode", result.toString());
                listener.onResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("deleteRoteiroAppNode", "ERRO - " + error.getMessage());
                listener.onErrorResponse(error);
            }
        }, "deleteRoteiroAppNode");
    }

}
