/*
 * Shows places on a Google map in one of three modes chosen by intent extras: a trip plan
 * (roteiro) shown one day at a time, a fixed list of spaces, or a paged nearby search with
 * category filters. onCreate reads that mode's data and builds the day tabs or filter icons.
 * onMapReady then enables the my-location layer, installs the info window handlers and, after one
 * second, draws the first markers through loadLocations. loadLocations records each marker id with
 * its MapaLocation in auxMarkers, which the info window and its click handler read back;
 * clearValues empties that map along with the map and resets paging. In nearby mode, zooming out
 * fetches and adds the next page through loadInfo, and bus events keep the favourite flags of the
 * held places current.
 */
package welmevan.com.lisboacool;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.ActivityLocation;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.events.FavoritoEvent;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Filtro;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.MapaLocation;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.InfoWindowRefresher;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.TipoEspaco;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class MapaActivity extends ActivityLocation implements OnMapReadyCallback {

    /**
     * Registered in onResume and unregistered in onPause, so broadcast messages and alarms reach
     * this screen only while it is in the foreground.
     */
    private MensagensBroadcastReceiver mMessageReceiver;


    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 101;


    /**
     * Null until onMapReady runs; the day tab click handler and inLisbon check it before using the
     * map.
     */
    private GoogleMap mapa;

    private Roteiro roteiro;
    /**
     * Bounds of the most recently loaded markers, widened to the user's position when inLisbon is
     * true.
     */
    private LatLngBounds bounds;
    private ProgressBar progressBar;

    private String titulo;

    /**
     * loading blocks overlapping requests; hasMore turns false once a page comes back empty and
     * stays false until clearValues.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    private boolean modoRoteiro;
    private boolean modoEspaco;
    private boolean modoAquiPerto;


    /**
     * Zero-based page of the nearby search; page 0 means a fresh search that records the current
     * location and sends the filter analytics.
     */
    private int page;
    /**
     * Screen x position for the selected filter's label, passed in by the caller; -1 means none
     * was given and loadFiltros then leaves the label unplaced.
     */
    private float filterTextPos;


    /**
     * Nearby results from the intent; replaced by a response that arrives before the map is ready,
     * so onMapReady draws the newest list.
     */
    private ArrayList<AquiPertoInfo> elements;
    private ArrayList<MapaLocation> mapaLocations;
    private ArrayList<Filtro> filtros;
    /**
     * Origin of the nearby search; only reset on page 0, so every later page is asked for around
     * the same point even if the user moves.
     */
    private Location locationUsed = null;
    /**
     * Built in onMapReady for nearby mode only and attached to the map on the first load in
     * loadLocations; stays null in the other two modes.
     */
    private GoogleMap.OnCameraChangeListener finalOnCameraChangeListener = null;
    /**
     * Day tabs in the order they were added, each tagged with its zero-based day index.
     */
    private ArrayList<LinearLayout> diasAtalhos = new ArrayList<>();
    /**
     * Index of the tab for today, or -1 when no day of the plan is today; onMapReady then opens
     * day 0.
     */
    private int diaPosAux = -1;
    private boolean firstTimeLoadingMap = true;
    /**
     * Maps a marker id to the place it was drawn for; must be cleared together with mapa.clear()
     * so stale ids do not linger.
     */
    private HashMap<String, MapaLocation> auxMarkers = new HashMap<>();
    /**
     * Ids of markers whose info window has already started an image load; trataImagemMarker uses
     * it to pass the refresh callback only once per opening.
     */
    private ArrayList<String> auxMarkersLoadingPic = new ArrayList<>();


    public static final String EXTRA_MODO_ESPACO = "EXTRA_MODO_ESPACO";
    public static final String EXTRA_ROTEIRO = "EXTRA_ROTEIRO";
    public static final String EXTRA_TITULO = "EXTRA_TITULO";
    public static final String EXTRA_MAPA_LOCATIONS = "EXTRA_MAPA_LOCATIONS";
    public static final String EXTRA_MODO_ROTEIRO = "EXTRA_MODO_ROTEIRO";



    public static final String EXTRA_MODO_AQUI_PERTO = "EXTRA_MODO_AQUI_PERTO";
    public static final String EXTRA_AQUI_PERTO_VALORES = "EXTRA_AQUI_PERTO_VALORES";
    public static final String EXTRA_AQUI_PERTO_LOCATION = "EXTRA_AQUI_PERTO_LOCATION";
    public static final String EXTRA_AQUI_PERTO_FILTROS = "EXTRA_AQUI_PERTO_FILTROS";
    public static final String EXTRA_AQUI_PERTO_PAGINA = "EXTRA_AQUI_PERTO_PAGINA";
    public static final String EXTRA_AQUI_PERTO_FILTER_TEXT_POS = "EXTRA_AQUI_PERTO_FILTER_TEXT_POS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa);
        progressBar = (ProgressBar) findViewById(R.id.mapa_progressBar);

        GoogleAnalyticsUser userGoogle = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTracker = AppController.getmInstance().getDefaultTracker();
        mTracker.setScreenName("MapaOnlineScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(userGoogle.getId(), userGoogle.getCodigo())
                .build());
        // The modes are tested in this order, so if more than one flag is set the trip plan wins,
        // then the space list.
        modoRoteiro = getIntent().getBooleanExtra(EXTRA_MODO_ROTEIRO, false);
        modoEspaco = getIntent().getBooleanExtra(EXTRA_MODO_ESPACO, false);
        modoAquiPerto= getIntent().getBooleanExtra(EXTRA_MODO_AQUI_PERTO, false);

        if(modoRoteiro){
            roteiro=(Roteiro)getIntent().getSerializableExtra(EXTRA_ROTEIRO);
        }else if(modoEspaco){
            mapaLocations=(ArrayList<MapaLocation>)getIntent().getSerializableExtra(EXTRA_MAPA_LOCATIONS);
            titulo=getIntent().getStringExtra(EXTRA_TITULO);
        }else if (modoAquiPerto) {
            filtros=(ArrayList<Filtro>)getIntent().getSerializableExtra(EXTRA_AQUI_PERTO_FILTROS);
            elements=(ArrayList<AquiPertoInfo>)getIntent().getSerializableExtra(EXTRA_AQUI_PERTO_VALORES);
            page=getIntent().getIntExtra(EXTRA_AQUI_PERTO_PAGINA,0);
            // Defaults to -1 so that a missing extra means no stored label position.
            filterTextPos=getIntent().getFloatExtra(EXTRA_AQUI_PERTO_FILTER_TEXT_POS,-1);
            locationUsed=getIntent().getParcelableExtra(EXTRA_AQUI_PERTO_LOCATION);
        }



        setupActionBar();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, after this method has set every mode field it
        // reads.
        mapFragment.getMapAsync(this);

        // Incoming messages are re-posted to the app as NovaMensagemEvent; the arrival and place
        // alarms show a toast or a notification from this screen.
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {

            @Override
            public void mensagemRecebida(String msg) {
                AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(msg));
            }

            @Override
            public void alarmeChegarLisboa() {
                Toast.makeText(MapaActivity.this, R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void alarmeLocal(LocalInfo info) {
                Utils.showNotificacaoLocal(info, MapaActivity.this);
            }

            @Override
            public void alarmeFeedBack() {

            }

            @Override
            public void alarmeIniciarPlano() {

            }

        });

        // Day tabs exist only in trip plan mode; the filter bar is shown only in nearby mode.
        if(modoRoteiro){
            loadDiasAtalhos();
        }else{
            findViewById(R.id.tabs).setVisibility(View.GONE);
            if (modoAquiPerto){
                findViewById(R.id.filtros_mapa).setVisibility(View.VISIBLE);
                loadFiltros();
            }
        }

        // Needed for favoritoEvent to receive FavoritoEvent; the matching removal is in onDestroy.
        AppController.getmInstance().addToBus(this);
    }

    /**
     * Centres the label under the tapped icon and keeps it at least 20 dp from both screen edges.
     * Example, if 20 dp gives 60 px on a 1080 px screen: icon at x 0 with width 100 and label
     * width 300 gives 0 + 50 - 150 = -100, which is below 60, so the label goes to 60.
     */
    private void showTextViewFiltros(View v, String value){
        TextView textView = (TextView)findViewById(R.id.textView0);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int widthButton=v.getWidth();
        textView.setText(value);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeigth = size.y;
        int separacao=(int)Utils.dp2px(this,20);
        // Measures with AT_MOST screen size so getMeasuredWidth is valid now, before the label has
        // been laid out.
        textView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeigth, View.MeasureSpec.AT_MOST));
        textView.setVisibility(View.VISIBLE);
        int newPos=location[0] + widthButton/2;
        int widthTextView=textView.getMeasuredWidth();
        newPos-=widthTextView/2;
        if(newPos<separacao){
            newPos=separacao;
        }else if((newPos+widthTextView)>(screenWidth-separacao)){
            newPos=screenWidth-separacao-widthTextView;
        }
        textView.setX(newPos);
    }



    /**
     * Bright icons mark the selected filter and faded ones (alpha 0.2) the rest; tapping an icon
     * selects that filter alone and restarts the search.
     */
    private void loadFiltros() {
        boolean jaTemSelecionado=false;
        for(final Filtro f:filtros) {
            View view = findViewById(f.getIdImage());
            if (f.isSelected()) {
                view.setAlpha(1.0f);
                // The label is only restored when the caller supplied a position; otherwise the
                // "filter by" hint stays visible.
                if(filterTextPos!=-1) {
                    TextView textView = (TextView) findViewById(R.id.textView0);
                    textView.setText(AppController.getmInstance().getCategorieFromKey(f.getTid()).getValue());
                    textView.setVisibility(View.VISIBLE);
                    textView.setX(filterTextPos);
                    jaTemSelecionado=true;
                }
            } else {
                view.setAlpha(0.2f);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.filtrar_por_textView).setVisibility(View.GONE);
                    // Each icon's tag holds the tid of its filter, which is how the tap is matched
                    // to a Filtro.
                    String keyFilter=(String)v.getTag();
                    for(Filtro f:filtros){
                        if(f.getTid().equals(keyFilter)) {
                            f.setSelected(true);
                            v.setAlpha(1.0f);
                            showTextViewFiltros(v,AppController.getmInstance().getCategorieFromKey(f.getTid()).getValue());
                        }else{
                            f.setSelected(false);
                            View iconeAnterior=findViewById(f.getIdImage());
                            iconeAnterior.setAlpha(0.2f);
                        }
                    }
                    // clearValues sets page back to 0, so loadInfo(false) runs a new search from
                    // the first page and takes a fresh location.
                    clearValues();
                    loadInfo(false);
                }
            });
        }

        if(jaTemSelecionado)findViewById(R.id.filtrar_por_textView).setVisibility(View.GONE);
    }

    /**
     * Enables the blue dot when either permission is held; otherwise asks for both, and
     * onRequestPermissionsResult calls this method again on a grant.
     */
    private void addMyLocation(){

        // Basta uma das permissões de localização estar concedida
        boolean permissaoGiven = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ? false:true;
        if (permissaoGiven) {
            mapa.setMyLocationEnabled(true);
        }else{
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }


    /**
     * Adds one tab per day of the plan with a spacer between tabs, and marks the tab for today
     * with the app's yellow line.
     */
    private void loadDiasAtalhos(){
        LinearLayout ll =(LinearLayout)findViewById(R.id.dias_linearLayout);
        boolean primeiro=true;
        for(final DiaRoteiro dia :roteiro.getDias()){
            GregorianCalendar calendar=dia.getDia();
            LinearLayout atalho=(LinearLayout) getLayoutInflater().inflate(R.layout.atalho_dia,ll,false);
            Log.d("dia: ",AppController.getmInstance().dateFormat.format(calendar.getTime()));
            ImageView image=(ImageView)atalho.findViewById(R.id.atalho_tempo_imageView);
            image.setVisibility(View.GONE);
            TextView textViewDiaSemana=(TextView)atalho.findViewById(R.id.atalho_dia_textView);
            textViewDiaSemana.setText(AppController.atalhosDiaFormato.format(calendar.getTime()));

            // Zero-based index: day number 1 becomes 0. The same value indexes both
            // roteiro.getDias() and diasAtalhos, so it lines up only while days are numbered from
            // 1 in list order.
            atalho.setTag(R.id.tag_posicao_atalho, dia.getNumeroDia()-1);
            atalho.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before the map is ready are ignored; onMapReady later opens today's day
                    // or the first.
                    if(mapa!=null){
                        int position=(Integer) v.getTag(R.id.tag_posicao_atalho);
                        loadLocationsForDay(position);
                    }
                }
            });
            if(!primeiro) {
                View space = getLayoutInflater().inflate(R.layout.espaco_dias, ll, false);
                ll.addView(space);
            }
            ll.addView(atalho);
            diasAtalhos.add(atalho);
            if(Utils.isToday(calendar)){
                View line=atalho.findViewById(R.id.atalho_linha_view);
                line.setBackgroundColor(getResources().getColor(R.color.amarelo_app));
                diaPosAux=dia.getNumeroDia()-1;
            }
            primeiro=false;
        }
    }

    /**
     * Highlights the tab and scrolls so its centre sits at the centre of the screen. Example:
     * screen 1080 px, tab at x 1500 and 200 px wide, scroll to 1500 - 540 + 100 = 1060.
     */
    private void centraAtalhos(final View v){
        int pos=(Integer)v.getTag(R.id.tag_posicao_atalho);
        mudarCorLinhaSelecionado(pos);
        final int centroEcra = getResources().getDisplayMetrics().widthPixels;

        // Posted so the scroll runs after pending layout, when the tab's position and width are
        // known.
        findViewById(R.id.horizontalScrollView2).post(new Runnable() {
            public void run() {
                findViewById(R.id.horizontalScrollView2).scrollTo((int) v.getX() - centroEcra / 2 +
                        v.getWidth() / 2, 0);
            }
        });
    }

    /**
     * Repaints every tab's line: yellow for the chosen index, grey for all others.
     */
    private void mudarCorLinhaSelecionado(int pos){
        for(LinearLayout ll : diasAtalhos){
            int position=(Integer)ll.getTag(R.id.tag_posicao_atalho);
            if(position==pos){
                View line=ll.findViewById(R.id.atalho_linha_view);
                line.setBackgroundColor(getResources().getColor(R.color.amarelo_app));
            }else{
                View line=ll.findViewById(R.id.atalho_linha_view);
                line.setBackgroundColor(getResources().getColor(R.color.cor_linha_cinz));
            }
        }
    }



    /**
     * Switching days replaces all markers: clearValues wipes the map and auxMarkers before the
     * day's places are drawn.
     */
    private void loadLocationsForDay(int pos){
        centraAtalhos(diasAtalhos.get(pos));
        clearValues();
        DiaRoteiro dia=roteiro.getDias().get(pos);
        ArrayList<MapaLocation> locations=Utils.getMapaLocations(dia);
        loadLocations(locations);
    }


    /**
     * Adds markers without clearing the map, so nearby pages build up on top of each other. Only
     * trip plan markers carry a number, counting from 1 in list order, with a different layout for
     * earlier stops.
     */
    private void loadLocations(ArrayList<MapaLocation> locations){


        //Montar os marcadores
        int position=1;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MapaLocation location : locations) {
            LatLng locationMarker = new LatLng(location.getLat(),location.getLon());
            View marker;
            if(modoAquiPerto || modoEspaco){
                marker = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_aqui_perto_layout, null);
            }
            else{
                if(location.isActual()){
                    marker = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                }else if(location.isAnterior() ){
                    marker = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout_anterior, null);
                }else{
                    marker = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                }
                TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
                numTxt.setText(""+position);
            }


            // The inflated view is rendered to a bitmap because a marker icon cannot be a live
            // view.
            Marker mark = mapa.addMarker(new MarkerOptions().position(locationMarker).flat(true).icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, marker))));
            position++;
            builder.include(locationMarker);
            auxMarkers.put(mark.getId(), location);
        }
        //Mostrar no mapa
        if(locations!=null && !locations.isEmpty()){

            // The user's position is added to the view only within 20 km of Lisbon, so a user far
            // away does not stretch the bounds.
            if(inLisbon()) {
                Location loc=getLastKnownLocation();
                LatLng current = new LatLng(loc.getLatitude(), loc.getLongitude());
                builder.include(current);
            }
            bounds = builder.build();
            // The first load always fits all markers. The camera listener is attached only here,
            // so nearby paging starts after the first results are on screen.
            if(firstTimeLoadingMap){
                firstTimeLoadingMap=false;
                final int padding20Px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding20Px);
                mapa.animateCamera(cameraUpdate);
                mapa.setOnCameraChangeListener(finalOnCameraChangeListener);
            }else if(modoRoteiro || (modoAquiPerto && page==0) ) {

                final int padding20Px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding20Px);
                mapa.animateCamera(cameraUpdate);
            }

        }
    }

    /**
     * True only when the map is ready, a last known location exists and it lies under 20000 metres
     * from the Lisbon coordinates held in AppController.
     */
    private boolean inLisbon() {
        boolean resultado=false;
        if(mapa!=null){
            Location loc=getLastKnownLocation();
            if(loc!=null){

                float[] results = new float[1];
                Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), AppController.latitudeLisboa, AppController.longitudeLisboa, results);
                resultado= results[0]<20000;
                Log.d("DISTANCIA", "" + results[0]);
            }
        }
        Log.d("LISBOA",resultado?"SIM":"NÃO");
        return resultado;
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa=googleMap;

        addMyLocation();
        // In space list mode no info window adapter or info window click handler is installed.
        if(!modoEspaco){
            setInfoWindow();
        }

        // Markers are drawn one second after the map becomes ready.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                if(modoRoteiro){
                    loadLocationsForDay(diaPosAux==-1?0:diaPosAux);
                }else if(modoEspaco){
                    loadLocations(mapaLocations);
                }else{
                    // Loads the next page when the zoom drops and the new zoom passes
                    // isCameraPositionToLoad. Example: zoom going from 14 to 12 gives 12 < 14, and
                    // 12 >= 2, so loadInfo(true) runs; zooming in only updates currentZoom.
                    finalOnCameraChangeListener=new GoogleMap.OnCameraChangeListener() {
                        private float currentZoom = 2;
                        @Override
                        public void onCameraChange(CameraPosition pos) {
                            Log.d("ZOOM",""+pos.zoom);
                            if ((pos.zoom < currentZoom && isCameraPositionToLoad(pos.zoom)) ) {
                                Log.d("ZOOM2",""+currentZoom);
                                loadInfo(true);
                            }
                            currentZoom = pos.zoom;
                            Log.d("ZOOM CURRENT",""+currentZoom);
                        }
                    };
                    ArrayList<MapaLocation> locations=Utils.getMapaLocations(elements);
                    loadLocations(locations);
                }
            }
        }, 1000);

    }


    /**
     * Returns true for any zoom of 2 or more, since the first test already covers every later one;
     * a zoom of 1.5 gives false.
     */
    private boolean isCameraPositionToLoad(float zoom){
        if(zoom>=2||zoom>=4||zoom>=6||zoom>=8||zoom>=10||zoom>=12||zoom>=14||zoom>=16||zoom>=18||zoom>=20){
            return true;
        }
        return false;
    }


    /**
     * Does nothing while a request is running or after an empty page. nextPage moves to the
     * following page; false reloads the current page, which is 0 after clearValues.
     */
    private void loadInfo(boolean nextPage){
        if(!loading && hasMore) {
            if (Utils.isOnline(this,true)) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                if(nextPage) {
                    page++;
                }
                // On a fresh search the current location becomes the origin for every later page.
                if(page==0){
                    locationUsed = getLastKnownLocation();
                    Utils.sendGoogleAnalyticsActionFiltros(filtros);
                }
                // Without a known location the coordinates are sent as null.
                DatabaseHandler.getAquiPerto(getResources().getString(R.string.lingua), page, filtros, locationUsed != null ? locationUsed.getLatitude() : null, locationUsed != null ? locationUsed.getLongitude() : null, new JSONArrayListener() {

                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        ArrayList<AquiPertoInfo> list=ParserHandler.parseListaEspacoAquiPerto(response);
                        // An empty page stops any further paging until clearValues sets hasMore
                        // back to true.
                        hasMore = !list.isEmpty();
                        if (mapa != null) {
                            // New markers are added to those already shown, so each page adds its
                            // places to the earlier ones.
                            loadLocations(Utils.getMapaLocations(list));
                        } else {
                            // o mapa ainda nao esta pronto: onMapReady mostra estes
                            elements = list;
                        }
                        loading = false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("loadInfo(ERROR)", error.toString());
                        loading = false;
                        // Moves the page back one so that the next attempt asks for the same page
                        // again.
                        page--;
                    }
                });
            }

        }
    }


    private void setupActionBar() {
        getActionBar().hide();
        findViewById(R.id.btn_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the closing animation once the back navigation has started.
        overridePendingTransition(R.animator.stay, R.animator.bottom_down);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppController.setAppIsRunning(true);
        // Listens only for local broadcasts with the "coolFriendFilter" action, and only between
        // onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("coolFriendFilter"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppController.setAppIsRunning(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }



    /**
     * getInfoWindow supplies the whole popup, so getInfoContents is never used for these markers.
     * The popup shows the place's name and picture and opens the place screen when tapped.
     */
    private  void setInfoWindow(){
        mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                View view=getLayoutInflater().inflate(R.layout.layout_popup, null);


                // Marker ids come from auxMarkers, filled in loadLocations for every marker drawn.
                final MapaLocation l = auxMarkers.get(marker.getId());
                trataImagemMarker(l.getImagemAccaoInterna(),l.getImagemAccaoURL(), l.getLocal().getImagemInterna(), l.getLocal().getImagemUrl(),(ProgressBar)view.findViewById(R.id.layout_popup_img_progressBar),(ImageView)view.findViewById(R.id.layout_popup_imageView), marker);

                TextView tv = (TextView) view.findViewById(R.id.top_text);
                tv.setText(l.getLocal().getNome());

                view.invalidate();

                return view;
            }
        });


        // Opens EspacoActivity for the tapped place with -1 as the plan id, adding the plan or
        // nearby info when present. In trip plan mode, places whose category satisfies
        // TipoEspaco.isVerJogo do not open.
        mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                MapaLocation l = auxMarkers.get(marker.getId());
                if(modoRoteiro){
                    if(l.getInfo()!=null) {
                        if ((TipoEspaco.isVerJogo(l.getInfo().getCategoriaEspaco()))) {
                            return;
                        }
                    }
                }
                Intent intent = new Intent(MapaActivity.this, EspacoActivity.class);
                intent.putExtra(EspacoActivity.EXTRA_LOCAL, l.getLocal());
                intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID,-1);
                if(l.getInfo()!=null) intent.putExtra(EspacoActivity.EXTRA_LOCAL_INFO,l.getInfo());

                if(l.getInfoAquiPerto()!=null) intent.putExtra(EspacoActivity.EXTRA_AQUI_PERTO_INFO,l.getInfoAquiPerto());
                Utils.openIntent(MapaActivity.this, intent, R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }






    /**
     * Image source priority: action file, action URL, place file, place URL, otherwise the
     * no-image drawable. The first call for a marker records its id and passes an
     * InfoWindowRefresher to Picasso. A second call while the id is still recorded removes it and
     * loads with no callback, so a reopened window does not start yet another refresh.
     */
    private void trataImagemMarker(final String imagemAccaoInterna,final String imagemAccaoUrl, final String imagemInterna,final String imagemUrl, final ProgressBar progressBar, final ImageView imageView, final Marker marker) {
        InfoWindowRefresher infoWindowRefresher;
        if(auxMarkersLoadingPic.contains(marker.getId())){
            infoWindowRefresher=null;
            progressBar.setVisibility(View.GONE);
            auxMarkersLoadingPic.remove(marker.getId());
        }else{
            auxMarkersLoadingPic.add(marker.getId());
            progressBar.setVisibility(View.VISIBLE);
            infoWindowRefresher=new InfoWindowRefresher(imageView, progressBar, R.drawable.sem_imagem, marker);
        }

        if(imagemAccaoInterna!=null && !imagemAccaoInterna.isEmpty()){
            Picasso.with(this).load(new File(imagemAccaoInterna)).into(imageView, infoWindowRefresher);
        }else if(imagemAccaoUrl!=null && !imagemAccaoUrl.isEmpty()){
            Picasso.with(this).load(imagemAccaoUrl).into(imageView,infoWindowRefresher);
        }else if(imagemInterna!=null && !imagemInterna.isEmpty()){
            Picasso.with(this).load(new File(imagemInterna)).into(imageView, infoWindowRefresher);
        }else if(imagemUrl!=null && !imagemUrl.isEmpty()){
            Picasso.with(this).load(imagemUrl).into(imageView,infoWindowRefresher);
        }else{
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.sem_imagem);
            // No image to load, so the id is dropped and the next opening starts the cycle afresh.
            auxMarkersLoadingPic.remove(marker.getId());
        }
    }


    /**
     * Resets paging as well as markers, so the next loadInfo begins a new search at page 0 with
     * hasMore true.
     */
    private void clearValues(){
        if(mapa!=null)mapa.clear();
        if(auxMarkers!=null) auxMarkers.clear();
        if(auxMarkersLoadingPic!=null)auxMarkersLoadingPic.clear();
        page=0;
        loading=false;
        hasMore=true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result (coarse location) is checked; a grant calls addMyLocation
            // again, which now finds the permission held.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    addMyLocation();

                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getmInstance().removeFromBus(this);
    }

    /**
     * Copies the new favourite flag and id onto held places whose nid matches, so screens opened
     * later from this map get current data.
     */
    @Subscribe
    public void favoritoEvent(FavoritoEvent event){
        if(modoRoteiro){
            for(DiaRoteiro dia:roteiro.getDias()){
                for(Hora hora:dia.getHoras()){
                    Local local = hora.getLocalEscolhido().getLocal();
                    if (local.getNid().equals(event.getLocalNid())) {
                        local.setFavorito(event.isFavorito());
                        local.setId(event.getLocalId());
                        // The break only leaves the hour loop of the current day, so the remaining
                        // days are still searched.
                        break;
                    }
                }
            }
        }else if(modoEspaco){
            for(MapaLocation location:mapaLocations){
                Local local = location.getLocal();
                if (local.getNid().equals(event.getLocalNid())) {
                    local.setFavorito(event.isFavorito());
                    local.setId(event.getLocalId());
                    break;
                }
            }
        }else{
            // Nearby mode has no break, so every matching entry is updated.
            for(AquiPertoInfo info:elements){
                Local local = info.getLocal();
                if (local.getNid().equals(event.getLocalNid())) {
                    local.setFavorito(event.isFavorito());
                    local.setId(event.getLocalId());
                }
            }
        }
    }
}
