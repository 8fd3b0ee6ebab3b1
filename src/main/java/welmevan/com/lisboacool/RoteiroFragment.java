/*
 * Shows a proposed Roteiro so the user can pick one option per hour, then saves it as a plan. The
 * Roteiro arrives serialized in the arguments and is read in onCreate. onCreateView builds the
 * list adapter from it, along with any choices saved before the fragment was recreated. Pressing
 * the save button copies the adapter's choices into the same Roteiro and persists it. On success
 * it records an analytics event, registers and syncs the plan, and hands it to the host
 * MainActivity to list and show.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.RecyclerCriarRoteiroAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Roteiro;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * O roteiro proposto: um dia por linha, as opcoes de cada hora numa pagina; o utilizador escolhe uma por
 * hora e guarda-o.
 */
public class RoteiroFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the serialized Roteiro and onCreate reads it back.
     */
    private static final String ARG_ROTEIRO = "ARG_ROTEIRO";
    /**
     * Saved-state key for the adapter's map from each Hora id to the index of its chosen option,
     * so choices survive recreation.
     */
    private static final String POSICOES = "POSICOES";

    /**
     * Shared with the adapter; getEditedPossivelRoteiro writes the choices into this same object
     * instead of a copy.
     */
    private Roteiro roteiro;
    private RecyclerCriarRoteiroAdapter adapter;

    /**
     * The Roteiro travels in the arguments Bundle as Serializable, so the system can restore it
     * when it recreates the fragment.
     */
    public static RoteiroFragment newInstance(Roteiro roteiro) {
        RoteiroFragment fragment = new RoteiroFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROTEIRO, roteiro);
        fragment.setArguments(args);
        return fragment;
    }

    public RoteiroFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            roteiro = (Roteiro) getArguments().getSerializable(ARG_ROTEIRO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_roteiro, container, false);

        // Null on first creation. After recreation it holds the map stored by onSaveInstanceState,
        // so each hour reopens on the option picked before.
        HashMap<String, Integer> posicoes = savedInstanceState == null ? null
                : (HashMap<String, Integer>) savedInstanceState.getSerializable(POSICOES);
        adapter = new RecyclerCriarRoteiroAdapter(getActivity(), roteiro, posicoes);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.roteiro_guardar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });

        return rootView;
    }

    // o roteiro com a opcao escolhida de cada hora
    public Roteiro getEditedPossivelRoteiro() {
        // Needs onCreateView to have run, since the adapter is created there. Every Hora id must
        // have an entry, because the Integer is unboxed to int. Example: three options with
        // escolhida 1 end up escolhido false, true, false, and posLocalEscolhido 1.
        HashMap<String, Integer> posicoes = adapter.getPosicoes();
        for (DiaRoteiro dia : roteiro.getDias()) {
            for (Hora hora : dia.getHoras()) {
                int escolhida = posicoes.get(hora.getId());
                for (int i = 0; i < hora.getLocaisPossiveis().size(); i++) {
                    hora.getLocaisPossiveis().get(i).setEscolhido(i == escolhida);
                }
                hora.setPosLocalEscolhido(escolhida);
            }
        }
        return roteiro;
    }

    private void guardar() {
        // A null result means createPlan failed; the user only sees a toast, and nothing is
        // registered or shown.
        Roteiro guardado = AppController.getmInstance().getPlanDataSource().createPlan(getEditedPossivelRoteiro());
        if (guardado == null) {
            Toast.makeText(getActivity(), R.string.problema_criar_roteiro, Toast.LENGTH_SHORT).show();
            return;
        }

        GoogleAnalyticsUser user = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker tracker = AppController.getmInstance().getDefaultTracker();
        // The event label is the category name of the saved plan. setCustomDimension takes the
        // user's id as the dimension index and the user's code as its value.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UserAction")
                .setAction("CriarRoteiro")
                .setLabel(AppController.getNomeTipoRoteiro(guardado.getCategoria()))
                .setCustomDimension(user.getId(), user.getCodigo())
                .build());

        // The plan is added to the scheduled list and synced before MainActivity refreshes its
        // list and shows it. The casts mean this fragment must be hosted by MainActivity.
        AppController.getmInstance().addRoteiroAgendado(guardado);
        AppController.getmInstance().syncInfoRoteiros();
        ((MainActivity) getActivity()).refreshListaRoteiros();
        ((MainActivity) getActivity()).mostrarRoteiro(guardado);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is assigned only in onCreateView, so state saved before the view exists stores
        // no positions.
        if (adapter != null) {
            outState.putSerializable(POSICOES, adapter.getPosicoes());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
