/*
 * Shows the messages tied to one space, which is passed in as a serialized Local argument, and
 * logs a screen view when created. onCreateView asks AppController for that space's messages. A
 * MensagensListener then builds the list adapter, hides the progress bar and toggles the empty
 * state. Tapping a row opens MensagemActivity. The fragment is registered on the app event bus
 * from onAttach to onDestroy, and a SyncMensagensEvent swaps in an adapter built from
 * AppController's stored list for the same space id. The adapter field is null until the first
 * load or sync, so members that use it check for null first.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import welmevan.com.lisboacool.adapter.MensagensListaAdapter2;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.events.AdicionarMsgEvent;
import welmevan.com.lisboacool.listeners.MensagensListener;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.SyncMensagensEvent;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MensagensEspacoFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the space and onCreate reads it back.
     */
    private static final String ARG_SPACE = "space";

    /**
     * Read from the arguments in onCreate and used by the load, sync and open paths, so the
     * fragment must be built through newInstance for them to work.
     */
    private Local espaco;
    private View rootView;
    /**
     * Stays null until the success callback or a sync event creates it.
     */
    private MensagensListaAdapter2 mensagensAdapter;


    public MensagensEspacoFragment() {
    }

    /**
     * Passes the space through the arguments Bundle, which the framework keeps when it recreates
     * the fragment; the Local must be Serializable for putSerializable.
     */
    public static MensagensEspacoFragment newInstance(Local space) {
        MensagensEspacoFragment fragment = new MensagensEspacoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SPACE, space);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            espaco = (Local)getArguments().getSerializable(ARG_SPACE);
        }
        //analytics
        GoogleAnalyticsUser user = AppController.getmInstance().getUserGoogleAnalitics();
        // Send initial screen screen view hit.

        Tracker t = AppController.getmInstance().getDefaultTracker();
        // The screen view hit carries one custom dimension: user.getId() is its index and
        // user.getCodigo() its value.
        t.setScreenName("MensagensEspacoScreen");
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(user.getId(), user.getCodigo())
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mensagens_espaco, container, false);

        // The space id selects the messages, so espaco must be non-null here. Both callbacks hide
        // the progress bar, but only success sets up the list and the empty state.
        AppController.getmInstance().actualizarObterListaMensagensEspaco(espaco.getNid(), new MensagensListener() {
            @Override
            public void mensagensActualizadasSuccess(ArrayList<Mensagem> mensagens) {
                mensagensAdapter = new MensagensListaAdapter2(getActivity(), mensagens);
                ((ListView) rootView.findViewById(R.id.mensagens_espaco_listView)).setAdapter(mensagensAdapter);
                ((ListView) rootView.findViewById(R.id.mensagens_espaco_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The Mensagem comes from the clicked row's tag, not from the position, so
                        // the adapter must tag every row; false is passed as the novo flag.
                        abrirMensagem((Mensagem)view.getTag(),false);
                    }
                });
                rootView.findViewById(R.id.lista_mensagens_espaco_progressBar).setVisibility(View.GONE);

                verificaSemElementos(mensagens);
            }

            @Override
            public void mensagensActualizadasError(String s) {
                rootView.findViewById(R.id.lista_mensagens_espaco_progressBar).setVisibility(View.GONE);
            }
        });

        return rootView;
    }


    /**
     * Builds the extras MensagemActivity receives: recipient id, message id, the message object,
     * the novo flag, and a flag marking that it was opened from a space's list.
     */
    private void abrirMensagem(Mensagem mensagem, boolean novo){
        Intent intent = new Intent(getActivity(), MensagemActivity.class);
        intent.putExtra("extra_NID", mensagem.getNidPara());
        intent.putExtra("EXTRA_NID_MENSAGEM", mensagem.getNidMensagem());
        intent.putExtra("EXTRA_MENSAGEM_NOVA", mensagem);
        intent.putExtra("extra_novo", novo);
        intent.putExtra("EXTRA_MENSAGEM_ESPACOS", true);
        //todo passar numa classe utils ou app controller
        String imagemURL = espaco.getImagemInterna() == null || espaco.getImagemInterna().isEmpty() ? espaco.getImagemUrl() : espaco.getImagemInterna();
        intent.putExtra("EXTRA_IMG_ESPACO", imagemURL);
        Utils.openIntent(getActivity(), intent, R.anim.slide_in_left, R.anim.slide_out_left);
    }


    /**
     * For an empty list, fills the shared empty-state view with this screen's text and picture,
     * shows it and hides the header line; otherwise it does the reverse.
     */
    private void verificaSemElementos(ArrayList<Mensagem> mensagens){
        if(mensagens.isEmpty()){
            ((TextView)rootView.findViewById(R.id.sem_elementos_mensagens_espaco).findViewById(R.id.sem_elementos_textView)).setText(R.string.sem_mensagens_espaco);
            ((ImageView)rootView.findViewById(R.id.sem_elementos_mensagens_espaco).findViewById(R.id.sem_elementos_imageView)).setImageResource(R.drawable.sem_mensagens);
            rootView.findViewById(R.id.sem_elementos_mensagens_espaco).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linha_inicio_msg_espaco).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.sem_elementos_mensagens_espaco).setVisibility(View.GONE);
            rootView.findViewById(R.id.linha_inicio_msg_espaco).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDestroy keeps the subscribe methods live for the
        // fragment's whole life, not just while it is visible.
        AppController.getmInstance().addToBus(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getmInstance().removeFromBus(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's data on every return to the screen; skipped before
        // the first load.
        if (mensagensAdapter != null){
            mensagensAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Filters through the adapter's Filter; calls made before the adapter exists are dropped, not
     * queued.
     */
    public void filtarMensagens(String name) {
        if (mensagensAdapter != null)
            mensagensAdapter.getFilter().filter(name);
    }

    private void loadListaMensagens2(){
        // Replaces the adapter from AppController's stored list without a new request. The click
        // listener on the ListView stays in place, and the empty state is not rechecked here.
        mensagensAdapter = new MensagensListaAdapter2(getActivity(), AppController.getmInstance().getListaMensagensEspaco(espaco.getNid()));
        ((ListView)rootView.findViewById(R.id.mensagens_espaco_listView)).setAdapter(mensagensAdapter);
    }

    /**
     * Any SyncMensagensEvent rebuilds the list for this space.
     */
    @Subscribe
    public void syncMensagens(SyncMensagensEvent event){
        loadListaMensagens2();
    }

    /**
     * Receives AdicionarMsgEvent but performs no action.
     */
    @Subscribe
    public void adicionarMensagemConversa(AdicionarMsgEvent event){
    }

}
