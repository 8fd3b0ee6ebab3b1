/*
 * Lets the user pick an itinerary type plus an arrival and a departure date-time, then hands them
 * to a waiting screen that builds the itinerary. Each type image's click handler highlights
 * itself, greys out the others, stores the type in tipoRoteiro and resets both dates. The special
 * option, shown only in the pt-pt language before a fixed cutoff, instead fills both dates with
 * fixed values and disables the date rows. initDatas wires the date rows to showDatePicker; its
 * listeners write dataChegada or dataPartida and refresh the labels through updateLabel. The
 * create button checks the type, the presence and order of the dates and connectivity before
 * swapping in the next fragment.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.utils.Utils;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CriarRoteiroFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View rootView;
    private AlertDialog alertDialog;
    private View dialogView;

    /**
     * Chosen arrival and departure; null means not yet picked, which the create button rejects.
     * Every type click resets them, to null for the regular types or to fixed values for the
     * special one.
     */
    private GregorianCalendar dataChegada = null;
    private GregorianCalendar dataPartida =null;

    /**
     * Built once in initDatas and reused each time a picker opens, so a picker always writes back
     * into the current field.
     */
    private SlideDateTimeListener dateListenerChegada, dateListenerPartida;

    /**
     * Tipo de roteiro criado, -1 se nenhum foi escolhido
     */
    private int tipoRoteiro = -1;

    /**
     * Tempo da animação
     */
    private int flipTime = 2000;



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CriarRoteiroFragment.
     */
    public static CriarRoteiroFragment newInstance(String param1, String param2) {
        // Parameters go through the arguments bundle rather than fields, so they are still
        // available when the framework recreates the fragment with the empty constructor.
        CriarRoteiroFragment fragment = new CriarRoteiroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CriarRoteiroFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is built with the constructor instead of
        // newInstance, and then both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


        //Google Analitics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        // Sends a screen view tagged with a custom dimension whose index and value come from
        // AppController's analytics user. That user is dereferenced without a check, so
        // AppController must provide it before this fragment is created.
        Tracker mTraker = AppController.getmInstance().getDefaultTracker();
        mTraker.setScreenName("CriarRoteiroScreen");
        mTraker.send(new HitBuilders.ScreenViewBuilder().
                setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).
                build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_criar_roteiro, container, false);

        // The three regular type handlers share one pattern: set the other images to their
        // unselected drawables, highlight the clicked one, store the type, clear both dates back
        // to the hint text and re-enable the date rows.
        rootView.findViewById(R.id.criar_roteiro_romantico_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_restaurantes_imageView);
                imageView.setImageResource(R.drawable.criar_roteiro_restaurantes_des);

                imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_historico_imageView);
                imageView.setImageResource(R.drawable.criar_roteiro_historico_des);

                imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_especial_imageView);
                imageView.setImageResource(R.drawable.roteiro_especial_unsel);

                // v is the clicked view itself, so it can be cast directly instead of looked up
                // again.
                imageView = (ImageView) v;
                imageView.setImageResource(R.drawable.criar_roteiro_romantco_sel);

                tipoRoteiro = AppController.ROTEIRO_ROMANTICO;
                dataChegada = null;
                updateLabel((TextView) rootView.findViewById(R.id.data_chagada_textView), dataChegada, getString(R.string.data_chegada_hint));
                // Re-enabling is needed because choosing the special option earlier disables both
                // date rows.
                rootView.findViewById(R.id.criar_roteiro_chegada_linearLayout).setEnabled(true);
                dataPartida = null;
                updateLabel((TextView) rootView.findViewById(R.id.data_partida_textView), dataPartida,getString(R.string.data_chegada_hint));
                rootView.findViewById(R.id.criar_roteiro_partida_linearLayout).setEnabled(true);
            }
        });

        // Same steps as the romantic handler, with the restaurants image highlighted and its type
        // stored.
        rootView.findViewById(R.id.criar_roteiro_restaurantes_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_romantico_imageView);
                imageView.setImageResource(R.drawable.criar_roteiro_romantco_des);

                imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_historico_imageView);
                imageView.setImageResource(R.drawable.criar_roteiro_historico_des);

                imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_especial_imageView);
                imageView.setImageResource(R.drawable.roteiro_especial_unsel);

                imageView = (ImageView) v;
                imageView.setImageResource(R.drawable.criar_roteiro_restaurantes_sel);

                tipoRoteiro = AppController.ROTEIRO_RESTAURANTES;

                dataChegada = null;
                updateLabel((TextView) rootView.findViewById(R.id.data_chagada_textView), dataChegada, getString(R.string.data_chegada_hint));
                rootView.findViewById(R.id.criar_roteiro_chegada_linearLayout).setEnabled(true);
                dataPartida = null;
                updateLabel((TextView) rootView.findViewById(R.id.data_partida_textView), dataPartida,getString(R.string.data_chegada_hint));
                rootView.findViewById(R.id.criar_roteiro_partida_linearLayout).setEnabled(true);
            }
        });

        // Same steps again, for the historic type.
        rootView.findViewById(R.id.criar_roteiro_historico_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_romantico_imageView);
                imageView.setImageResource(R.drawable.criar_roteiro_romantco_des);

                imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_restaurantes_imageView);
                imageView.setImageResource(R.drawable.criar_roteiro_restaurantes_des);

                imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_especial_imageView);
                imageView.setImageResource(R.drawable.roteiro_especial_unsel);

                imageView = (ImageView) v;
                imageView.setImageResource(R.drawable.criar_roteiro_historico_sel);

                tipoRoteiro = AppController.ROTEIRO_HISTORICO;
                dataChegada = null;
                updateLabel((TextView) rootView.findViewById(R.id.data_chagada_textView), dataChegada, getString(R.string.data_chegada_hint));
                rootView.findViewById(R.id.criar_roteiro_chegada_linearLayout).setEnabled(true);
                dataPartida = null;
                updateLabel((TextView) rootView.findViewById(R.id.data_partida_textView), dataPartida,getString(R.string.data_chegada_hint));
                rootView.findViewById(R.id.criar_roteiro_partida_linearLayout).setEnabled(true);
            }
        });

        //roteiro especial, música
        GregorianCalendar dataEvento = new GregorianCalendar(2016,5,19,23,59);
        // The special option is offered only while now is at or before the event end (compareTo <=
        // 0) and only when the lingua string reads pt-pt. Otherwise its layout keeps the
        // visibility given in XML and its image gets no click handler.
        GregorianCalendar dateAtual = new GregorianCalendar();
        if (dateAtual.compareTo(dataEvento)<=0){

            String portugues = getString(R.string.lingua);
            if (portugues.equals("pt-pt")) {
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.criar_roteiro_opcoes);
                // The weight sum is raised to 4 so the options row makes room for a fourth choice
                // beside the three regular ones.
                linearLayout.setWeightSum(4);
                rootView.findViewById(R.id.roteiro_especial_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.criar_roteiro_especial_imageView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_restaurantes_imageView);
                        imageView.setImageResource(R.drawable.criar_roteiro_restaurantes_des);

                        imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_romantico_imageView);
                        imageView.setImageResource(R.drawable.criar_roteiro_romantco_des);

                        imageView = (ImageView) rootView.findViewById(R.id.criar_roteiro_historico_imageView);
                        imageView.setImageResource(R.drawable.criar_roteiro_historico_des);

                        imageView = (ImageView) v;
                        imageView.setImageResource(R.drawable.roteiro_especial_sel);

                        tipoRoteiro = AppController.ROTEIRO_FAZ_MUSICA_LISBOA;

                        // Fixed event start and end replace any user choice. Both rows are
                        // disabled so their pickers cannot change these values until another type
                        // is clicked.
                        dataChegada = new GregorianCalendar(2016, 5, 17, 9, 0);
                        updateLabel((TextView) rootView.findViewById(R.id.data_chagada_textView), dataChegada, getString(R.string.data_chegada_hint));
                        rootView.findViewById(R.id.criar_roteiro_chegada_linearLayout).setEnabled(false);
                        dataPartida = new GregorianCalendar(2016, 5, 19, 23, 59);
                        updateLabel((TextView) rootView.findViewById(R.id.data_partida_textView), dataPartida, getString(R.string.data_chegada_hint));
                        rootView.findViewById(R.id.criar_roteiro_partida_linearLayout).setEnabled(false);
                    }
                });
            }
        }

        // Must run after inflation, since initDatas looks up the date rows in rootView.
        initDatas();

        rootView.findViewById(R.id.criar_roteiro_criar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a type is chosen, both dates exist, arrival is not after
                // departure (equal times pass), then Utils.isOnline. Only when all pass does the
                // host, which must be MainActivity, switch to the waiting fragment with the dates
                // and type.
                if (tipoRoteiro != -1) {

                    if (dataPartida==null || dataChegada==null)
                        Toast.makeText(getActivity(), R.string.sem_datas, Toast.LENGTH_SHORT).show();
                    else if (dataChegada.after(dataPartida))
                        Toast.makeText(getActivity(), R.string.data_partida_maior, Toast.LENGTH_SHORT).show();
                    else if(Utils.isOnline(getActivity(),true)) {
                        ((MainActivity) getActivity()).setContainer(CriarRoteiroEsperaFragment.newInstance(dataChegada, dataPartida, tipoRoteiro), true);
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.falta_tipo_viagem, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * The arrival picker opens at the chosen arrival, or today at 09:00, with today as the
     * earliest day. The departure picker opens at the chosen departure, or today at 23:59, with
     * the arrival's day, or today, as the earliest day. Each listener creates its calendar on
     * first use and then copies the picked Date into it.
     */
    private void initDatas(){
        dateListenerChegada = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                if (dataChegada ==null)
                    dataChegada = new GregorianCalendar();
                dataChegada.setTime(date);
                updateLabel((TextView) rootView.findViewById(R.id.data_chagada_textView), dataChegada, getString(R.string.data_chegada_hint));
            }

        };

        rootView.findViewById(R.id.criar_roteiro_chegada_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the hour and minute are set, so seconds and milliseconds keep the current
                // values. For example, opened at 15:30:12 with no arrival chosen, the picker
                // starts at today 09:00:12.
                GregorianCalendar minTime = new GregorianCalendar();
                minTime.set(Calendar.HOUR_OF_DAY,9);
                minTime.set(Calendar.MINUTE,0);
                showDatePicker(dateListenerChegada, dataChegada !=null?dataChegada:minTime, new GregorianCalendar(),null);
            }
        });

        dateListenerPartida = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                if (dataPartida==null)
                    dataPartida = new GregorianCalendar();
                dataPartida.setTime(date);
                updateLabel((TextView) rootView.findViewById(R.id.data_partida_textView), dataPartida,getString(R.string.data_chegada_hint));
            }

        };

        rootView.findViewById(R.id.criar_roteiro_partida_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GregorianCalendar maxTime = new GregorianCalendar();
                maxTime.set(Calendar.HOUR_OF_DAY,23);
                maxTime.set(Calendar.MINUTE,59);
                // The minimum is the arrival's day, not its time. With arrival on day D at 14:00,
                // the picker still allows D at 10:00, and the create button then rejects it with
                // data_partida_maior.
                showDatePicker(dateListenerPartida, dataPartida!=null?dataPartida:maxTime, dataChegada!=null?dataChegada:new GregorianCalendar(),null);
            }
        });

    }

    /**
     * Only the year, month and day of dataMinima are copied onto the current time, so the minimum
     * becomes that day at the present clock time. A null dataFinal leaves the picker without a
     * maximum, and both calls in initDatas pass null.
     */
    private void showDatePicker(SlideDateTimeListener listener, GregorianCalendar dataInic, GregorianCalendar dataMinima, GregorianCalendar dataFinal){
        GregorianCalendar dataAtual = new GregorianCalendar();
        dataAtual.set(Calendar.YEAR,dataMinima.get(Calendar.YEAR));
        dataAtual.set(Calendar.MONTH,dataMinima.get(Calendar.MONTH));
        dataAtual.set(Calendar.DAY_OF_MONTH,dataMinima.get(Calendar.DAY_OF_MONTH));
        // The cast needs the host to be MainActivity, which supplies the support fragment manager
        // the picker library requires.
        SlideDateTimePicker.Builder build = new SlideDateTimePicker.Builder(((MainActivity) getActivity()).getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(dataInic.getTime())
                .setIndicatorColor(getResources().getColor(R.color.amarelo_app))
                .setIs24HourTime(DateFormat.is24HourFormat(getActivity()))
                .setMinDate(dataAtual.getTime());
        if (dataFinal!=null)
            build.setMaxDate(dataFinal.getTime());
        build.build().show();
    }

    /**
     * Actualiza o textView da data
     * @param textView
     * @param data
     * @param textDefaut
     */
    private void updateLabel(TextView textView,GregorianCalendar data, String textDefaut){

        // A set date shows as Utils' date string, a space and its time string; null falls back to
        // the default text, so clearing a field restores the hint.
        if (data!=null)
            textView.setText(Utils.getStringDateFromDate(data)+" "+ Utils.getStringTimeFromDate(data));
        else
            textView.setText(textDefaut);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reference is dropped on detach so the fragment holds no link to the
        // detached host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
