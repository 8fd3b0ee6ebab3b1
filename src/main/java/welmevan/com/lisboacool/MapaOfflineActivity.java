/*
 * Shows an offline map of Lisbon places as numbered markers and, when a marker is tapped, computes
 * car and walking routes from the device's position to it. Intent extras choose the mode:
 * itinerary mode takes a Roteiro and shows one day at a time through a row of day tabs, while
 * space mode takes a ready list of MapaLocation objects. Control flows from onCreate through
 * initMapa, which asks for location access and registers this activity as map listener; markers
 * are only placed once onSurfaceCreated supplies the map view. Selecting a marker shows a popup,
 * starts routing through SKRouteManager, and onRouteCalculationCompleted and onAllRoutesCompleted
 * fill the distance and time panel. Favorite changes arrive through the application's event bus
 * and are written into the held Local objects.
 */
package welmevan.com.lisboacool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import welmevan.com.lisboacool.events.FavoritoEvent;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.MapaLocation;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.TipoEspaco;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.reversegeocode.SKReverseGeocoderManager;
import com.skobbler.ngx.routing.SKRouteAlternativeSettings;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class MapaOfflineActivity extends Activity implements SKMapSurfaceListener, SKCurrentPositionListener, SKRouteListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 101;
    public static final String EXTRA_MAPA_LOCATIONS = "EXTRA_MAPA_LOCATIONS";
    public static final String EXTRA_MODO_ESPACO = "EXTRA_MODO_ESPACO";
    public static final String EXTRA_MODO_ROTEIRO = "EXTRA_MODO_ROTEIRO";
    public static final String EXTRA_ROTEIRO = "EXTRA_ROTEIRO";
    public static final String EXTRA_TITULO = "EXTRA_TITULO";

    private SKMapViewHolder mapHolder;
    private SKMapSurfaceView mapView;
    private SKCurrentPositionProvider currentPositionProvider;
    private SKPosition currentPosition;
    private SKCalloutView mapPopup;
    private MensagensBroadcastReceiver mMessageReceiver;

    private ArrayList<MapaLocation> mapaLocations;
    private String titulo;
    private boolean modoRoteiro;
    private boolean modoEspaco;
    private Roteiro roteiro;

    /**
     * Collects the routes reported one by one by onRouteCalculationCompleted; it is emptied before
     * each new calculation and read in onAllRoutesCompleted.
     */
    private List<SKRouteInfo> skRouteInfoList = new ArrayList<>();
    /**
     * Day tab views in the order they were added, so index i matches the day with numeroDia i+1;
     * loadLocationsForDay relies on this when it indexes both this list and roteiro.getDias() with
     * the same position.
     */
    private ArrayList<LinearLayout> diasAtalhos = new ArrayList<>();
    /**
     * Zero-based position of the day that is today, or -1 when no day of the itinerary is today;
     * onSurfaceCreated falls back to day 0 in that case.
     */
    private int diaPosAux = -1;
    private int diaSel = -1;
    /**
     * Locations of the day currently shown in itinerary mode; marker ids minus 15 index into this
     * list.
     */
    private ArrayList<MapaLocation> diaSelMapaLocations = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //google analytics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        // Sends one screen view hit per creation, tagged with the user's custom dimension index
        // and value.
        Tracker mTracker = AppController.getmInstance().getDefaultTracker();
        mTracker.setScreenName("MapaOfflineScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).build());

        modoRoteiro = getIntent().getBooleanExtra(EXTRA_MODO_ROTEIRO, false);
        modoEspaco = getIntent().getBooleanExtra(EXTRA_MODO_ESPACO, false);

        // Itinerary mode wins if both flags are set; in space mode the locations and title come
        // straight from the extras.
        if (modoRoteiro) {
            roteiro = (Roteiro) getIntent().getSerializableExtra(EXTRA_ROTEIRO);
        } else if (modoEspaco) {
            mapaLocations = (ArrayList<MapaLocation>) getIntent().getSerializableExtra(EXTRA_MAPA_LOCATIONS);
            titulo = getIntent().getStringExtra(EXTRA_TITULO);
        }

        setContentView(R.layout.activity_mapa_offline);
        setupActionBar();
        // Must run after setContentView, since initMapa looks up the map holder and tab views in
        // that layout.
        initMapa();

        // The receiver is only registered between onResume and onPause; this listener forwards new
        // messages to the bus and shows alerts while the map is on screen.
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
            @Override
            public void mensagemRecebida(String msgReceived) {
                AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(msgReceived));
            }

            @Override
            public void alarmeFeedBack() {
            }

            @Override
            public void alarmeLocal(LocalInfo localInfo) {
                Utils.showNotificacaoLocal(localInfo, MapaOfflineActivity.this);

            }

            @Override
            public void alarmeIniciarPlano() {
            }

            @Override
            public void alarmeChegarLisboa() {
                Toast.makeText(MapaOfflineActivity.this, R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
            }
        });

        // Registers for @Subscribe methods such as favoritoEvent; onDestroy removes it again.
        AppController.getmInstance().addToBus(this);
    }

    private void setupActionBar() {
        // The action bar is hidden and replaced by a close image button that behaves like the back
        // key, keeping its exit animation.
        getActionBar().hide();
        findViewById(R.id.btn_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Starts position updates if either location permission is held; otherwise asks for both, and
     * onRequestPermissionsResult calls this method again when the first result is granted.
     */
    private void addMyLocation() {

        int coarseCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // either location permission is enough to start updates
        if (coarseCheck != PackageManager.PERMISSION_GRANTED && fineCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            // The provider is created even without a GPS module, but updates are only requested
            // when Utils reports one.
            currentPositionProvider = new SKCurrentPositionProvider(this);
            currentPositionProvider.setCurrentPositionListener(this);
            if (Utils.hasGpsModule(this)) {
                currentPositionProvider.requestLocationUpdates(true, true, true);
            }
        }
    }

    private void initMapa() {
        // Called before the map surface exists, so the first positions may arrive while mapView is
        // still null; onCurrentPositionUpdate stores them anyway.
        addMyLocation();
        mapHolder = (SKMapViewHolder) findViewById(R.id.view_group_map);
        mapHolder.setMapSurfaceListener(this);
        // In space mode no callout is set up, so mapPopup stays null and selecting a marker only
        // triggers routing.
        if (!modoEspaco) {
            mapPopup = mapHolder.getCalloutView();
            LayoutInflater layoutInflater = (LayoutInflater) MapaOfflineActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_popup, null);
            mapPopup = mapPopup.setCustomView(view);
            mapPopup.setVerticalOffset(Utils.dp2px(MapaOfflineActivity.this, 10));
            // The button's tag holds the list position of the marker last selected, set in
            // onAnnotationSelected; with no tag yet, a click does nothing.
            mapPopup.findViewById(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        MapaLocation mapaLocation = getMapaLocation((Integer) v.getTag());
                        // In itinerary mode, places whose category satisfies TipoEspaco.isVerJogo
                        // do not open the details screen; every other place opens EspacoActivity
                        // with the local, the optional info objects and a roteiro id of -1.
                        if (!(modoRoteiro && mapaLocation.getInfo() != null &&  TipoEspaco.isVerJogo( mapaLocation.getInfo().getCategoriaEspaco()))) {
                            Intent intent = new Intent(MapaOfflineActivity.this, EspacoActivity.class);
                            intent.putExtra(EspacoActivity.EXTRA_LOCAL, mapaLocation.getLocal());
                            intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID, -1);
                            if (mapaLocation.getInfo() != null) {
                                intent.putExtra(EspacoActivity.EXTRA_LOCAL_INFO, mapaLocation.getInfo());
                            }
                            if (mapaLocation.getInfoAquiPerto() != null) {
                                intent.putExtra(EspacoActivity.EXTRA_AQUI_PERTO_INFO, mapaLocation.getInfoAquiPerto());
                            }
                            Utils.openIntent(MapaOfflineActivity.this, intent, R.anim.slide_in_left, R.anim.slide_out_left);
                        }
                    }
                }
            });


        }

        // Day tabs are only built in itinerary mode; otherwise the tab strip is hidden.
        if (modoRoteiro) {
            loadDiasAtalhos();
        } else {
            findViewById(R.id.tabs).setVisibility(View.GONE);
        }

    }

    /**
     * Maps a marker position back to its data: the selected day's list in itinerary mode, the list
     * from the intent otherwise.
     */
    private MapaLocation getMapaLocation(int pos) {
        MapaLocation mapaLocation;
        if (modoRoteiro) {
            mapaLocation = diaSelMapaLocations.get(pos);
        } else {
            mapaLocation = mapaLocations.get(pos);
        }
        return mapaLocation;
    }

    /**
     * Builds one tab per itinerary day, tags it with its zero-based position (numeroDia - 1) and
     * marks today's tab, recording its position in diaPosAux.
     */
    private void loadDiasAtalhos() {

        LinearLayout diasLinear = (LinearLayout) findViewById(R.id.dias_linearLayout);

        boolean primeiro = true;
        for (DiaRoteiro diaRoteiro : roteiro.getDias()) {

            GregorianCalendar dia = diaRoteiro.getDia();
            LinearLayout atalho = (LinearLayout) getLayoutInflater().inflate(R.layout.atalho_dia, diasLinear, false);
            Log.d("dia: ", AppController.getmInstance().dateFormat.format(dia.getTime()));

            atalho.findViewById(R.id.atalho_tempo_imageView).setVisibility(View.GONE);
            ((TextView) atalho.findViewById(R.id.atalho_dia_textView)).setText(AppController.atalhosDiaFormato.format(dia.getTime()));
            atalho.setTag(R.id.tag_posicao_atalho, diaRoteiro.getNumeroDia() - 1);
            atalho.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tabs can be clicked before the map surface is ready; the click is ignored
                    // until onSurfaceCreated has set mapView.
                    if (mapView != null) {
                        int diaPos = (int) v.getTag(R.id.tag_posicao_atalho);
                        loadLocationsForDay(diaPos);
                    }
                }
            });

            // A spacer view goes between tabs, so n days produce n tabs and n - 1 spacers.
            if (!primeiro) {
                diasLinear.addView(getLayoutInflater().inflate(R.layout.espaco_dias, diasLinear, false));
            }

            diasLinear.addView(atalho);


            //itens atalhos
            diasAtalhos.add(atalho);
            if (Utils.isToday(dia)) {
                atalho.findViewById(R.id.atalho_linha_view).setBackgroundColor(getResources().getColor(R.color.amarelo_app));
                diaPosAux = diaRoteiro.getNumeroDia() - 1;
            }

            primeiro = false;
        }

    }

    /**
     * Switching days highlights and scrolls to the tab, clears the popup, route and previous day's
     * list, then rebuilds the markers for the chosen day.
     */
    private void loadLocationsForDay(int diaPos) {
        centraAtalhos(diasAtalhos.get(diaPos));
        clearValues();

        diaSel = diaPos;
        DiaRoteiro diaRoteiro = roteiro.getDias().get(diaPos);
        diaSelMapaLocations = Utils.getMapaLocations(diaRoteiro);

        loadLocations(diaSelMapaLocations);

    }

    /**
     * Runs the scroll in a posted Runnable so the tab has been laid out and getX/getWidth are
     * real; for a tab at x = 600 px, 200 px wide on a 1080 px screen, the scroll goes to 600 - 540
     * + 100 = 160 px, putting the tab's center at the screen's center.
     */
    private void centraAtalhos(final View atalho) {

        mudarCorLinhaSelecionado((int) atalho.getTag(R.id.tag_posicao_atalho));
        //centrar o dia sel
        final int width = getResources().getDisplayMetrics().widthPixels;

        findViewById(R.id.horizontalScrollView2).post(new Runnable() {
            public void run() {
                findViewById(R.id.horizontalScrollView2).scrollTo((int) atalho.getX() - width / 2 + atalho.getWidth() / 2, 0);
            }
        });

    }

    /**
     * Gives the selected tab the app yellow underline and every other tab the grey one, comparing
     * by the position tag.
     */
    private void mudarCorLinhaSelecionado(int diaSel) {

        for (LinearLayout diaLayout : diasAtalhos) {
            if ((int) diaLayout.getTag(R.id.tag_posicao_atalho) == diaSel) {
                diaLayout.findViewById(R.id.atalho_linha_view).setBackgroundColor(getResources().getColor(R.color.amarelo_app));
            } else {
                diaLayout.findViewById(R.id.atalho_linha_view).setBackgroundColor(getResources().getColor(R.color.cor_linha_cinz));
            }
        }

    }

    /**
     * Replaces all markers with one per location and fits the camera around them with 80 px of
     * padding on each side.
     */
    private void loadLocations(ArrayList<MapaLocation> mapaLocations) {
        mapView.deleteAllAnnotationsAndCustomPOIs();
        //bounding box of all locations
        double maxLatitude = 0;
        double minLatitude = 0;
        double minLongitude = 0;
        double maxLongitude = 0;
        // Marker ids start at 15, so a marker's list position is its id minus 15 and its shown
        // number is its id minus 14; for the third location, id 17 shows 3 and maps back to index
        // 2.
        int id = 15;

        for (MapaLocation mapaLocat : mapaLocations) {

            View view;
            if (modoEspaco) {
                view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_aqui_perto_layout, null);
            } else {
                // Past places that are not the current one get the faded marker layout; space mode
                // uses a plain marker with no number.
                if (!mapaLocat.isActual() && mapaLocat.isAnterior()) {
                    view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout_anterior, null);
                } else {
                    view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                }
                ((TextView) view.findViewById(R.id.num_txt)).setText((id - 14) + "");
            }

            //annotation
            SKAnnotation annotation = new SKAnnotation(id);
            annotation.setUniqueID(id);
            annotation.setLocation(new SKCoordinate(mapaLocat.getLat(), mapaLocat.getLon()));
            SKAnnotationView annotationView = new SKAnnotationView();
            annotationView.setView(view);
            annotation.setAnnotationView(annotationView);
            mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);

            //bounding values
            if (id == 15) {
                minLatitude = maxLatitude = mapaLocat.getLat();
                minLongitude = maxLongitude = mapaLocat.getLon();
            }
            if (mapaLocat.getLon() > maxLongitude) maxLongitude = mapaLocat.getLon();
            if (mapaLocat.getLon() < minLongitude) minLongitude = mapaLocat.getLon();
            if (mapaLocat.getLat() > maxLatitude) maxLatitude = mapaLocat.getLat();
            if (mapaLocat.getLat() < minLatitude) minLatitude = mapaLocat.getLat();

            id++;
        }

        // The corners passed are the north-west (max latitude, min longitude) and the south-east
        // (min latitude, max longitude) of the box.
        SKCoordinate topLeft = new SKCoordinate(maxLatitude, minLongitude);
        SKCoordinate topRight = new SKCoordinate(minLatitude, maxLongitude);
        mapView.fitBoundingBox(new SKBoundingBox(topLeft, topRight), 80, 80, 80, 80);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items keeps an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view has to follow the activity's pause and resume so the map surface is paused
        // and restored with it.
        if (mapHolder != null) mapHolder.onPause();
        AppController.setAppIsRunning(false);
        LocalBroadcastManager.getInstance(MapaOfflineActivity.this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapHolder != null) mapHolder.onResume();
        AppController.setAppIsRunning(true);
        // Only broadcasts sent locally under this action string reach the receiver, and only while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(MapaOfflineActivity.this).registerReceiver(mMessageReceiver,
                new IntentFilter("coolFriendFilter"));
    }

    @Override
    public void onSingleTap(SKScreenPoint skScreenPoint) {
        // A tap on empty map hides the popup, drops the drawn route and resets the distance panel.
        clearMapa();
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {
        // The annotation id encodes the list position; see the id scheme in loadLocations.
        MapaLocation mapaLocation = getMapaLocation(skAnnotation.getUniqueID() - 15);

        if (!modoEspaco) {
            trataImagemMarker(mapaLocation.getImagemAccaoInterna(), mapaLocation.getImagemAccaoURL(),
                    mapaLocation.getLocal().getImagemInterna(), mapaLocation.getLocal().getImagemUrl(),
                    (ProgressBar) mapPopup.findViewById(R.id.layout_popup_img_progressBar),
                    (ImageView) mapPopup.findViewById(R.id.layout_popup_imageView));

            // Stores the position on the popup button so its click listener can find the same
            // location.
            mapPopup.findViewById(R.id.btn_text).setTag(skAnnotation.getUniqueID() - 15);

            mapPopup.setVisibility(View.VISIBLE);
            ((TextView) mapPopup.findViewById(R.id.top_text)).setText(mapaLocation.getLocal().getNome());
            mapPopup.showAtLocation(skAnnotation.getLocation(), false);
        }

        // Routing runs in both modes, even when no popup is shown.
        launchRouteCalculation(mapaLocation);
    }

    /**
     * Loads the popup image by priority: the action's local file, the action's URL, the place's
     * local file, then the place's URL; empty strings count as missing, and when all four are
     * missing the spinner is hidden and the placeholder is shown.
     */
    private void trataImagemMarker(String imgAccaoInterna,
                                   String imgAccaoUrl,
                                   String imgLocalInterna,
                                   String imgLocalUrl, ProgressBar progressBar, ImageView imageView) {

        Callback c = Utils.createPictureCallBack(this, imageView, progressBar, R.drawable.sem_imagem, null);

        if (imgAccaoInterna != null && !imgAccaoInterna.isEmpty()) {
            File f = new File(imgAccaoInterna);
            Picasso.with(this).
                    load(f).
                    into(imageView, c);
        } else if (imgAccaoUrl != null && !imgAccaoUrl.isEmpty()) {
            Picasso.with(this).
                    load(imgAccaoUrl).
                    into(imageView, c);
        } else if (imgLocalInterna != null && !imgLocalInterna.isEmpty()) {
            File f = new File(imgLocalInterna);
            Picasso.with(this).
                    load(f).
                    into(imageView, c);
        } else if (imgLocalUrl != null && !imgLocalUrl.isEmpty()) {
            Picasso.with(this).
                    load(imgLocalUrl).
                    into(imageView, c);
        } else {
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.sem_imagem);
        }


    }

    @Override
    public void onCurrentPositionUpdate(SKPosition skPosition) {

        // The last position is kept for routing and reverse geocoding; it is only passed to the
        // map positioner once the surface exists.
        currentPosition = skPosition;
        if (mapView != null) {

            SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getmInstance().removeFromBus(this);
        if (currentPositionProvider != null) {
            currentPositionProvider.stopLocationUpdates();
        }
        // Detaches this activity from the shared route manager so no route callback arrives after
        // it is gone.
        SKRouteManager.getInstance().setRouteListener(null);
        clearMapa();
    }

    /**
     * Resets the distance panel to dashes, removes the route choice listeners and shows both mode
     * icons as deselected.
     */
    private void clearInfoDistancia() {
        ((TextView) findViewById(R.id.a_pe_distancia_textView)).setText("-----");
        ((TextView) findViewById(R.id.a_pe_tempo_textView)).setText("-----");
        ((TextView) findViewById(R.id.carro_distancia_textView)).setText("-----");
        ((TextView) findViewById(R.id.carro_tempo_textView)).setText("-----");
        findViewById(R.id.a_pe_linearLayout).setOnClickListener(null);
        findViewById(R.id.carro_linearLayout).setOnClickListener(null);
        ((ImageView) findViewById(R.id.carro_imageView)).setImageResource(R.drawable.carro_imagem_des);
        ((ImageView) findViewById(R.id.a_pe_imageView)).setImageResource(R.drawable.a_pe_imagem_des);
    }

    /**
     * Counts the current position as inside Lisbon whenever reverse geocoding returns any result;
     * it expects currentPosition to be non-null, which launchRouteCalculation checks first.
     */
    private boolean isLisbon() {

        return SKReverseGeocoderManager.getInstance().reverseGeocodePosition(currentPosition.getCoordinate()) != null;
    }

    /**
     * -1 is the value that shows the route panel and hides the message; any other value is used as
     * a string resource id for the message.
     */
    private void setMensagem(int id) {
        if (id == -1) {
            findViewById(R.id.mapa_offline_caminhos).setVisibility(View.VISIBLE);
            findViewById(R.id.mapa_offline_msg_textView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mapa_offline_caminhos).setVisibility(View.GONE);
            findViewById(R.id.mapa_offline_msg_textView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mapa_offline_msg_textView)).setText(id);
        }
    }

    /**
     * Needs a known position: without one it either offers to open location settings when location
     * services are off, or shows a no-location message.
     */
    private void launchRouteCalculation(final MapaLocation mapaLocation) {

        if (currentPosition != null) {
            if (isLisbon()) {
                setMensagem(-1);
                SKRouteSettings route = new SKRouteSettings();
                route.setStartCoordinate(currentPosition.getCoordinate());
                route.setDestinationCoordinate(new SKCoordinate(mapaLocation.getLat(), mapaLocation.getLon()));
                // Asks for up to two routes, the fastest car route plus a pedestrian alternative,
                // and exposes them so they can be drawn on the map.
                route.setMaximumReturnedRoutes(2);
                route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
                List<SKRouteAlternativeSettings> skRouteAlternativeSettingsList = new ArrayList<>();
                skRouteAlternativeSettingsList.add(new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.PEDESTRIAN));
                route.setAlternativeRouteModes(skRouteAlternativeSettingsList);
                route.setRouteExposed(true);
                SKRouteManager.getInstance().setRouteListener(this);
                // Clears the previous results before starting, since onRouteCalculationCompleted
                // only appends.
                skRouteInfoList.clear();
                SKRouteManager.getInstance().calculateRoute(route);
            } else {
                setMensagem(R.string.nao_esta_lisboa);
            }
        } else {
            if (!Utils.isGPSEnable(this)) {
                setMensagem(-1);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.sem_gps_mensagem)
                        .setPositiveButton(R.string.activar_servico_localizacao, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(myIntent);
                            }
                        })
                        .setNegativeButton(R.string.fechar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                setMensagem(R.string.sem_localizacao);
            }
        }
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        // Called once per computed route; results are only shown once onAllRoutesCompleted fires.
        skRouteInfoList.add(skRouteInfo);
    }

    private void updateInfoCaminho(SKRouteInfo skRouteInfo) {
        SKRouteManager.getInstance().setCurrentRouteByUniqueId(skRouteInfo.getRouteID());
    }

    @Override
    public void onAllRoutesCompleted() {

        for (SKRouteInfo info : skRouteInfoList) {
            // Converts meters to kilometers rounded half up to two decimals, for example 1234 m
            // gives 1.23 km and 1235 m gives 1.24 km.
            double distKm = new BigDecimal(info.getDistance()).divide(new BigDecimal(1000), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Pedestrian routes fill the walking panel and any other mode fills the car panel;
            // each panel keeps its route in its tag so the click listener can make it current.
            if (info.getMode() == SKRouteSettings.SKRouteMode.PEDESTRIAN) {
                findViewById(R.id.a_pe_linearLayout).setTag(info);
                ((TextView) findViewById(R.id.a_pe_distancia_textView)).setText(distKm + " " + getResources().getString(R.string.km));
                ((TextView) findViewById(R.id.a_pe_tempo_textView)).setText(info.getEstimatedTime() / 60 + " " + getResources().getString(R.string.minutos));
                findViewById(R.id.a_pe_linearLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) findViewById(R.id.carro_imageView)).setImageResource(R.drawable.carro_imagem_des);
                        ((ImageView) findViewById(R.id.a_pe_imageView)).setImageResource(R.drawable.a_pe_imagem_sel);
                        updateInfoCaminho((SKRouteInfo) v.getTag());
                    }
                });
            } else {
                findViewById(R.id.carro_linearLayout).setTag(info);
                ((TextView) findViewById(R.id.carro_distancia_textView)).setText(distKm + " " + getResources().getString(R.string.km));
                ((TextView) findViewById(R.id.carro_tempo_textView)).setText(info.getEstimatedTime() / 60 + " " + getResources().getString(R.string.minutos));
                findViewById(R.id.carro_linearLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) findViewById(R.id.carro_imageView)).setImageResource(R.drawable.carro_imagem_sel);
                        ((ImageView) findViewById(R.id.a_pe_imageView)).setImageResource(R.drawable.a_pe_imagem_des);
                        updateInfoCaminho((SKRouteInfo) v.getTag());
                    }
                });
            }
        }
        // Selects the car route by default, updating the icons and making it the current route, as
        // long as a car panel listener is set.
        findViewById(R.id.carro_linearLayout).performClick();
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {

    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {

    }

    /**
     * Shared by tap, day switch and destroy: hides the popup if one exists, removes the drawn
     * route and resets the panel.
     */
    private void clearMapa() {
        if (mapPopup != null) {
            mapPopup.setVisibility(View.GONE);
        }
        SKRouteManager.getInstance().clearCurrentRoute();
        clearInfoDistancia();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the slide-down animation.
        overridePendingTransition(R.animator.stay, R.animator.bottom_down);

    }

    @Override
    public void onActionPan() {

    }

    @Override
    public void onActionZoom() {

    }

    @Override
    public void onInternetConnectionNeeded() {

    }

    @Override
    public void onMapActionDown(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onMapActionUp(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onMapPOISelected(SKMapPOI skMapPOI) {

    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onDoubleTap(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onLongPress(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onInternationalisationCalled(int i) {

    }

    @Override
    public void onCompassSelected() {

    }

    @Override
    public void onCurrentPositionSelected() {

    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI skMapCustomPOI) {
        Log.d("teste", "maria");
    }

    @Override
    public void onObjectSelected(int i) {
    }

    @Override
    public void onGLInitializationError(String s) {
    }

    @Override
    public void onPOIClusterSelected(SKPOICluster skPOICluster) {

    }

    @Override
    public void onScreenshotReady(Bitmap bitmap) {

    }

    @Override
    public void onBoundingBoxImageRendered(int i) {

    }

    @Override
    public void onRotateMap() {

    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {

    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapHolder) {
        // Markers can only be added from here on; in itinerary mode today's day is shown when it
        // is part of the itinerary, otherwise the first day.
        mapView = mapHolder.getMapSurfaceView();
        if (modoRoteiro) {
            loadLocationsForDay(diaPosAux == -1 ? 0 : diaPosAux);
        } else {
            loadLocations(mapaLocations);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked, which is the coarse location permission in the
            // order requested by addMyLocation.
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

    /**
     * Resets the day selection state; the old day list is cleared in place before
     * loadLocationsForDay assigns a new one.
     */
    private void clearValues() {

        if (mapView != null) {
            clearMapa();
        }
        diaSel = -1;
        if (diaSelMapaLocations != null) {
            diaSelMapaLocations.clear();
        }
    }

    @Subscribe
    public void favoritoEvent(FavoritoEvent event) {
        if (modoRoteiro) {
            for (DiaRoteiro diaRoteiro : roteiro.getDias()) {
                for (Hora hora : diaRoteiro.getHoras()) {
                    Local local = hora.getLocalEscolhido().getLocal();
                    if (local.getNid().equals(event.getLocalNid())) {
                        local.setFavorito(event.isFavorito());
                        local.setId(event.getLocalId());
                        // The break only leaves the loop over hours, so each day's first matching
                        // place is updated and the search goes on with the next day.
                        break;
                    }
                }
            }
        } else if (modoEspaco) {
            for (MapaLocation mapaLocation : mapaLocations) {
                Local local = mapaLocation.getLocal();
                if (local.getNid().equals(event.getLocalNid())) {
                    local.setFavorito(event.isFavorito());
                    local.setId(event.getLocalId());
                    // In space mode only the first place with that nid is updated.
                    break;
                }
            }
        }

    }
}
