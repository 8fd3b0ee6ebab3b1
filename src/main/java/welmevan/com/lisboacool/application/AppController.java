/*
 * Application subclass that acts as the app-wide hub, reached through the static getmInstance once
 * onCreate has stored the instance. onCreate sets the process time zone to Lisbon, starts the
 * Facebook and SKMaps libraries, loads fonts and date formats, restores the user from preferences
 * and builds the useful-info list from resources. One SQLite helper is created lazily and shared
 * by lazily created data sources. In-memory caches hold itineraries, conversations, the user's own
 * spaces, countries and categories, and setUser clears several of them. Changes are announced on
 * an Otto bus, and itineraries are pushed to the server through DatabaseHandler when the device is
 * online.
 */
package welmevan.com.lisboacool.application;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.customviews.CoolAppRate;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.databaselocal.AddressDataSource;
import welmevan.com.lisboacool.databaselocal.DayDataSource;
import welmevan.com.lisboacool.databaselocal.GalleryDataSource;
import welmevan.com.lisboacool.databaselocal.GalleryUserDataSource;
import welmevan.com.lisboacool.databaselocal.MessageDataSource;
import welmevan.com.lisboacool.databaselocal.MessageSpaceDataSource;
import welmevan.com.lisboacool.databaselocal.MySQLiteHelper;
import welmevan.com.lisboacool.databaselocal.PlanDataSource;
import welmevan.com.lisboacool.databaselocal.SpaceDataSource;
import welmevan.com.lisboacool.databaselocal.VisitDataSource;
import welmevan.com.lisboacool.databaselocal.WeatherDataSource;
import welmevan.com.lisboacool.events.AdicionarMsgEvent;
import welmevan.com.lisboacool.events.ContadorMensagens;
import welmevan.com.lisboacool.events.FavoritoEvent;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.events.RemoveRoteiroEvent;
import welmevan.com.lisboacool.events.UserUpdateEvent;
import welmevan.com.lisboacool.listeners.ArrayListener;
import welmevan.com.lisboacool.listeners.EspacoDonosListener;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.listeners.MensagensListener;
import welmevan.com.lisboacool.model.CategoriaInfo;
import welmevan.com.lisboacool.model.CategoriaLocal;
import welmevan.com.lisboacool.model.Country;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.EspacoDono;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.KeyValue;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemTexto;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.model.SyncMensagensEvent;
import welmevan.com.lisboacool.model.Utilizador;
import welmevan.com.lisboacool.utils.DownloadImageLocalTask;
import welmevan.com.lisboacool.utils.MyPreferences;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitSettings;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.squareup.otto.Bus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends Application {

    /**
     * Default tag given by addToRequestQueue to requests queued with a null or empty tag.
     */
    public static final String TAG = AppController.class.getSimpleName();
    private AddressDataSource addressDataSource;
    /**
     * Built from the device's locale settings in onCreate, so it stays null until then.
     */
    public DateFormat dateFormat;
    public DateFormat dateFormatMedium;

    /**
     * Runs from initMapa before SKMaps is initialised, so that the update flag it may set is in
     * place when initializeSKMaps starts.
     */
    public void checkForSDKUpdate() {
        int currentVersionSDK = MyPreferences.getInt("CURRENT_VERSION_CODE_MAP");
        // A stored value of 0 is replaced by 1 without setting the update flag, as the existing
        // comment below says.
        if (currentVersionSDK == 0)
        {
            // não mostrar a caixa de update
            MyPreferences.setInt("CURRENT_VERSION_CODE_MAP", 1);
        }

        if (currentVersionSDK > 0 && currentVersionSDK < 1) {

            SKMaps.getInstance().updateToLatestSDKVersion = true;
            MyPreferences.setInt("CURRENT_VERSION_CODE_MAP", 1);
        }
    }

    /**
     * Written only through setAppIsRunning, which also clears notifications.
     */
    private static boolean appIsRunning;


    public DateFormat hourFormat;

    private DayDataSource dayDataSource;
    /**
     * Set in both branches of onCreate, so it is non-null from then on; setUser replaces it and
     * getUser_2 returns it.
     */
    private static Utilizador user;
    private static MyPreferences myPreferences;
    /**
     * Restored from the "USER_LOGGED" preference at start-up and copied from user.isLogged() in
     * setUser; getSessionCookie relies on it.
     */
    private static boolean isLogged = false;
    private MySQLiteHelper dbHelper;
    private PlanDataSource planDataSource;
    private VisitDataSource visitDataSource;
    private MessageDataSource messageDataSource;
    private MessageSpaceDataSource messageSpaceDataSource;
    private SpaceDataSource spaceDataSource;
    private WeatherDataSource weatherDataSource;
    private GalleryDataSource galleryDataSource;
    private GalleryUserDataSource galleryUserDataSource;
    /**
     * Null means the owner's spaces have not been loaded yet, and getListaEspacosDono then fetches
     * them; onCreate and setUser put it back to null.
     */
    private ArrayList<EspacoDono> listaEspacosDono;
    /**
     * Loaded lazily by getRoteirosAgendados. Once non-null it is never reloaded from the database,
     * and later changes go to this list in place.
     */
    private ArrayList<Roteiro> roteirosAgendados;
    public Typeface latoRegular;
    public Typeface latoBold;
    public Typeface latoMedium;
    public Typeface latoLight;
    public Typeface latoSemibold;

    // 38.7223263,-9.1392714,16z
    public static final double latitudeLisboa = 38.7223263;
    public static final double longitudeLisboa = -9.1392714;

    public static final float raioLisboa = 10000.0F;

    public static final String ACTION_PROXIMITY_ALERT = "ACTION_PROXIMITY_ALERT";

    /**
     * Shared by the SQLite helper and most data sources, so every stored date uses this pattern:
     * minutes plus a time-zone name.
     */
    private SimpleDateFormat dataHoraBD = new SimpleDateFormat("yyyy-MM-dd HH:mm z");
    /**
     * Maps a space nid to that space's conversations. Each value is filled by
     * actualizarObterListaMensagensEspaco, and a missing key means that space has not been loaded.
     */
    private HashMap<String,ArrayList<Mensagem>> mensagensEspacos = new HashMap<>();

    public static final boolean beta = false;
    public static final boolean mensagensActiva = false;


    public static final String nidLisboaCool = "497";

    /**
     * Created once by getDefaultTracker and reused after that.
     */
    private Tracker mTracker = null;
    GoogleAnalytics analytics;


    /**
     * The id/label pairs below become the GoogleAnalyticsUser constants that
     * getUserGoogleAnalitics chooses from.
     */
    private final int USER_ANONIMO_ID = 1;
    private final int USER_LOGADO_ID = 2;
    private final int USER_PROFISSIONAL_ID = 3;

    private final int ROTEIRO_ACTIVO_ID = 4;
    private final int ROTEIRO_NAO_ACTIVO_ID = 5;

    private final String USER_ANONIMO = "Anonimo";
    private final String USER_LOGADO = "Logado";
    private final String USER_PROFISSIONAL = "Profissional";

    private final String ROTEIRO_ACTIVO = "Activo";
    private final String ROTEIRO_NAO_ACTIVO = "N\u00e3o activo";

    private final GoogleAnalyticsUser userAnonimo = new GoogleAnalyticsUser(USER_ANONIMO_ID, USER_ANONIMO);
    private final GoogleAnalyticsUser userLogado = new GoogleAnalyticsUser(USER_LOGADO_ID, USER_LOGADO);
    private final GoogleAnalyticsUser userProfissional = new GoogleAnalyticsUser(USER_PROFISSIONAL_ID, USER_PROFISSIONAL);

    private final GoogleAnalyticsUser roteiroActico = new GoogleAnalyticsUser(ROTEIRO_ACTIVO_ID, ROTEIRO_ACTIVO);
    private final GoogleAnalyticsUser roteiroNaoActivo = new GoogleAnalyticsUser(ROTEIRO_NAO_ACTIVO_ID, ROTEIRO_NAO_ACTIVO);

    /**
     * Otto bus. Objects subscribe through addToBus, and each notifyAll method posts its event to
     * the subscribers of that event type. A Bus built with no arguments checks that it is used on
     * the main thread.
     */
    private Bus bus = new Bus();

    /**
     * Null means the conversations have not been loaded, or the user is logged out.
     */
    private ArrayList<Mensagem> listaMensagens = null;

    /**
     * Filled once by loadInfoUtil during onCreate.
     */
    private ArrayList<CategoriaInfo> infoUtil;


    /**
     * Short weekday plus day of month, for example "Mon, 5" in an English locale. It is created in
     * onCreate after the Lisbon time zone has been set.
     */
    public static DateFormat atalhosDiaFormato;

    /**
     * Stored at the start of onCreate; static callers such as setAppIsRunning and the data-source
     * code in this class use it.
     */
    private static AppController mInstance;
    private ArrayList<Country> paises;
    private static String imagePath = "local_teste.jpg";
    public static String html = "<html>" +
            "<head></head>" +
            "<body>" +
            "   <p>teste joana local assets</p>" +
            "   <img src=\"" + imagePath + "\">" +
            "   <p>teste joana url</p>" +
            "   <img src=\"http://www.ufla.br/ascom/wp-content/uploads/2012/01/20.01-logoTesteAnpad.jpg\">" +
            "   <p>teste joana url 2</p>" +
            "   <img src=\"http://www.aridesa.com.br/hotsite/matricula/img/img_teste.png\">" +
            "</body>" +
            "</html>";

    // volley
    private RequestQueue mRequestQueue;
    /**
     * Itinerary category ids. getNomeTipoRoteiro turns them into display names.
     */
    public static int ROTEIRO_RESTAURANTES = 24;
    public static int ROTEIRO_HISTORICO = 26;
    public static int ROTEIRO_ROMANTICO = 25;
    public static int ROTEIRO_FAZ_MUSICA_LISBOA = 158;

    private CoolAppRate rateModule;
    /**
     * Set to the SKMaps folder by initSKMaps. It stays empty when no external files directory is
     * available.
     */
    public static String mapResDirPath = "";

    @Override
    public void onCreate() {
        // The steps below run in dependency order: the instance and MyPreferences must exist
        // before initSKMaps, because checkForSDKUpdate reads preferences through the static
        // MyPreferences methods.
        super.onCreate();
        // change timezone
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Lisbon"));

        // The SDK must be initialised before LoginManager is used on the next line.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Facebook
        LoginManager.getInstance().logOut();
        // The static instance is needed before anything that calls getmInstance runs.
        mInstance = this;

        // This instance backs the static MyPreferences getters and setters used from here on.
        myPreferences = new MyPreferences(getBaseContext());

        initSKMaps();

        // Fonts
        latoLight = Typeface.createFromAsset(getBaseContext().getAssets(),
                "Lato-Light.ttf");
        latoRegular = Typeface.createFromAsset(getBaseContext().getAssets(),
                "Lato-Regular.ttf");
        latoMedium = Typeface.createFromAsset(getBaseContext().getAssets(),
                "Lato-Medium.ttf");
        latoBold = Typeface.createFromAsset(getBaseContext().getAssets(),
                "Lato-Bold.ttf");
        latoSemibold = Typeface.createFromAsset(getBaseContext().getAssets(),
                "Lato-Semibold.ttf");

        // SimpleDateFormat with the default locale, unlike the three formats below, which follow
        // the user's system date and time settings.
        atalhosDiaFormato = new SimpleDateFormat("EEE, d");

        dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        dateFormatMedium = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
        hourFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

        // Rebuilds the logged-in user from the fields that setUser saved. When the user is not
        // logged in, a default Utilizador is used so that user is never null.
        isLogged = MyPreferences.getBoolean("USER_LOGGED");
        if (isLogged) {
            user = new Utilizador(MyPreferences.getString("USER_UID"), MyPreferences.getString("NOME_USER"),
                    MyPreferences.getString("USER_AVATAR"), MyPreferences.getString("SESSION_ID"),
                    MyPreferences.getString("SESSION_NAME"), MyPreferences.getBoolean("USER_FACEBOOK"),
                    MyPreferences.getString("USER_EMAIL"), MyPreferences.getString("USER_PASS"), MyPreferences.getString("USER_COUNTRY_CODE"),
                    MyPreferences.getString("USER_COUNTRY_NAME"));
        } else {
            user = new Utilizador();
        }

        // Start with empty caches so that owner spaces and conversations are loaded on first use.
        listaEspacosDono = null;
        mensagensEspacos = new HashMap<>();
        listaMensagens = null;

        loadInfoUtil();
    }


    /**
     * Map resources live under the app's external files directory, for example
     * ".../files/SKMaps/". When getExternalFilesDir returns null, which happens when external
     * storage is unavailable, the map library is not initialised at all.
     */
    public void initSKMaps()
    {
        // path do mapa

        File dir = getExternalFilesDir(null);
        String path = dir != null ? dir.toString() : null;

        if (path != null) {
            mapResDirPath = path + "/SKMaps/";
            initMapa();
        }
    }

    /**
     * Must run after mapResDirPath is set, because both resource paths below are derived from it.
     */
    private void initMapa()
    {
        checkForSDKUpdate();

        SKMapsInitSettings myMapsInitSettings = new SKMapsInitSettings();
        myMapsInitSettings.setMapResourcesPath(mapResDirPath);
        myMapsInitSettings.setPreinstalledMapsPath(mapResDirPath + "PreinstalledMaps");
        myMapsInitSettings.setConnectivityMode(2);

        // Turned off before initialisation so the map surface does not keep its GL context.
        SKMapSurfaceView.preserveGLContext = false;
        // The listener only logs whether the library finished initialising; nothing waits for it.
        SKMapsInitializationListener mapListener = new SKMapsInitializationListener() {
            @Override
            public void onLibraryInitialized(boolean i) {
                Log.d("SKO", "Terminado: " + i);
            }
        };
        SKMaps.getInstance().initializeSKMaps(AppController.this, mapListener, myMapsInitSettings);
    }

    public static boolean isAppIsRunning() {
        return appIsRunning;
    }

    /**
     * Clears every notification whether the flag is being set or cleared. It needs mInstance, so
     * it only works after onCreate.
     */
    public static void setAppIsRunning(boolean appIsRunning) {
        AppController.appIsRunning = appIsRunning;
        Utils.cancelAllNotifications(mInstance);
    }

    public static AppController getmInstance() {
        return mInstance;
    }

    /**
     * Lazily builds one Volley queue on the application context, so requests do not hold an
     * Activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Falls back to TAG when the tag is null or empty, so every request has a tag that can be
        // used to cancel requests in bulk.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Builds the session cookie as "name=id"; for example, session name "SESS1" and id "abc" give
     * "SESS1=abc". It returns an empty string when not logged in.
     */
    public String getSessionCookie() {

        if (!isIsLogged())
            return "";

        return user.getSessionName() + "=" + user.getSessionId();
    }

    public boolean isIsLogged() {
        return isLogged;
    }

    /**
     * The argument must not be null. Every field is written to preferences so onCreate can restore
     * the session, but the password is stored as null. The caches tied to the previous user are
     * then cleared and listeners are notified.
     */
    public void setUser(Utilizador user) {
        AppController.user = user;
        isLogged = user.isLogged();

        MyPreferences.setString("NOME_USER", user.getNome());
        MyPreferences.setString("USER_AVATAR", user.getAvatar());
        MyPreferences.setString("USER_UID", user.getUid());
        MyPreferences.setBoolean("USER_LOGGED", isLogged);

        MyPreferences.setString("SESSION_ID", user.getSessionId());
        MyPreferences.setString("SESSION_NAME", user.getSessionName());
        MyPreferences.setBoolean("USER_FACEBOOK", user.isFacebook());
        MyPreferences.setString("USER_EMAIL", user.getEmail());
        MyPreferences.setString("USER_PASS", null); // a palavra-passe fica só em memória
        MyPreferences.setString("USER_COUNTRY_CODE", user.getCountryCode());
        MyPreferences.setString("USER_COUNTRY_NAME", user.getCountryName());

        listaEspacosDono = null;
        mensagensEspacos = new HashMap<>();
        listaMensagens = null;
        // These events are posted after the caches are cleared, so subscribers that reload see the
        // new user's data.
        notifyAllUserUpdate(new UserUpdateEvent(true));

        notifyAllContadorMensagens(new ContadorMensagens(true, false, null,false));

        // Only a logged-in user gets the itineraries pushed to the server.
        if (isLogged) {
            syncInfoRoteiros();
        }
    }


    /**
     * Saves only the editable profile fields. uid, session and login flag are left as they are and
     * no cache is cleared, so use setUser for a change of account.
     */
    public void updateUser() {
        MyPreferences.setString("NOME_USER", user.getNome());
        MyPreferences.setString("USER_AVATAR", user.getAvatar());
        MyPreferences.setString("USER_EMAIL", user.getEmail());
        MyPreferences.setString("USER_PASS", null); // a palavra-passe fica só em memória
        MyPreferences.setString("USER_COUNTRY_CODE", user.getCountryCode());
        MyPreferences.setString("USER_COUNTRY_NAME", user.getCountryName());
        notifyAllUserUpdate(new UserUpdateEvent(true));
    }

    public static Utilizador getUser_2() {
        return user;
    }

    /**
     * One helper for the whole app. Every data-source getter below passes it in, so they all work
     * on the same database.
     */
    public MySQLiteHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new MySQLiteHelper(this, dataHoraBD);
        }
        return dbHelper;
    }

    /**
     * Each data-source getter creates its instance on first call and returns that same instance
     * afterwards; most also get the shared dataHoraBD format.
     */
    public PlanDataSource getPlanDataSource() {
        if (planDataSource == null) {
            planDataSource = new PlanDataSource(getDbHelper(),dataHoraBD);
        }
        return planDataSource;
    }

    public AddressDataSource getAddressDataSource() {
        if (addressDataSource == null) {
            addressDataSource = new AddressDataSource(getDbHelper());
        }
        return addressDataSource;
    }

    public VisitDataSource getVisitDataSource() {
        if (visitDataSource == null) {
            visitDataSource = new VisitDataSource(getDbHelper(),dataHoraBD);
        }
        return visitDataSource;
    }

    public DayDataSource getDayDataSource() {
        if (dayDataSource == null) {
            dayDataSource = new DayDataSource(getDbHelper(),dataHoraBD);
        }
        return dayDataSource;
    }

    public MessageDataSource getMessageDataSource() {
        if (messageDataSource == null) {
            messageDataSource = new MessageDataSource(getDbHelper(),dataHoraBD);
        }
        return messageDataSource;
    }

    public MessageSpaceDataSource getMessageSpaceDataSource() {
        if (messageSpaceDataSource == null) {
            messageSpaceDataSource = new MessageSpaceDataSource(getDbHelper(),dataHoraBD);
        }
        return messageSpaceDataSource;
    }

    public SpaceDataSource getSpaceDataSource() {
        if (spaceDataSource == null) {
            spaceDataSource = new SpaceDataSource(getDbHelper());
        }
        return spaceDataSource;
    }

    public WeatherDataSource getWeatherDataSource() {
        if (weatherDataSource == null) {
            weatherDataSource = new WeatherDataSource(getDbHelper(),dataHoraBD);
        }
        return weatherDataSource;
    }

    /**
     * Loads the running itineraries from the database only on the first call. The same list is
     * then sorted in place with the Utils comparator on every call, so lists callers already hold
     * are reordered too.
     */
    public ArrayList<Roteiro> getRoteirosAgendados() {
        if (roteirosAgendados == null) {
            roteirosAgendados = getPlanDataSource().getAllRoteirosADecorrer();
        }

        Collections.sort(roteirosAgendados, Utils.getComparatorRoteiros());

        return roteirosAgendados;
    }

    public GalleryDataSource getGalleryDataSource() {
        if (galleryDataSource == null) {
            galleryDataSource = new GalleryDataSource(getDbHelper());
        }
        return galleryDataSource;
    }

    public GalleryUserDataSource getGalleryUserDataSource() {
        if (galleryUserDataSource == null) {
            galleryUserDataSource = new GalleryUserDataSource(getDbHelper());
        }
        return galleryUserDataSource;
    }

    /**
     * Matches by the int value of the id rather than by reference, because the argument may be a
     * different object for the same itinerary. Only the first match is removed. The event is
     * posted and the sync runs even when no match is found.
     */
    public void removeRoteiroAgendado(Roteiro roteiro) {
        Roteiro r1 = null;
        for (Roteiro r : roteirosAgendados) {
            if (r.getId().intValue() == roteiro.getId().intValue()) {
                r1=r;
                break;
            }
        }
        if (r1!=null) {
            roteirosAgendados.remove(r1);
        }

        notifyAllRemoveRoteiro(new RemoveRoteiroEvent(roteiro));

        // The sync also picks up itineraries the database has marked as deleted.
        syncInfoRoteiros();
    }

    /**
     * Appends without sorting; the next getRoteirosAgendados call sorts. When the list was still
     * null, the new list created here stops getRoteirosAgendados from loading the stored
     * itineraries.
     */
    public void addRoteiroAgendado(Roteiro r) {
        if (roteirosAgendados ==null) {
            roteirosAgendados =new ArrayList<>();
        }
        roteirosAgendados.add(r);
    }

    /**
     * Returns the first active itinerary in sorted order, or null when none is active or the list
     * is empty.
     */
    public Roteiro getRoteiroActivo() {
        for(Roteiro r : getRoteirosAgendados() ) {
            if (r!=null && r.isActivo()) {
                return r;
            }
        }
        return null;
    }


    /**
     * Has three paths. Online, the fetch is asynchronous and the cache is replaced only on
     * success. Offline, the cache is reloaded from the local database and the listener is called
     * synchronously. Logged out, the cache is cleared and the listener gets an empty list.
     */
    public void actualizarObterListaMensagens(final MensagensListener listener) {
        // Obter mensagens se logado
        if (user.isLogged()) {
            // Puxar pela net
            if (Utils.isOnline(this, false)) {
                Utils.actualizarListaMensagens(new MensagensListener() {
                    @Override
                    public void mensagensActualizadasSuccess(ArrayList<Mensagem> mensagens) {
                        // The cache is replaced before the listener runs, so code the listener
                        // calls, such as getMensagem, sees the fresh list.
                        listaMensagens = mensagens;

                        listener.mensagensActualizadasSuccess(listaMensagens);


                        notifyAllContadorMensagens(new ContadorMensagens(false,false,null,true));
                    }

                    @Override
                    public void mensagensActualizadasError(String erro) {
                        // On failure the previous cache is kept.
                        listener.mensagensActualizadasError(erro);
                    }
                });
            } else {
                // Carregar da base de dados local
                listaMensagens = Utils.carregarListaMensagensBD();
                listener.mensagensActualizadasSuccess(listaMensagens);

                notifyAllContadorMensagens(new ContadorMensagens(false,false,null,true));
            }

        } else {
            listaMensagens = null;

            listener.mensagensActualizadasSuccess(new ArrayList<Mensagem>());

            notifyAllContadorMensagens(new ContadorMensagens(false,false,null,true));

            listener.mensagensActualizadasError("");
        }
    }

    /**
     * Same three paths as actualizarObterListaMensagens, but the result is stored under nidEspaco
     * in mensagensEspacos, so other spaces' lists are left alone.
     */
    public void actualizarObterListaMensagensEspaco(final String nidEspaco, final MensagensListener listener) {
        // Obter mensagens se logado
        if (user.isLogged()) {
            // Puxar pela net
            if (Utils.isOnline(this, false)) {
                Utils.actualizarListaMensagensEspaco(nidEspaco,new MensagensListener() {
                    @Override
                    public void mensagensActualizadasSuccess(ArrayList<Mensagem> mensagens) {
                        mensagensEspacos.put(nidEspaco, mensagens);
                        listener.mensagensActualizadasSuccess(mensagens);

                        notifyAllContadorMensagens(new ContadorMensagens(false,true,nidEspaco,false));
                    }

                    @Override
                    public void mensagensActualizadasError(String erro) {
                        listener.mensagensActualizadasError(erro);
                    }
                });
            } else {
                // Carregar da base de dados local
                mensagensEspacos.put(nidEspaco,Utils.carregarListaMensagensEspacoBD(nidEspaco));
                listener.mensagensActualizadasSuccess(mensagensEspacos.get(nidEspaco));

                notifyAllContadorMensagens(new ContadorMensagens(false,true,nidEspaco,false));
            }

        } else {
            // Logged out, every space's cached conversations are dropped, not just this space's.
            mensagensEspacos = new HashMap<>();
            listener.mensagensActualizadasSuccess(new ArrayList<Mensagem>());

            notifyAllContadorMensagens(new ContadorMensagens(false,true,nidEspaco,false));
        }
    }




    //==============================================================================================
    // Eventos

    public void addToBus(Object object) {
        // Registered objects must be removed with removeFromBus before they are discarded; until
        // then the bus keeps a reference to them.
        bus.register(object);
    }

    public void removeFromBus(Object object) {
        bus.unregister(object);
    }

    public void notifyAllRemoveRoteiro(RemoveRoteiroEvent event) {
        bus.post(event);
    }

    public void notifyAllUserUpdate(UserUpdateEvent event) {
        bus.post(event);
    }

    public void notifyAllAdicionarMensagem(AdicionarMsgEvent event) {
        bus.post(event);
    }

    public void notifyAllFavoritoEvent(FavoritoEvent event) {
        bus.post(event);
    }


    public void notifyAllContadorMensagens(ContadorMensagens event) {
        bus.post(event);
    }

    public void notifyAllMensagemNova(NovaMensagemEvent event) {
        bus.post(event);
    }
    public void notifyAllSyncMensagens(SyncMensagensEvent event) {
        bus.post(event);
    }

    //==============================================================================================
    // Mensagens

    public void marcarMsgComoLidas(String nidPara) {
        // Cached counters are zeroed only when the database update reports success. The counter
        // event is posted either way, so subscribers refresh in both cases.
        if(getMessageDataSource().marcarComoLidasMsg(nidPara)) {
            // Every conversation with this recipient nid is zeroed, not just the first.
            for (Mensagem m : listaMensagens) {
                if (m.getNidPara().equals(nidPara)) {
                    m.setTotalNaoLidas(0);
                }
            }
        }
        notifyAllContadorMensagens(new ContadorMensagens(false,false,nidPara, true));
    }
    /**
     * Inside the space's cached list, matching is by message nid. The list for nidEspaco must
     * already be loaded.
     */
    public void marcarMsgComoLidasEspaco(String nidEspaco, String nidMensagem) {
        if(getMessageSpaceDataSource().marcarComoLidasMsg(nidMensagem)) {

            for (Mensagem m : mensagensEspacos.get(nidEspaco)) {
                if (m.getNidMensagem().equals(nidMensagem)) {
                    m.setTotalNaoLidas(0);
                }
            }

        }
        notifyAllContadorMensagens(new ContadorMensagens(false,true,nidEspaco, false));
    }

    /**
     * The database write comes first. The in-memory list is touched only when the write succeeded
     * and the list is loaded, and the return value reflects only the write. When isPrimeiro is
     * true, md is a new conversation and is added at the front before sorting.
     */
    public boolean adicionarMsgNova(MensagemTexto m, Mensagem md, boolean isPrimeiro) {

        if (getMessageDataSource().createMessage(m, md.getNidPara())) {

            if (listaMensagens!=null) {
                if (isPrimeiro) {
                    md.adicionarMsg(m);
                    listaMensagens.add(0,md);
                } else {
                    md.adicionarMsg(m);
                }
                ordenarListaMensagens(listaMensagens);
            }
            return true;
        }
        return false;
    }

    /**
     * The space list is looked up with md.getNidPara() as its key. The message is written to the
     * local store either way, and the cached list is updated only if it is loaded.
     */
    public boolean adicionarMsgNovaEspaco(MensagemTexto m, Mensagem md) {

        if (getMessageSpaceDataSource().createMessage(m, md.getNidPara(), true, md.getNidMensagem(),md.getParaImagemURL(),md.getParaNome())) {

            if (mensagensEspacos.get(md.getNidPara())!=null) {
                md.adicionarMsg(m);

                ordenarListaMensagens(mensagensEspacos.get(md.getNidPara()));
            }
            return true;
        }
        return false;
    }

    /**
     * Sorts conversations by the date of each one's last message, newest first; for example, a
     * conversation last active at 11:00 comes before one last active at 10:00. Every conversation
     * must hold at least one message, or the size()-1 index fails.
     */
    private void ordenarListaMensagens(ArrayList<Mensagem> lista) {
        Collections.sort(lista, new Comparator<Mensagem>() {
            @Override
            public int compare(Mensagem lhs, Mensagem rhs) {
                MensagemTexto mlhs = lhs.getListaMensagens().get(lhs.getListaMensagens().size()-1);
                MensagemTexto mrhs = rhs.getListaMensagens().get(rhs.getListaMensagens().size()-1);
                // Mais recentes em cima
                return  mlhs.getData().compareTo(mrhs.getData()) * -1;
            }
        });
    }

    /**
     * Walks every itinerary, day, hour and candidate place, and sets the flag on every place with
     * this local id, because the same place can appear in several slots.
     */
    public void updateFavorito(int id, boolean favorito) {
        for (Roteiro r : roteirosAgendados) {
            for (DiaRoteiro d : r.getDias()) {
                for (Hora h : d.getHoras()) {
                    for (LocalInfo l : h.getLocaisPossiveis()) {
                        if (l.getLocal().getId()==id) {
                            l.getLocal().setFavorito(favorito);
                        }
                    }
                }
            }
        }
    }
    /**
     * Resources are looked up by name at run time. A name that is not found gives id 0, and the
     * following getStringArray call then throws.
     */
    private int getIdArrayCategoriasInfo() {
       return this.getResources().getIdentifier("categorias_info", "array", this.getPackageName());
    }
    private int getIdArrayNumerosCategoraInfo(int i) {
        return this.getResources().getIdentifier("numeros_cat_" + i, "array", this.getPackageName());
    }

    private int getIdArrayNomesCategoriasInfo(int i) {
        return this.getResources().getIdentifier("nomes_cat_" + i, "array", this.getPackageName());
    }

    /**
     * Category i in "categorias_info" (0-based) reads the arrays "nomes_cat_(i+1)" and
     * "numeros_cat_(i+1)"; for example, the first category uses "nomes_cat_1" and "numeros_cat_1".
     * Names and numbers are paired by index, so each numbers array needs at least as many entries
     * as its names array.
     */
    private void loadInfoUtil()   {
        infoUtil = new ArrayList<>();

        String[] categorias = this.getResources().getStringArray(getIdArrayCategoriasInfo());

        for (int i=0; i <categorias.length ;i++) {
            CategoriaInfo categoriaInfo = new CategoriaInfo(categorias[i]);

            String[] nomes = this.getResources().getStringArray(getIdArrayNomesCategoriasInfo(i+1));
            String[] numeros = this.getResources().getStringArray(getIdArrayNumerosCategoraInfo(i+1));

            for (int ii=0; ii<nomes.length ;ii++) {
                categoriaInfo.addInfoInfo(nomes[ii], numeros[ii]);
            }

            infoUtil.add(categoriaInfo);

        }
    }

    public ArrayList<CategoriaInfo> getInfoUtil() {
        return infoUtil;
    }

    /**
     * Within the matching itinerary, day and hour, the previous chosen position is cleared and
     * exactly the place with idLocal is marked chosen; every other candidate is unmarked. If no id
     * matches, that hour ends up with nothing chosen.
     */
    public void updateRoteiroEscolha(int idRoteiro, int idDia, String horaId, int idLocal) {
        for (Roteiro r : roteirosAgendados) {
            if (r.getId()==idRoteiro) {
                for (DiaRoteiro d : r.getDias()) {
                    if (d.getId()==idDia) {
                        for (Hora h : d.getHoras()) {
                            if (h.getId().equals(horaId)) {
                                h.setPosLocalEscolhido(null);
                                for (LocalInfo l : h.getLocaisPossiveis()) {
                                    if (l.getId()==idLocal) {
                                        l.setEscolhido(true);
                                    } else {
                                        l.setEscolhido(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes through getListaEspacosDono, which may first fetch the list from the server. Only the
     * first space with this nid gets the count. Errors are ignored.
     */
    public void actualizarContadorMensagensEspaco(final String nidEsp, final int totalMsgNaoLidas) {
        getListaEspacosDono(new EspacoDonosListener() {
            @Override
            public void listaEspacosDonosOk(ArrayList<EspacoDono> listaEspacosDono) {
                for(EspacoDono e : listaEspacosDono) {
                    if(e.getLocal().getNid().equals(nidEsp)) {
                        e.setTotalMsgNovas(totalMsgNaoLidas);
                        break;
                    }
                }
            }

            @Override
            public void listaEspacosDonosErro(String erro) {

            }
        });
    }


    /**
     * Updates the owner-space list and also every matching place in the itineraries already in
     * memory. The itinerary part is skipped when they have not been loaded.
     */
    public void actualizaEspacoDonoContatos(final String nidLocal, final boolean chatDisponivel, final boolean emailDisponivel, final boolean telefoneDisponivel) {
        getListaEspacosDono(new EspacoDonosListener() {
            @Override
            public void listaEspacosDonosOk(ArrayList<EspacoDono> listaEspacosDono) {
                for(EspacoDono e : listaEspacosDono) {
                    if(e.getLocal().getNid().equals(nidLocal)) {
                        e.getLocal().setChatDisponivel(chatDisponivel);
                        e.getLocal().setTelefoneDisponivel(telefoneDisponivel);
                        e.getLocal().setEmailDisponivel(emailDisponivel);
                        break;
                    }
                }
            }

            @Override
            public void listaEspacosDonosErro(String erro) {

            }
        });
        // roteiro
        if(roteirosAgendados!=null) {
            for (Roteiro r : roteirosAgendados) {
                for (DiaRoteiro d : r.getDias()) {
                    for (Hora h : d.getHoras()) {
                        for (LocalInfo l : h.getLocaisPossiveis()) {
                           if (l.getLocal().getNid().equals(nidLocal)) {
                               l.getLocal().setChatDisponivel(chatDisponivel);
                               l.getLocal().setTelefoneDisponivel(telefoneDisponivel);
                               l.getLocal().setEmailDisponivel(emailDisponivel);
                           }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the cached list when there is one. Otherwise it fetches from the server when online,
     * or reads from the local database when offline; in both cases the result becomes the cache
     * until setUser or a restart clears it. A logged-out user gets the error callback.
     */
    public void getListaEspacosDono(final EspacoDonosListener listener) {
        if (user.isLogged()) {
            if (listaEspacosDono==null) {
                if (Utils.isOnline(this,false)) {
                    DatabaseHandler.getMySpaces(new JSONObjectListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray arrayEspacos = response.getJSONArray("result");
                                listaEspacosDono = new ArrayList<>();
                                Local local;
                                for (int i = 0; i < arrayEspacos.length(); i++) {
                                    local = ParserHandler.parseEspaco(arrayEspacos.getJSONObject(i));
                                    // Each space starts with 0 new messages;
                                    // actualizarContadorMensagensEspaco sets real counts later.
                                    listaEspacosDono.add(new EspacoDono(local, 0));
                                }


                                // All "my space" marks are cleared first, so after the loop only
                                // the spaces in this response are marked as the owner's.
                                AppController.getmInstance().getSpaceDataSource().resetMeusEspacos();
                                for(EspacoDono e : listaEspacosDono) {
                                    if(AppController.getmInstance().getSpaceDataSource().existeEspacoNid(e.getLocal().getNid())) {
                                        AppController.getmInstance().getSpaceDataSource().setMeuEspaco(e.getLocal().getNid());
                                    } else {
                                        // Spaces not yet stored locally are created as owned, and
                                        // their images are downloaded in the background.
                                        AppController.getmInstance().getSpaceDataSource().createSpace(e.getLocal(),true);
                                        DownloadImageLocalTask task = new DownloadImageLocalTask();
                                        task.setContext(AppController.this.getApplicationContext());
                                        task.execute(e.getLocal());
                                    }
                                }

                                // The listener runs only after the local database matches the
                                // server list.
                                listener.listaEspacosDonosOk(listaEspacosDono);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.listaEspacosDonosErro("erro parse");
                            }

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.listaEspacosDonosErro("erro");
                        }
                    });
                } else {
                    listaEspacosDono = getmInstance().getSpaceDataSource().getMeusEspacos();
                    listener.listaEspacosDonosOk(listaEspacosDono);
                }

            } else {

                listener.listaEspacosDonosOk(listaEspacosDono);
            }

        } else {
            listener.listaEspacosDonosErro("");
        }
    }

    /**
     * Linear search for the first conversation with this recipient nid. The conversation list must
     * be loaded.
     */
    public Mensagem getMensagem(String nidPara) {
        for (Mensagem m : listaMensagens) {
            if (m.getNidPara().equals(nidPara)) {
                return m;
            }
        }
        return null;
    }
    /**
     * The list for nidEspaco must already be in the map.
     */
    public Mensagem getMensagemEspaco(String nidEspaco, String nidMensagem) {
        for (Mensagem m : mensagensEspacos.get(nidEspaco)) {
            if (m.getNidMensagem().equals(nidMensagem)) {
                return m;
            }
        }
        return null;
    }

    public ArrayList<Mensagem> getListaMensagens() {
        return listaMensagens;
    }

    public ArrayList<Mensagem> getListaMensagensEspaco(String nidEspaco) {
        return mensagensEspacos.get(nidEspaco);
    }

    /**
     * Synchronized so concurrent first calls build only one tracker. On every call the screen name
     * is reset before the tracker is returned.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            // The dispatch period is given in seconds, so 30*60 sends queued hits every 1800
            // seconds, that is 30 minutes.
            analytics.setLocalDispatchPeriod(30*60);

            analytics.enableAutoActivityReports(this);

            mTracker = analytics.newTracker(R.xml.global_tracker);

            mTracker.enableAdvertisingIdCollection(true);
        }
        mTracker.setScreenName("");

        return mTracker;
    }



    public GoogleAnalyticsUser getUserGoogleAnalitics() {
        GoogleAnalyticsUser userGA;

        if (user.isLogged()) {
            if (!getmInstance().getSpaceDataSource().getMeusEspacos().isEmpty()) {
                userGA = userProfissional;
            } else {
                userGA = userLogado;
            }
        } else {
            userGA = userAnonimo;
        }

        if (getRoteiroActivo()!=null) {
            userGA = roteiroActico;
        } else {
            userGA = roteiroNaoActivo;
        }


        return userGA;
    }

    /**
     * Any id other than the three checked, including ROTEIRO_RESTAURANTES (24), gives "Foodie";
     * for example, 25 gives "Romantic" and 158 gives "Faz Música Lisboa".
     */
    public static String getNomeTipoRoteiro(int categoriaRoteiro) {

        String nome = "Foodie";

        if (categoriaRoteiro==ROTEIRO_ROMANTICO) {
            nome = "Romantic";

        } else if (categoriaRoteiro==ROTEIRO_HISTORICO) {
            nome = "History and Art";

        } else if (categoriaRoteiro==ROTEIRO_FAZ_MUSICA_LISBOA) {
            nome = "Faz Música Lisboa";

        }

        return nome;
    }

    private ArrayList<KeyValue> categorias;

    /**
     * Built once from three resource arrays that are read by the same index, so keys, values and
     * images must line up entry for entry. The typed arrays are recycled once the list is built.
     */
    public ArrayList<KeyValue> getCategorias() {
        if(categorias==null) {
            categorias = new ArrayList<>();

            Resources res = this.getResources();
            TypedArray keys = res.obtainTypedArray(R.array.categoria_keys);
            TypedArray values = res.obtainTypedArray(R.array.categoria_values);
            TypedArray imagens = res.obtainTypedArray(R.array.categoria_imagens);

            for(int i=0 ; i < keys.length() ; i++) {
                CategoriaLocal c = new CategoriaLocal(keys.getString(i),values.getString(i),imagens.getDrawable(i));
                categorias.add(c);
            }
            keys.recycle();
            values.recycle();
            imagens.recycle();
        }

        return categorias;
    }

    /**
     * Case-insensitive match on the key. Returns null when no category has that key.
     */
    public CategoriaLocal getCategorieFromKey(String key) {
        return (CategoriaLocal) getKeyValueFromKey(getCategorias(),key);
    }

    private KeyValue getKeyValueFromKey(ArrayList<KeyValue> lista, String key) {

        for (KeyValue c : lista) {
            if (c.getKey().equalsIgnoreCase(key)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Copies the local id and stored image paths from the database row with the same nid into l,
     * so a place already stored is updated instead of duplicated. Returns false only when a new
     * row cannot be created. Removing a place that is not stored does nothing and returns true.
     */
    public boolean adicionarRemoverFavoritos(Local l, boolean favorito) {
        // verificar se existe esse espaco
        Local local = getmInstance().getSpaceDataSource().getSpaceNid(l.getNid());
        if (local!=null) {
            l.setId(local.getId());
            l.setImagemInterna(local.getImagemInterna());
            l.setImagemFavInterna(local.getImagemFavInterna());
        }

        if (favorito) {
            // adicionar
            if (l.getId()!=null) {
                // existe podemos apenas actualizar
                getmInstance().getSpaceDataSource().actualizaFavorito(l.getId(),favorito);
                notifyAllFavoritoEvent(new FavoritoEvent(favorito, l.getNid(), l.getId()));

            } else {
                // novo espaco temos de download a imagem tb e criar linha na bd para ficar guardado
                if (getmInstance().getSpaceDataSource().createSpace(l, false)) {
                    // imagem
                    DownloadImageLocalTask task = new DownloadImageLocalTask();
                    task.setContext(getApplicationContext());
                    task.execute(l);

                    getmInstance().getSpaceDataSource().actualizaFavorito(l.getId(),favorito);
                    notifyAllFavoritoEvent(new FavoritoEvent(favorito, l.getNid(), l.getId()));
                } else {
                    return false;
                }
            }
        } else {
            // retirar dos favoritos
            if (l.getId()!=null) {
                // existe podemos apenas actualizar
                getmInstance().getSpaceDataSource().actualizaFavorito(l.getId(),favorito);
                notifyAllFavoritoEvent(new FavoritoEvent(favorito, l.getNid(), l.getId()));
            }
        }

        return true;
    }

    /**
     * Countries are fetched once in the app's language and then served from the cache. A failed
     * request caches nothing, so the next call tries again.
     */
    public void getPaises(final ArrayListener listener) {
        if (paises==null) {
            DatabaseHandler.getCountryList(getResources().getString(R.string.lingua), new JSONObjectListener() {
                @Override
                public void onResponse(JSONObject response) {
                    paises = new ArrayList<>();

                    // A blank entry goes first, ahead of the server's code/name pairs, which keep
                    // the JSON object's key order.
                    paises.add(new Country("",""));

                    Iterator x = response.keys();
                    String key = "";
                    while(x.hasNext()) {
                         key = (String) x.next();
                        try {
                            paises.add(new Country(key,response.getString(key)));
                        } catch (JSONException e) {e.printStackTrace();}
                    }

                    listener.onResponse(paises);
                }

                @Override

                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            });
        } else {
            listener.onResponse(paises);
        }
    }


    /**
     * The first Activity passed in is kept for the life of the module; later arguments are
     * ignored.
     */
    public CoolAppRate getRateModule(Activity activity) {
       if (rateModule == null) {
           rateModule = new CoolAppRate(activity,"Lisboa");
       }
        return rateModule;
    }

    /**
     * Does nothing when offline.
     */
    public void syncInfoRoteiros() {
        if (Utils.isOnline(this,false)) {
            syncInfoRoteirosAux();
        }

    }
    /**
     * Itineraries without a server nid are created remotely and the rest are updated with their
     * active flag; itineraries marked deleted are then removed remotely. Every request is
     * asynchronous, and this method returns before any of them finishes.
     */
    private void syncInfoRoteirosAux() {

        // ACTUALIZAR ======================================
        for(final Roteiro r: getRoteirosAgendados()) {
            if (r.getNid()==null || r.getNid().isEmpty()) {
                // não existe ca em baixo fazer post
                DatabaseHandler.createRoteiroAppNode(getResources().getString(R.string.lingua_sync_roteiros), r.getDataInicio(), r.getDataFim(), r.getCategoria(), r.isActivo(), new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("syncInfoRoteiros-C", "ok - " + response.toString());
                        // actualiza roteiro para podermos comparar mais tarde
                        try {
                            // The returned nid is stored on the object and in the database, so
                            // later syncs update this itinerary instead of creating it again.
                            String nid = response.getString("nid");
                            r.setNid(nid);
                            // actualizar bd
                            getPlanDataSource().updatePlanoNid(r.getId(),nid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("syncInfoRoteiros-C", "error");
                    }
                });

            } else {
                // existe fazer update
                DatabaseHandler.updateRoteiroAppNode(r.getNid(), r.isActivo(), new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("syncInfoRoteiros-U", "ok");
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("syncInfoRoteiros-U", "error");
                    }


                });
            }

        }


        // APAGADOS
        for (final Roteiro roteiro : getPlanDataSource().getAllRoteirosApagadosParaSync()) {
          // Deleted itineraries without a nid were never sent to the server, so no request is made
          // for them.
          if (roteiro.getNid()!=null && !roteiro.getNid().isEmpty()) {
              DatabaseHandler.deleteRoteiroAppNode(roteiro.getNid(), new JSONObjectListener() {
                  @Override
                  public void onResponse(JSONObject response) {
                      Log.d("syncInfoRoteiros-D", "ok");
                      // The row is marked as synced only after the server confirms, so a failed
                      // delete is retried on a later sync.
                      getPlanDataSource().updatePlanoApagadoESync(roteiro.getId());

                  }

                  @Override
                  public void onErrorResponse(VolleyError error) {
                      Log.d("syncInfoRoteiros-D", "error");
                  }
              });
          }
        }

    }

}
