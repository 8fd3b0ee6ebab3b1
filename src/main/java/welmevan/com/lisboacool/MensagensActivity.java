/*
 * Lists the user's conversations, filters them with a search field and opens one in
 * MensagemActivity on tap. loadListaMensagens asks AppController for an updated list through a
 * callback. On success it builds the adapter, wires row clicks, hides the progress bar and, when
 * the intent has extras, opens the conversation for the passed Local, creating one if none exists.
 * mensagensAdapter stays null until that callback succeeds, so filtrar and onResume check for it.
 * A SyncMensagensEvent on the bus rebuilds the list synchronously from AppController's cached list
 * and reapplies the current search text. Broadcasts are received only while the screen is resumed.
 */
package welmevan.com.lisboacool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.MensagensListaAdapter2;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.listeners.MensagensListener;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.SyncMensagensEvent;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MensagensActivity extends Activity {

    /**
     * Key for a serializable Local; after the list loads, it makes the activity jump straight into
     * that place's conversation.
     */
    public final static String EXTRA_LOCAL = "local";
    /**
     * Null until the first successful list load, and replaced on every sync.
     */
    private MensagensListaAdapter2 mensagensAdapter;
    private MensagensBroadcastReceiver mMessageReceiver;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagens);

        //google anaytics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTracker = AppController.getmInstance().getDefaultTracker();
        mTracker.setScreenName("MensagensUtilizadorScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).build());
        //fim google analytics
        
        setupActionBar();

        ((EditText)findViewById(R.id.mensagens_procura_editText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is consumed; other actions return false so the system
                // handles them.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Filters by the typed text, then hides the keyboard from the field's window.
                    filtrar(v.getText().toString());
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        //load msgs
        loadListaMensagens();


        // Registar MensagensBroadcastReceiver para receber mensagens
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
            @Override
            public void mensagemRecebida(String mensagem) {
                AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(mensagem));
            }

            @Override
            public void alarmeLocal(LocalInfo localInfo) {
                Utils.showNotificacaoLocal(localInfo,MensagensActivity.this);
            }

            @Override
            public void alarmeChegarLisboa() {
                Toast.makeText(MensagensActivity.this,R.string.bem_vindo_lisboa,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void alarmeFeedBack() {

            }

            @Override
            public void alarmeIniciarPlano() {

            }
        });
        // Subscribes syncMensagens to SyncMensagensEvent; removed again in onDestroy.
        AppController.getmInstance().addToBus(this);

    }

    private void loadListaMensagens() {

        // On error only the progress bar is hidden: the adapter stays null, no click listener is
        // set and the empty-state view is not updated.
        AppController.getmInstance().actualizarObterListaMensagens(new MensagensListener() {
            @Override
            public void mensagensActualizadasSuccess(final ArrayList<Mensagem> listaMensagens) {
                mensagensAdapter = new MensagensListaAdapter2(MensagensActivity.this,listaMensagens);
                ((ListView)findViewById(R.id.mensagens_listView)).setAdapter(mensagensAdapter);

                ((ListView)findViewById(R.id.mensagens_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        //Abrir conversa
                        Mensagem mensagem = (Mensagem)v.getTag();
                        // A conversation picked from the list already exists, so it opens with
                        // novo false.
                        abrirMensagem(mensagem, false);
                    }
                });

                findViewById(R.id.lista_mensagens_progressBar).setVisibility(View.GONE);

                // Any extras bundle leads to opening the conversation for the Local stored under
                // EXTRA_LOCAL.
                Bundle extras = getIntent().getExtras();
                if (extras!=null) {
                    Local local = (Local) extras.getSerializable(EXTRA_LOCAL);

                    abrirMensagem(listaMensagens,local);
                }

                // Run after the list is set so the empty-state view matches the loaded data.
                verificaSemElementos(listaMensagens);

            }

            @Override
            public void mensagensActualizadasError(String x) {
                findViewById(R.id.lista_mensagens_progressBar).setVisibility(View.GONE);
            }
        });




    }

    /**
     * When the list is empty, fills the shared empty-state layout with the no-messages text and
     * image and shows it; otherwise hides it.
     */
    private void verificaSemElementos(ArrayList<Mensagem> listaMensagens) {
        if (listaMensagens.isEmpty()) {
            ((TextView)findViewById(R.id.sem_elementos_mensagens).findViewById(R.id.sem_elementos_textView)).setText(R.string.sem_mensagens);
            ((ImageView)findViewById(R.id.sem_elementos_mensagens).findViewById(R.id.sem_elementos_imageView)).setImageResource(R.drawable.sem_mensagens);
            findViewById(R.id.sem_elementos_mensagens).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.sem_elementos_mensagens).setVisibility(View.GONE);
        }
    }

    /**
     * Scans the list in order for the first conversation whose destination nid equals the place's
     * nid. If the list holds conversations with nids "a" and "b" and the place's nid is "b", that
     * one opens with novo false. If the nid is "c", a new Mensagem is built from the place's name,
     * images and nid with an empty message list, and it opens with novo true.
     */
    private void abrirMensagem(ArrayList<Mensagem> listaMensagens,Local local) {

        Mensagem mensagemAux=null;
        //Procura conversa existente com o local
        for (Mensagem mensagem2 : listaMensagens) {
            if (mensagem2.getNidPara().equals(local.getNid())){
                mensagemAux= mensagem2;
                break;
            }
        }

        boolean novo=false;

        //se nao houver cria mensagem
        if (mensagemAux==null){

            novo=true;
            // The new conversation exists only in memory; MensagemActivity receives it through
            // EXTRA_MENSAGEM_NOVA because novo is true.
            mensagemAux = new Mensagem(local.getNome(),local.getImagemUrl(),local.getImagemInterna(),local.getNid(),0,new ArrayList<>());


        }
        abrirMensagem(mensagemAux, novo);

    }

    /**
     * Passes the nids, the whole Mensagem and novo; EXTRA_MENSAGEM_ESPACOS is never set, so
     * MensagemActivity always opens in user mode from here.
     */
    private void abrirMensagem(Mensagem mensagem,boolean novo) {
        Intent intent = new Intent(MensagensActivity.this, MensagemActivity.class);
        intent.putExtra(MensagemActivity.EXTRA_NID, mensagem.getNidPara());
        intent.putExtra(MensagemActivity.EXTRA_NID_MENSAGEM, mensagem.getNidMensagem());
        intent.putExtra(MensagemActivity.EXTRA_MENSAGEM_NOVA, mensagem);
        intent.putExtra(MensagemActivity.EXTRA_NOVO, novo);
        Utils.openIntent(MensagensActivity.this,intent, R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Same custom action bar as the conversation screen, but with the fixed messages title.
     */
    private void setupActionBar() {

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true); //show custom
        actionBar.setDisplayShowHomeEnabled(false);
        ActionBar.LayoutParams lparam = new ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT);


        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.actionbar_custom,
                null);

        v.findViewById(R.id.custom_actionbar_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //change title


        ((TextView) v.findViewById(R.id.custom_actionbar_textView)).setText(R.string.menu_mensagens);


        //change background
        actionBar.setCustomView(v, lparam);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls made before the adapter exists are dropped; loadListaMensagens does not apply them
     * later, while loadListaMensagens2 reapplies the field's text.
     */
    public void filtrar(String s) {
        // a lista pode ainda nao ter sido carregada
        if (mensagensAdapter!=null) {
            mensagensAdapter.getFilter().filter(s);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from the adapter's current data when returning, for example from a
        // conversation where messages were sent.
        if (mensagensAdapter!=null) {
            mensagensAdapter.notifyDataSetChanged();
        }
        AppController.setAppIsRunning(true);
        // Registar receiver das mensagens
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("coolFriendFilter"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.setAppIsRunning(false);
        // Desregistar receiver das mensagens
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Rebuilds synchronously from AppController's cached list instead of fetching it again. The
     * row click listener lives on the ListView, so it carries over, but it is only attached if
     * loadListaMensagens succeeded at least once.
     */
    private void loadListaMensagens2() {
        final ArrayList<Mensagem> listaMensagens=AppController.getmInstance().getListaMensagens();
        mensagensAdapter = new MensagensListaAdapter2(MensagensActivity.this,listaMensagens);
        ((ListView)findViewById(R.id.mensagens_listView)).setAdapter(mensagensAdapter);
        verificaSemElementos(listaMensagens);
        // Reapplies the current search text so a sync does not drop the user's filter.
        filtrar(((EditText)findViewById(R.id.mensagens_procura_editText)).getText().toString());
    }

    /**
     * Bus handler; it runs whenever AppController posts a SyncMensagensEvent while this activity
     * is registered.
     */
    @Subscribe
    public void syncMensagens(SyncMensagensEvent event) {

        loadListaMensagens2();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches addToBus in onCreate so a destroyed activity stops receiving sync events.
        AppController.getmInstance().removeFromBus(this);
    }
}
