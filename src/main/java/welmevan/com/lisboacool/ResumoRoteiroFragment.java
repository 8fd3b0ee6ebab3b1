/*
 * Shows a countdown to an itinerary's start date with a progress bar, beside an auto-advancing
 * slideshow of its places. When the countdown ends, it hands the itinerary to the host
 * MainActivity. A self-rescheduling Runnable on a Handler moves the pager between onResume and
 * onPause, and any scroll gesture stops it for good. A confirmed tap opens the current place in
 * EspacoActivity. The edit button sets a flag so onResume rebuilds the gallery. A screen view is
 * sent to Google Analytics on creation.
 */
package welmevan.com.lisboacool;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import welmevan.com.lisboacool.adapter.ResumoGaleriaAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.CustomPageTransformerResumo;
import welmevan.com.lisboacool.utils.TipoEspaco;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class ResumoRoteiroFragment extends Fragment {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_ROTEIRO = "roteiro";

    private Roteiro roteiro;

    private View rootView;

    private TextView tempoText;

    private ProgressBar tempoProgress;

    private CountDownTimer timer;

    /**
     * Milliseconds from now until the itinerary start, captured once in onCreateView; the value is
     * negative if the start has passed.
     */
    private long difInicical;

    /**
     * Seconds from creation to start, used as the progress bar maximum.
     */
    private int tempoTotal;

    private ViewPager viewPagerSlide;

    private GestureDetector tapGestureDetector;

    private ResumoGaleriaAdapter adapter;

    private Handler handler = new Handler();
    private int position = 0;
    private int totalImagens = 0;
    /**
     * Milliseconds between automatic slide changes, and before the first change after each resume.
     */
    private int timeNextSlide = 2000;
    /**
     * Set by a scroll gesture. Once true, the runnable stops rescheduling itself, and no code here
     * sets it back to false.
     */
    private boolean pararSlide = false;
    /**
     * Set when the edit screen opens, so the next onResume rebuilds the gallery adapter and
     * restarts from the first slide.
     */
    private boolean editar = false;

    public ResumoRoteiroFragment() {

    }

    /**
     * The itinerary travels as a Serializable argument, which the framework keeps when it
     * recreates the fragment.
     */
    public static ResumoRoteiroFragment newInstance(Roteiro roteiro){
        ResumoRoteiroFragment fragment = new ResumoRoteiroFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROTEIRO, roteiro);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance, because onCreateView reads roteiro's
        // dates directly.
        if(getArguments() != null){
            roteiro = (Roteiro) getArguments().getSerializable(ARG_ROTEIRO);
        }

        //GoogleAnalytics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        // The screen view hit carries a custom dimension whose index and value come from the
        // app-wide analytics user.
        Tracker mTracker = AppController.getmInstance().getDefaultTracker();
        mTracker.setScreenName("ResumoRoteiroScreen");
        mTracker.send(
                new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo())
                        .build()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_resumo_roteiro, container, false);

        rootView.findViewById(R.id.resumo_roteiro_ver_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RoteiroActivity.class);
                intent.putExtra(RoteiroActivity.EXTRA_ROTEIRO, roteiro);
                intent.putExtra(RoteiroActivity.EXTRA_MODO, RoteiroActivity.modoVer);
                Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        rootView.findViewById(R.id.resumo_roteiro_editar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editar = true;

                Intent intent = new Intent(getActivity(), RoteiroActivity.class);
                intent.putExtra(RoteiroActivity.EXTRA_ROTEIRO, roteiro);
                intent.putExtra(RoteiroActivity.EXTRA_MODO, RoteiroActivity.modoEditar);
                Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        tempoText = (TextView) rootView.findViewById(R.id.resumo_tempo_textView);
        tempoProgress = (ProgressBar) rootView.findViewById(R.id.resumo_tempo_progressBar);
        // For example, a start two days from now gives about 172,800,000 ms.
        difInicical = roteiro.getDataInicio().getTimeInMillis() - new GregorianCalendar().getTimeInMillis();

        //Contagem Decrescente
        // em segundos: em milissegundos mais de 24 dias nao cabem num int
        tempoTotal = (int)((roteiro.getDataInicio().getTimeInMillis() - roteiro.getDataCriacao().getTimeInMillis()) / 1000);
        // Example: created 10 days before the start, tempoTotal is 864,000. With 2 days left, the
        // progress is 864,000 − 172,800 = 691,200, or 80%.
        tempoProgress.setMax(tempoTotal);
        int tempoActual = (tempoTotal - (int)(difInicical / 1000));
        tempoProgress.setProgress(tempoActual);

        // Ticks every second for difInicical ms. If the start has already passed, the duration is
        // not positive and the timer finishes at once.
        timer = new CountDownTimer(difInicical, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole days, hours and minutes and drops the
                // seconds. For example, 90,061,000 ms gives 1 day, 1 hour and 1 minute, joined by
                // the R.string.e connector.
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                long resto = millisUntilFinished - TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(resto);
                resto = resto - TimeUnit.HOURS.toMillis(hours);

                long min = TimeUnit.MILLISECONDS.toMinutes(resto);

                String dias = (int) days + " " + getResources().getQuantityString(R.plurals.dia, (int) days);
                String horas = (int) hours + " " + getResources().getQuantityString(R.plurals.hora, (int) hours);
                String minutos = (int) min + " " + getResources().getQuantityString(R.plurals.minuto, (int) min);

                String time = "";

                // Units equal to zero are left out, so in the final minute the text is empty.
                if(days>0){
                    time += dias;
                }

                if(hours>0){
                    if(!time.isEmpty()){
                        time += " " + getResources().getString(R.string.e) + " ";
                    }

                    time += horas;
                }

                if(min>0){
                    if(!time.isEmpty()){
                        time += " " + getResources().getString(R.string.e) + " ";
                    }

                    time += minutos;
                }

                tempoText.setText(time);
                int tempoActual = (tempoTotal - (int)(millisUntilFinished / 1000));
                tempoProgress.setProgress(tempoActual);
            }

            // Fills the bar and asks the host to show the itinerary. The host activity must be a
            // MainActivity or this cast fails.
            public void onFinish() {
                tempoText.setText("");
                tempoProgress.setProgress(tempoTotal);

                ((MainActivity) getActivity()).mostrarRoteiro(roteiro);
            }
        }.start();

        //Sildeshow
        viewPagerSlide = (ViewPager) rootView.findViewById(R.id.resumo_viewpage);
        adapter = new ResumoGaleriaAdapter(getActivity(), roteiro, 20);
        viewPagerSlide.setAdapter(adapter);

        // Cached for the wraparound check in the runnable and refreshed in onResume after an edit.
        totalImagens = adapter.getCount();

        viewPagerSlide.setPageTransformer(false, new CustomPageTransformerResumo());

        tapGestureDetector = new GestureDetector(getActivity(), new TapGestureListener());

        viewPagerSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                // Returning false lets the ViewPager still handle swipes after the gesture
                // detector has seen the event.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown so onFinish cannot call getActivity after the fragment has left its
        // activity.
        timer.cancel();
    }

    public Roteiro getRoteiro(){
        return roteiro;
    }

    // Callback for periodic processing
    private Runnable runnable = new Runnable() {
        public void run() {
            if(!pararSlide){
                if(viewPagerSlide != null){
                    // Also covers an empty adapter: with 0 images the bound is -1, so position
                    // stays 0.
                    if(position >= totalImagens - 1){
                        position = 0;
                    } else {
                        position += 1;
                    }

                    viewPagerSlide.setCurrentItem(position, true);
                }

                handler.postDelayed(this, timeNextSlide);
            }
        }
    };

    @Override
    public void onPause(){
        super.onPause();

        if(handler != null){
            // The runnable reposts itself, so removing it here is what stops the slideshow while
            // paused.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(editar){
            adapter = new ResumoGaleriaAdapter(getActivity(), roteiro, 20);
            viewPagerSlide.setAdapter(adapter);
            position = 0;
            editar = false;
            totalImagens = adapter.getCount();
        }

        if(handler != null){
            // Starts a new loop; because onPause removes it, only one chain runs at a time.
            handler.postDelayed(runnable, timeNextSlide);
        }
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            LocalInfo localInfo = adapter.getItem(viewPagerSlide.getCurrentItem());

            // Free-time entries and game-viewing categories have no place page, so a tap on them
            // does nothing.
            if(localInfo.getLocal().isHoraLivre() || TipoEspaco.isVerJogo(localInfo.getCategoriaEspaco())){
                //Sem espaco
            } else {
                //Ver Espaco
                Intent intent = new Intent(getActivity(), EspacoActivity.class);
                intent.putExtra(EspacoActivity.EXTRA_LOCAL, localInfo.getLocal());
                intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID, -1);
                intent.putExtra(EspacoActivity.EXTRA_LOCAL_INFO, localInfo);

                // The pager's on-screen bounds are passed as extras, and the default transition is
                // disabled by overridePendingTransition(0, 0).
                int[] screenLocation = new int[2];
                viewPagerSlide.getLocationOnScreen(screenLocation);

                //Passar viewPagerItem coordenadas e tamanho para o EspacoActivity
                intent.putExtra(EspacoActivity.EXTRA_LEFT, screenLocation[0]);
                intent.putExtra(EspacoActivity.EXTRA_TOP, screenLocation[1]);
                intent.putExtra(EspacoActivity.EXTRA_WIDTH, viewPagerSlide.getWidth());
                intent.putExtra(EspacoActivity.EXTRA_HEIGHT, viewPagerSlide.getHeight());

                //Abrir activity
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }

            // Consumes every confirmed tap, whether or not an activity was opened.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Any drag stops autoplay for the rest of this fragment instance's life.
            pararSlide = true;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
