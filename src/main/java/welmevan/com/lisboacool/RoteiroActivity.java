/*
 * Shows one itinerary, received as a serialized intent extra, as a vertical list of days and time
 * slots, with a horizontal bar of day shortcuts above it; in edit mode it also lets the user pick
 * new places and save them. The shortcut bar and the list are kept in step both ways: tapping a
 * shortcut scrolls the list to that day's group, and scrolling by hand re-highlights and
 * re-centres the shortcut of the first visible day. A shared flag marks scrolls started by the
 * code, so the action bar and tabs only hide or reappear during user scrolls. A local broadcast
 * receiver is registered only between onResume and onPause, and the activity stays on the event
 * bus from onCreate to onDestroy to receive favourite changes.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.RecyclerAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.MyLinearLayoutManager;
import welmevan.com.lisboacool.events.FavoritoEvent;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.listeners.WeatherListener;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.NovaPosicaoAux;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.HidingScrollListener;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.Utils;
import welmevan.com.lisboacool.utils.Weather;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

public class RoteiroActivity extends Activity {

    private RecyclerView roteiroList;
    /**
     * Pixel heights read in onCreate before the list is built and handed to the layout manager;
     * actionBarHeight stays 0 if the theme has no action bar size.
     */
    private int actionBarHeight = 0;
    private int atalhosHeight = 0;
    private Roteiro roteiro;

    /**
     * Intent extra keys; EXTRA_MODO takes modoVer or modoEditar, and a missing value means view
     * mode.
     */
    public static final String EXTRA_ROTEIRO = "EXTRA_ROTEIRO";
    public static final String EXTRA_MODO = "EXTRA_MODO";
    public static final int modoVer = 1;
    public static final int modoEditar = 0;
    private int modo;

    private RecyclerAdapter listAdapter;
    /**
     * One shortcut per day, in the order of roteiro.getDias(); each carries its zero-based day
     * index under tag_posicao_atalho.
     */
    private ArrayList<LinearLayout> diasAtalhos = new ArrayList<>();

    private MensagensBroadcastReceiver mMessageReceiver;
    private MyLinearLayoutManager linearLayoutManager;
    private HidingScrollListener listenerScroll;
    private boolean controlsVisible = true;
    /**
     * True while the code itself is scrolling the list, so the hiding listener leaves the bars
     * alone; reset in the listener's onStop.
     */
    private boolean scrollAutomatico = false;
    /**
     * Day index whose shortcut is currently highlighted, used to skip re-centring when the visible
     * day has not changed.
     */
    private int diaSelecionadoPos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roteiro);
        this.roteiro = (Roteiro) getIntent().getSerializableExtra(EXTRA_ROTEIRO);
        this.modo = getIntent().getIntExtra(EXTRA_MODO, modoVer);

        setupActionBar();

        // calcular tamanhos das action bars
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, in which case the
        // height stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        atalhosHeight = getResources().getDimensionPixelSize(R.dimen.largura_atalhos);

        // Must follow the height calculation, because the layout manager receives both heights,
        // and precede the mode setup, which uses listAdapter.
        initRecyclerView();

        //inicializar acordo modo
        if(modo == modoEditar) {
            HashMap<String, NovaPosicaoAux> novasPosicoes;
            // After a recreate, the unsaved choices stored by onSaveInstanceState are given back
            // to the adapter; on a fresh start null is passed.
            if(savedInstanceState != null)
                novasPosicoes = (HashMap<String, NovaPosicaoAux>) savedInstanceState.getSerializable("POSICOES");
            else
                novasPosicoes = null;
            listAdapter.editarTudo(true, novasPosicoes);

            //mostrar botão gravar alterações
            findViewById(R.id.guardar_btn_linearLayout).setVisibility(View.VISIBLE);


            findViewById(R.id.resumo_button_gravar_alteracoes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProgressDialog progressDialog = Utils.createRingProgressDialogNoText(RoteiroActivity.this);
                    progressDialog.show();

                    // Each entry holds a slot (day and hour ids) and its newly chosen place; the
                    // in-memory copy is only updated when the data source reports the row was
                    // written.
                    HashMap<String, NovaPosicaoAux> posicoesNovas = listAdapter.getPosicoesNovas();
                    for (String key: posicoesNovas.keySet()) {
                        NovaPosicaoAux aux = posicoesNovas.get(key);
                        boolean sucess = AppController.getmInstance().getVisitDataSource().actualizaEscolhido(aux.getIdHora(), aux.getIdDia(), aux.getNovaPosicao().getId());
                        if(sucess) {
                            AppController.getmInstance().updateRoteiroEscolha(roteiro.getId(), aux.getIdDia(), aux.getIdHora(), aux.getNovaPosicao().getId());
                        }
                    }

                    //actualizar localidades a visitar caso o roteiro esteja activo
                    if(roteiro.isActivo())
                        Utils.activarRoteiro(RoteiroActivity.this, roteiro, null);
                    progressDialog.dismiss();
                    // Closes the screen once saving is done, with the same slide animation as the
                    // back button.
                    onBackPressed();
                }
            });

            //analytics
            GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
            Tracker t = AppController.getmInstance().getDefaultTracker();

            t.setScreenName("EditarRoteiroScreen");
            t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(userGoogleAnalitics.getId() ,userGoogleAnalitics.getCodigo()).build());
        }
        else {
            //analytics
            GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
            Tracker t = AppController.getmInstance().getDefaultTracker();

            t.setScreenName("VerRoteiroScreen");
            t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(userGoogleAnalitics.getId() ,userGoogleAnalitics.getCodigo()).build());
        }


        //preencher barra atalhos
        LinearLayout layoutAtalhos = (LinearLayout) findViewById(R.id.dias_linearLayout);
        boolean primeiro = true;
        // Builds one shortcut per day, inserting a spacer view before every shortcut except the
        // first.
        for (final DiaRoteiro dia : roteiro.getDias()) {
            GregorianCalendar gCal = dia.getDia();
            final LinearLayout diaAux = (LinearLayout) getLayoutInflater().inflate(R.layout.atalho_dia, layoutAtalhos, false);

            //buscar info tempo
            Log.d("dia: ", AppController.getmInstance().atalhosDiaFormato.format(gCal.getTime()));
            // The weather icon is filled in asynchronously; -1 means no icon, so the view keeps
            // whatever it already shows, while an error clears it.
            Weather.getTempo(gCal, new WeatherListener() {
                @Override
                public void weatherReady(int resID) {
                    if(resID != -1) {
                        ImageView atalho_tempo_imageView = ((ImageView) diaAux.findViewById(R.id.atalho_tempo_imageView));
                        atalho_tempo_imageView.setImageResource(resID);
                    }
                }

                @Override
                public void weatherError() {
                    Log.d("getTempo", "erro");
                    ((ImageView) diaAux.findViewById(R.id.atalho_tempo_imageView)).setImageDrawable(null);
                }
            });

            TextView atalho_dia_textView = ((TextView) diaAux.findViewById(R.id.atalho_dia_textView));
            atalho_dia_textView.setText(AppController.atalhosDiaFormato.format(gCal.getTime()));

            // Day numbers start at 1 and the tag stores a zero-based index, e.g. day 3 gets tag 2,
            // which both getposicaoGrupo and diasAtalhos use.
            diaAux.setTag(R.id.tag_posicao_atalho, dia.getNumeroDia()-1);

            diaAux.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag(R.id.tag_posicao_atalho);
                    smoothScrollToPositionFromTopGrupo(pos);
                    centraAtalhos(v);
                }
            });

            if(!primeiro)
                layoutAtalhos.addView(getLayoutInflater().inflate(R.layout.espaco_dias, layoutAtalhos, false));
            layoutAtalhos.addView(diaAux);
            diasAtalhos.add(diaAux);
            primeiro = false;
        }
        //centrar atalhos
        centraAtalhos(diasAtalhos.get(0));


        //listener intents
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
            @Override
            public void mensagemRecebida(String mensagem) {
                // Incoming messages are rebroadcast as events so other subscribers can react.
                AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(mensagem));
            }

            @Override
            public void alarmeLocal(LocalInfo localInfo) {
                //TODO check if activity is visible?
                Utils.showNotificacaoLocal(localInfo, RoteiroActivity.this);
            }

            @Override
            public void alarmeIniciarPlano() {
            }

            @Override
            public void alarmeChegarLisboa() {
                Toast.makeText(RoteiroActivity.this, R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void alarmeFeedBack() {
            }
        });

        // Registration is undone in onDestroy.
        AppController.getmInstance().addToBus(this);
    }

    private void initRecyclerView() {
        roteiroList = (RecyclerView) findViewById(R.id.recyclerView);

        linearLayoutManager = new MyLinearLayoutManager(RoteiroActivity.this, atalhosHeight, actionBarHeight);
        roteiroList.setLayoutManager(linearLayoutManager);

        listAdapter = new RecyclerAdapter(RoteiroActivity.this, roteiro, true, (modo == modoEditar));
        roteiroList.setAdapter(listAdapter);

        // The listener receives the current values of controlsVisible and scrollAutomatico at
        // construction; later changes to scrollAutomatico reach it through setAutomatico.
        listenerScroll = new HidingScrollListener(controlsVisible, scrollAutomatico) {
            @Override
            public void onHide() {
                if(!scrollAutomatico)
                    hideViews();
            }

            @Override
            public void onShow() {
                if(!scrollAutomatico)
                    showViews();
            }

            @Override
            public void onUserScroll() {
                // Finds the day shown at the top of the list so the shortcut bar can follow a
                // manual scroll.
                int firstVisibleItemPos = linearLayoutManager.findFirstVisibleItemPosition();

                if(firstVisibleItemPos != -1) {
                    // Only these row types store the day index as their plain tag; for other types
                    // nothing changes.
                    int viewType = listAdapter.getItemViewType(firstVisibleItemPos);
                    // tipos de vista que guardam a posição do dia na tag
                    switch (viewType) {
                        case RecyclerAdapter.TYPE_DIA:
                        case RecyclerAdapter.TYPE_LOCAL:
                        case RecyclerAdapter.TYPE_EDITAR_LOCAL:
                            View v = linearLayoutManager.findViewByPosition(firstVisibleItemPos);
                            if (v != null) {
                                int diaSelec = (int) v.getTag();
                                if (diaSelec != diaSelecionadoPos) {
                                    // Uses the day index straight as a position in diasAtalhos, so
                                    // this relies on shortcuts being added in day-number order.
                                    centraAtalhos(diasAtalhos.get(diaSelec));
                                }
                            }
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                scrollAutomatico = false;
            }
        };

        roteiroList.setOnScrollListener(listenerScroll);
    }

    /**
     * Highlights the tapped or visible day, then scrolls the shortcut bar so the view's centre
     * sits at the middle of the screen.
     */
    private void centraAtalhos(final View v) {
        mudarCorLinhaSelecionado((int) v.getTag(R.id.tag_posicao_atalho));
        //centrar atalhos
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        // Posted so the scroll uses the view's position and width after layout; in onCreate they
        // are not measured yet.
        findViewById(R.id.horizontalScrollView2).post(new Runnable() {
            @Override
            public void run() {
                float x = v.getX();
                // For example, with a 1080-pixel screen and a shortcut at x=900 and 200 wide, the
                // bar scrolls to 900-540+100=460.
                findViewById(R.id.horizontalScrollView2).scrollTo((int) x - width / 2 + v.getWidth() / 2, 0);
            }
        });
    }

    /**
     * Stores the selected index and recolours the underline of every shortcut: yellow for the
     * selected one, grey for the rest.
     */
    private void mudarCorLinhaSelecionado(int pos) {
        diaSelecionadoPos = pos;
        for(LinearLayout linear: diasAtalhos) {
            int posAtalho = (int) linear.getTag(R.id.tag_posicao_atalho);
            View view;
            if(posAtalho == pos) {
                view = linear.findViewById(R.id.atalho_linha_view);
                view.setBackgroundColor(getResources().getColor(R.color.amarelo_app));
            }
            else {
                view = linear.findViewById(R.id.atalho_linha_view);
                view.setBackgroundColor(getResources().getColor(R.color.cor_linha_cinz));
            }
        }
    }

    private void setupActionBar() {
        // The platform action bar is hidden; a custom bar view in the layout takes its place, and
        // its icon acts as back.
        getActionBar().hide();

        findViewById(R.id.actionBar_roteiro_activity).setBackgroundColor(getResources().getColor(R.color.background));
        ((TextView) findViewById(R.id.custom_actionbar_textView)).setText("");
        findViewById(R.id.custom_actionbar_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated leaves the options menu empty.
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

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
                new IntentFilter("coolFriendFilter")
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.setAppIsRunning(false);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    /**
     * Marks the scroll as automatic before starting it so onHide and onShow skip it, and tells the
     * layout manager whether the bars are showing.
     */
    public void smoothScrollToPositionFromTopGrupo(int pos) {
        scrollAutomatico = true;
        listenerScroll.setAutomatico(scrollAutomatico);
        linearLayoutManager.setVisibleTab(controlsVisible);
        roteiroList.smoothScrollToPosition(getposicaoGrupo(pos));
    }

    private void hideViews() {
        View actionBar_roteiroView = findViewById(R.id.actionBar_roteiro_activity);
        View tabs_View = findViewById(R.id.tabs);
        // The custom bar moves up by its own height, and the tabs by the action bar height so they
        // slide into the space it leaves.
        actionBar_roteiroView.animate().translationY(-actionBar_roteiroView.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        tabs_View.animate().translationY(-actionBarHeight).setInterpolator(new AccelerateInterpolator(2));
        controlsVisible = false;
    }

    private void showViews() {
        View actionBar_roteiroView = findViewById(R.id.actionBar_roteiro_activity);
        View tabs_View = findViewById(R.id.tabs);
        actionBar_roteiroView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        tabs_View.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        controlsVisible = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Converts a day index to an adapter position, counting one header row plus one row per hour
     * for each earlier day.
     */
    private int getposicaoGrupo(int diaPos) {
        int pos = 0;
        int count = -1;
        // For example, days with 3 and 2 hours: day 0 is position 0, day 1 is 0+3+1=4, day 2 is
        // 4+2+1=7; an index past the last day yields the total row count.
        for (DiaRoteiro dia: roteiro.getDias()) {
            count++;
            if(count == diaPos)
                break;

            pos += dia.getHoras().size() + 1;
        }
        return pos;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only edit mode has unsaved choices; onCreate reads them back under the same "POSICOES"
        // key.
        if(modo == modoEditar)
            outState.putSerializable("POSICOES", listAdapter.getPosicoesNovas());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getmInstance().removeFromBus(this);
    }

    @Subscribe
    public void favoritoEvent(FavoritoEvent favoritoEvent) {
        for (DiaRoteiro dia: roteiro.getDias()) {
            for(Hora hora: dia.getHoras()) {
                for(LocalInfo localinfo: hora.getLocaisPossiveis()) {
                    Local local = localinfo.getLocal();
                    if(local.getNid().equals(favoritoEvent.getLocalNid())) {
                        local.setFavorito(favoritoEvent.isFavorito());
                        local.setId(favoritoEvent.getLocalId());
                        // Leaves only the innermost loop, so the same place in other hours or days
                        // is still updated.
                        break;
                    }
                }
            }
        }
    }
}
