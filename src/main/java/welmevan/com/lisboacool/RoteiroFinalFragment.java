/*
 * Shows one itinerary as a vertical RecyclerView of days and their hour entries, with a horizontal
 * strip of day shortcuts above it. Tapping a shortcut smooth-scrolls the list to that day's header
 * row and centres the shortcut in the strip. Scrolling by hand moves the highlight to the day of
 * the first visible row. The scroll listener hides and shows the activity's menu and the tabs,
 * except while a scroll started by code is running, which scrollAutomatico marks. When the
 * itinerary has ended, or is running but inactive, extra buttons let the user give feedback and
 * finish it, or activate it.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.RecyclerAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.MyLinearLayoutManager;
import welmevan.com.lisboacool.listeners.WeatherListener;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.HidingScrollListener;
import welmevan.com.lisboacool.utils.Utils;
import welmevan.com.lisboacool.utils.Weather;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class RoteiroFinalFragment extends Fragment {

    private Roteiro roteiro;
    private static final String ARG_ROTEIRO = "ARG_ROTEIRO";
    private static final String ARG_ACABOU = "ARG_ACABOU";
    private static final String ARG_A_DECORRER = "ARG_A_DECORRER";

    private RecyclerView roteiroView;
    private View rootView;
    /**
     * diaSelecionadoPos is the zero-based index of the highlighted shortcut. diaHojePosGrupoAux is
     * the zero-based index of today's day, or -1 when no day of the itinerary is today.
     */
    private int diaSelecionadoPos, diaHojePosGrupoAux;
    /**
     * Holds the shortcuts in the order of roteiro.getDias(). Lookups index it by getNumeroDia()-1,
     * so days are expected to be numbered 1, 2, 3… in list order.
     */
    private ArrayList<LinearLayout> diasAtalhos = new ArrayList<>();
    private MyLinearLayoutManager linearLayoutManager;
    private boolean controlsVisible = true;
    /**
     * scrollAutomatico is true from the start of a smooth scroll started by code until the
     * listener's onStop clears it, and it blocks hiding or showing the controls meanwhile.
     */
    private boolean scrollAutomatico = false, acabou, aDecorrer;
    /**
     * Pixel heights of the action bar and the shortcut strip, given to the layout manager and used
     * as the offset when scrolling a row into view.
     */
    private int actionBarHeight = 0, atalhosHeight=0;
    private HidingScrollListener listenerScroll;


    public RoteiroFinalFragment() {
        // Required empty public constructor

    }

    /**
     * Packs the arguments into a Bundle so that a fragment recreated by the framework reads the
     * same itinerary and flags again in onCreate.
     */
    public static RoteiroFinalFragment newInstance(Roteiro roteiro, boolean acabou, boolean adecorrer) {
        RoteiroFinalFragment fragment = new RoteiroFinalFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROTEIRO, roteiro);
        args.putBoolean(ARG_ACABOU, acabou);
        args.putBoolean(ARG_A_DECORRER, adecorrer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, roteiro stays null and both flags stay false.
        if (getArguments() != null) {
            roteiro = (Roteiro) getArguments().getSerializable(ARG_ROTEIRO);
            acabou = getArguments().getBoolean(ARG_ACABOU);
            aDecorrer = getArguments().getBoolean(ARG_A_DECORRER);

        }
    }


    /**
     * Needs rootView, atalhosHeight and actionBarHeight to be set first, so onCreateView calls it
     * only after inflating the layout and measuring. The adapter's last flag is true when the
     * itinerary has ended, or is running but not active.
     */
    private void initRecyclerView(){
        roteiroView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        linearLayoutManager = new MyLinearLayoutManager(getActivity(), atalhosHeight, actionBarHeight);
        roteiroView.setLayoutManager(linearLayoutManager);


        final RecyclerAdapter recyclerAdapter = new RecyclerAdapter(getActivity(), roteiro, false, (aDecorrer && !roteiro.isActivo()) || acabou);
        roteiroView.setAdapter(recyclerAdapter);


        // The listener takes a copy of the two booleans when it is built, so later changes reach
        // it only through setAutomatico.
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
                public void onStop() {
                    scrollAutomatico = false;
                }

                @Override
                public void onUserScroll() {
                    // Returns -1 when no row is visible, for example when the list is empty.
                    int index = linearLayoutManager.findFirstVisibleItemPosition();

                    if(index == -1)
                        return;

                    int viewType = recyclerAdapter.getItemViewType(index);
                    // Only day-header and place rows carry their day index as a plain Integer tag,
                    // so rows of other types leave the highlight as it is.
                    if((viewType == RecyclerAdapter.TYPE_DIA || viewType == RecyclerAdapter.TYPE_LOCAL)) {
                        View v = linearLayoutManager.findViewByPosition(index);
                        if(v != null){
                            int posDia = (int)v.getTag();
                            // Skips re-centring while the visible day is already the highlighted
                            // one.
                            if(posDia != diaSelecionadoPos)
                                centraAtalhos(diasAtalhos.get(posDia));
                        }
                    }
                }
            };

        roteiroView.setOnScrollListener(listenerScroll);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_roteiro_final, container, false);

        // actionBarHeight stays 0 if the theme does not define actionBarSize.
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getActivity().getResources().getDisplayMetrics());
        }
        atalhosHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.largura_atalhos);

        initRecyclerView();


        final LinearLayout caixaDias = (LinearLayout)rootView.findViewById(R.id.dias_linearLayout);
        GregorianCalendar dataAux;



        diaHojePosGrupoAux = -1;
        boolean first = true;
        // Builds one shortcut per day, in list order, and adds it to both the strip and
        // diasAtalhos.
        for (final DiaRoteiro dia : roteiro.getDias()) {
            dataAux = dia.getDia();

            final LinearLayout diaAux = (LinearLayout) inflater.inflate(R.layout.atalho_dia, container, false);

            Log.d("dia: ", AppController.atalhosDiaFormato.format(dataAux.getTime()));

            // Loads the weather icon for the day asynchronously into this shortcut's ImageView. A
            // result of -1 leaves the image as it was, while an error clears it.
            Weather.getTempo(dataAux, new WeatherListener() {
                @Override
                public void weatherReady(int res) {
                    if (res != -1) {
                        ImageView iv = (ImageView) diaAux.findViewById(R.id.atalho_tempo_imageView);
                        iv.setImageResource(res);
                    }
                }

                @Override
                public void weatherError() {
                    Log.d("getTempo","erro");
                    ImageView iv = (ImageView) diaAux.findViewById(R.id.atalho_tempo_imageView);
                    iv.setImageDrawable(null);
                }
            });


            ((TextView) diaAux.findViewById(R.id.atalho_dia_textView)).setText(AppController.atalhosDiaFormato.format(dataAux.getTime()));

            // Today's line is drawn yellow. If several days matched, the last one would win
            // diaHojePosGrupoAux.
            if(Utils.isToday(dataAux)){
                diaAux.findViewById(R.id.atalho_linha_view).setBackgroundColor(getResources().getColor(R.color.amarelo_app));
                diaHojePosGrupoAux = dia.getNumeroDia()-1;
            }


            // Stored under its own tag key, apart from the plain tag the list rows use, so a
            // shortcut maps to its zero-based day index.
            diaAux.setTag(R.id.tag_posicao_atalho, dia.getNumeroDia()-1);

            diaAux.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Scrolls the list first, then moves the highlight and centres the strip on
                    // the tapped shortcut.
                    int posDia = (int) v.getTag(R.id.tag_posicao_atalho);

                    smoothScrollToPositionFromTopGrupo(posDia);
                    centraAtalhos(v);

                }
            });


            // evitar o espaço no primeiro dia
            if (!first) {
                // Spacers go only between shortcuts, so caixaDias alternates between shortcut and
                // spacer while diasAtalhos holds only shortcuts.
                caixaDias.addView(inflater.inflate(R.layout.espaco_dias, container, false));
            }

            caixaDias.addView(diaAux);
            diasAtalhos.add(diaAux);
            first = false;
        }


        // Both button branches can apply, and they share the caixa_btns container.
        if (acabou) {
            rootView.findViewById(R.id.terminar_roteiro).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.caixa_btns_linearLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.terminar_roteiro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // Get the layout inflater
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View view = inflater.inflate(R.layout.feedback_roteiro, null);

                    builder.setView(view);

                    final AlertDialog dialog1 = builder.create();

                    view.findViewById(R.id.feedback_roteiro_fechar_imageView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });

                    ((RadioGroup)view.findViewById(R.id.feedBack_roteiro_radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Any checked option other than the positive radio counts as not
                            // liked. Because the listener fires on the first selection, choosing
                            // an answer completes the whole flow at once.
                            boolean gostou = false;

                            if(checkedId == R.id.feedback_roteiro_pos_radio) gostou=true;

                            // The itinerary is removed from the scheduled ones only if
                            // finalizarPlano reports success. The analytics event, alarm removal
                            // and summary screen below run either way.
                            if(AppController.getmInstance().getPlanDataSource().finalizarPlano(roteiro.getId(), gostou)){
                                AppController.getmInstance().removeRoteiroAgendado(roteiro);
                            }

                            GoogleAnalyticsUser u = AppController.getmInstance().getUserGoogleAnalitics();
                            Tracker mTracker = AppController.getmInstance().getDefaultTracker();
                            // Sends the answer as the event value: 1 for liked, 0 otherwise.
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("UserAction")
                                    .setAction("FimRoteiro")
                                    .setLabel(AppController.getNomeTipoRoteiro(roteiro.getCategoria()))
                                    .setValue(gostou ? 1 : 0)
                                    .setCustomDimension(u.getId(), u.getCodigo())
                                    .build());

                            Utils.apagaAlarmesReview(getActivity());

                            Intent resumo = new Intent(getActivity(), ResumoActivity.class);
                            resumo.putExtra(ResumoActivity.EXTRA_ROTEIRO, roteiro);
                            startActivity(resumo);

                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();
                }
            });

        }

        if (aDecorrer && !roteiro.isActivo()) {
            rootView.findViewById(R.id.activar_roteiro).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.caixa_btns_linearLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.activar_roteiro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog is shown and dismissed in the same handler, around a
                    // call to activarRoteiro that returns its result directly. The cast means the
                    // host must be a MainActivity.
                    final ProgressDialog df = Utils.createRingProgressDialogNoText(getActivity());
                    df.show();

                    if(!Utils.activarRoteiro(getActivity(), roteiro, (MainActivity)getActivity())){
                        Toast.makeText(getActivity(), "Erro a activar plano", Toast.LENGTH_SHORT).show();
                    }

                    df.dismiss();
                }
            });
        }

        return rootView;
    }


    private void hideViews() {
        // Slides the menu and the tabs up by the menu's height, so both move the same distance and
        // stay aligned.
        View menu = ((MainActivity)getActivity()).getMenu();
        View tab = rootView.findViewById(R.id.tabs);
        menu.animate().translationY(-menu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        tab.animate().translationY(-menu.getHeight()).setInterpolator(new AccelerateInterpolator(2));

        controlsVisible = false;
    }

    private void showViews() {
        View menu = ((MainActivity)getActivity()).getMenu();
        View tab = rootView.findViewById(R.id.tabs);
        // Returns both views to translation 0, the position hideViews moved them from.
        menu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        tab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

        controlsVisible = true;
    }


    /**
     * Highlights the day, then posts the scroll so it runs after layout, when getX and getWidth
     * are valid. For example, on a 1080px-wide screen, a shortcut at x=900 that is 200px wide
     * gives scrollTo(900-540+100=460), which puts its centre in the middle of the screen.
     */
    private void centraAtalhos(final View v){
        int posDia = (int)v.getTag(R.id.tag_posicao_atalho);

        mudarCorLinhaSelecionado(posDia);

        final int width = getResources().getDisplayMetrics().widthPixels;

        rootView.findViewById(R.id.horizontalScrollView2).post(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.horizontalScrollView2).scrollTo((int) v.getX() - width / 2 + v.getWidth() / 2, 0);
            }
        });
    }


    /**
     * Every shortcut goes back to grey except the selected one, so today's yellow line disappears
     * once another day is selected.
     */
    private void mudarCorLinhaSelecionado(int posSel){
        diaSelecionadoPos = posSel;

        for (LinearLayout l : diasAtalhos){
            int num = (int)l.getTag(R.id.tag_posicao_atalho);

            if(num == posSel){
                l.findViewById(R.id.atalho_linha_view).setBackgroundColor(getResources().getColor(R.color.amarelo_app));
            }else {
                l.findViewById(R.id.atalho_linha_view).setBackgroundColor(getResources().getColor(R.color.cor_linha_cinz));
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When today is in the itinerary, it centres today's shortcut and jumps the list without
        // animation to the computed row. The offset keeps that row below the action bar and the
        // shortcut strip.
        if(diaHojePosGrupoAux != -1){
            centraAtalhos(diasAtalhos.get(diaHojePosGrupoAux));

            int pos = Utils.getPosicaoLocalActual(roteiro.getDias()) + 1;
            linearLayoutManager.scrollToPositionWithOffset(pos, atalhosHeight+actionBarHeight);
        }else {
            scrollAutomatico = false;
            // Otherwise it highlights the first day, which requires the itinerary to have at least
            // one day.
            centraAtalhos(diasAtalhos.get(0));
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sends a screen-view hit tagged with the user's custom dimension each time the fragment
        // attaches.
        GoogleAnalyticsUser u = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTracker = AppController.getmInstance().getDefaultTracker();
        mTracker.setScreenName("RoteiroScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(u.getId(), u.getCodigo()).build());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void smoothScrollToPositionFromTopGrupo(int posGrupo) {
        // Sets the flag both here and in the listener, since the listener keeps its own copy.
        scrollAutomatico = true;
        listenerScroll.setAutomatico(scrollAutomatico);

        // Passes the current visibility of the controls to the layout manager before the smooth
        // scroll starts.
        linearLayoutManager.setVisibleTab(controlsVisible);
        roteiroView.smoothScrollToPosition(getposicaoGrupo(posGrupo));
    }


    public void smoothScrollToPositionFromTopGrupoFilho(int posGrupo, int posFilho) {
        scrollAutomatico = true;
        listenerScroll.setAutomatico(scrollAutomatico);

        linearLayoutManager.setVisibleTab(controlsVisible);
        // A child row comes after its day's header row. For example, with group header 3 and
        // posFilho 1, the target is 3+1+1=5.
        int pos = getposicaoGrupo(posGrupo);
        roteiroView.smoothScrollToPosition(pos + posFilho + 1);
    }


    public Roteiro getRoteiro() {
        // Falls back to the arguments when the field has not been set yet, for example before
        // onCreate.
        Roteiro result = roteiro;
        if(result == null) {
            Serializable itemSelected = getArguments().getSerializable(ARG_ROTEIRO);
            if (itemSelected != null)
                result = (Roteiro) itemSelected;
        }
        return result;
    }

    /**
     * Each day takes one header row plus one row per hour entry, so the header of day posDia sits
     * at the sum of (hours+1) over the days before it. For example, with days of 2 and 3 hours,
     * posDia 0 gives 0, 1 gives 3 and 2 gives 7. An index past the last day returns the total row
     * count.
     */
    private int getposicaoGrupo(int posDia) {
        int count = -1;
        int countPosDia = 0;
        for (DiaRoteiro d : roteiro.getDias()) {
            count++;
            if (count == posDia) {
                break;
            }
            countPosDia += (d.getHoras().size()+1);
        }
        return countPosDia;
    }


}
