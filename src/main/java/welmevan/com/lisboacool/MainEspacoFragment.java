/*
 * An owner's panel for one place, received as an EspacoDono in the fragment arguments. A radio
 * group swaps the article, contacts and messages child fragments into espaco_container, and the
 * host's top menu shows the place name, with search only on the messages tab. mensagensFragment is
 * non-null only while the messages tab is showing; mostrarMenu and mandaFiltrar depend on this.
 * The host must be MainActivity, because the code casts to it.
 */
package welmevan.com.lisboacool;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.EspacoDono;

/**
 * O painel do dono de um espaco: o artigo, os contactos e as mensagens do espaco.
 */
public class MainEspacoFragment extends Fragment {

    private static final String ARG_ESPACO = "ARG_ESPACO";

    private EspacoDono espaco;
    private MensagensEspacoFragment mensagensFragment;

    /**
     * The place goes into the arguments, so it is still there when the fragment is recreated.
     */
    public static MainEspacoFragment newInstance(EspacoDono espaco) {
        MainEspacoFragment fragment = new MainEspacoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ESPACO, espaco);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor so the system can recreate the fragment.
     */
    public MainEspacoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            espaco = (EspacoDono) getArguments().getSerializable(ARG_ESPACO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_espaco, container, false);

        RadioGroup tabs = (RadioGroup) rootView.findViewById(R.id.espaco_tabs_radiogroup);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mostrarTab(checkedId);
            }
        });
        // The listener is set first, so this check loads the article tab.
        tabs.check(R.id.espaco_tab_artigo);

        mostrarMenu();
        return rootView;
    }

    /**
     * Every tab change builds a new child fragment and replaces the old one, so a tab's state is
     * not kept.
     */
    private void mostrarTab(int tab) {
        Fragment fragment;
        if (tab == R.id.espaco_tab_contactos) {
            fragment = ContactosEspacoFragment.newInstance(espaco.getLocal());
        } else if (tab == R.id.espaco_tab_mensagens) {
            mensagensFragment = MensagensEspacoFragment.newInstance(espaco.getLocal());
            fragment = mensagensFragment;
        } else {
            fragment = ArtigoEspacoFragment.newInstance(espaco.getLocal());
        }
        // Leaving the messages tab drops the reference, so filtering stops.
        if (tab != R.id.espaco_tab_mensagens) {
            mensagensFragment = null;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.espaco_container, fragment).commit();
        ((MainActivity) getActivity()).mostraPesquisaMenuEspaco(tab == R.id.espaco_tab_mensagens);
    }

    // o menu de cima mostra o nome do espaco (e a pesquisa, nas mensagens)
    private void mostrarMenu() {
        ((MainActivity) getActivity()).mostraMenuEspaco(true, espaco.getLocal().getNome());
        ((MainActivity) getActivity()).mostraPesquisaMenuEspaco(mensagensFragment != null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the name and search state in the top menu are set again.
        if (!hidden) {
            mostrarMenu();
        }
    }

    // sem sessao, o painel (mostrado ou escondido) deixa o ecra principal
    @Override
    public void onResume() {
        super.onResume();
        // On resume, if no one is logged in, the panel removes itself.
        if (!AppController.getmInstance().isIsLogged()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * The filter text reaches the messages tab only while it is showing; otherwise it is ignored.
     */
    public void mandaFiltrar(String texto) {
        if (mensagensFragment != null) {
            mensagensFragment.filtarMensagens(texto);
        }
    }
}
