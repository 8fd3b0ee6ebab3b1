/*
 * Shows one conversation and lets the user add text messages to it, in either a user conversation
 * or a place ("espaço") conversation, chosen by the EXTRA_MENSAGEM_ESPACOS flag. onCreate reads
 * the intent extras, then loadMensagens resolves the Mensagem, builds the ConversaAdapter and
 * marks the thread as read. setupActionBar reads mensagemAux for its title, so it has to run after
 * loadMensagens. A send updates local state first, refreshes the adapter and logs an analytics
 * event, then posts to the server; a server reply carrying a cid is written into both the adapter
 * and the matching local data source. The activity listens for local broadcasts only while
 * resumed, and stays on the app bus from onCreate to onDestroy so a SyncMensagensEvent reloads the
 * conversation.
 */
package welmevan.com.lisboacool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.ConversaAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MensagemTexto;
import welmevan.com.lisboacool.model.SyncMensagensEvent;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MensagemActivity extends Activity {

    /**
     * The conversation on screen, shared by the adapter, the action bar title and both send paths;
     * loadMensagens replaces it on every call.
     */
    private Mensagem mensagemAux;

    /**
     * Keys for the intent extras read in onCreate; EXTRA_MENSAGEM_NOVA carries a serialized
     * Mensagem that is used only in user mode when novo is true.
     */
    public static final String EXTRA_MENSAGEM_NOVA = "EXTRA_MENSAGEM_NOVA";
    public final static String EXTRA_NID = "extra_NID";
    public final static String EXTRA_NOVO = "extra_novo";
    public static final String EXTRA_MENSAGEM_ESPACOS ="EXTRA_MENSAGEM_ESPACOS";
    public static final String EXTRA_NID_MENSAGEM ="EXTRA_NID_MENSAGEM";
    public static final String EXTRA_IMG_ESPACO ="EXTRA_IMG_ESPACO";
    private ConversaAdapter adapter;
    private String nid;
    /**
     * Starts true when the intent omits EXTRA_NOVO, and is set to false after the first successful
     * local add in enviarMsgNova.
     */
    private boolean novo;
    /**
     * Selects the espaço path for loading, marking as read and sending; defaults to false, so
     * callers that omit the extra get user mode.
     */
    private boolean mensagensEspacos;
    private String nidMensagem;
    private String imgEspaco;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts arriving while the screen
     * is paused are not handled here.
     */
    private MensagensBroadcastReceiver mMessageReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem);


        //google anaytics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTracker = AppController.getmInstance().getDefaultTracker();
        mTracker.setScreenName("MensagemScreen");
        // The screen view hit carries a custom dimension whose index and value both come from the
        // GoogleAnalyticsUser held by AppController.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).build());
       //fim google analytics

        nid=getIntent().getStringExtra(EXTRA_NID);
        // With the default of true, an intent without EXTRA_NOVO makes loadMensagens read the
        // serialized extra instead of asking AppController.
        novo = getIntent().getBooleanExtra(EXTRA_NOVO, true);
        mensagensEspacos = getIntent().getBooleanExtra(EXTRA_MENSAGEM_ESPACOS, false);
        nidMensagem = getIntent().getStringExtra(EXTRA_NID_MENSAGEM);
        imgEspaco =  getIntent().getStringExtra(EXTRA_IMG_ESPACO);

        // Must come before setupActionBar, which dereferences mensagemAux to set the title.
        loadMensagens();

        setupActionBar();

        // When offline at creation this layout is hidden, and nothing in this activity makes it
        // visible again later.
        if (!Utils.isOnline(this,false)) {
            findViewById(R.id.mensagens_novas_linearLayout).setVisibility(View.GONE);
        }

        findViewById(R.id.enviar_msg_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String txt = ((EditText)findViewById(R.id.msg_nova_editText)).getText().toString();
                // Empty input only shows a toast; whitespace-only text is not empty and is sent as
                // is.
                if (txt.isEmpty()){
                    Toast.makeText(MensagemActivity.this, R.string.msg_vazia, Toast.LENGTH_SHORT).show();
                }else if(Utils.isOnline(MensagemActivity.this,true)){

                    // The same flag chosen at load time decides which server endpoint and which
                    // local store the message goes to.
                    if (mensagensEspacos){
                        enviarMsgNovaEspaco(txt);
                    }else{
                        enviarMsgNova(txt);
                    }

                    ((EditText)findViewById(R.id.msg_nova_editText)).setText("");
                    // The input is cleared and the keyboard hidden whenever the online check
                    // passes, even if the local add then fails and nothing is sent.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.msg_nova_editText).getWindowToken(), 0);

                }

            }
        });

        // Registar receiver para receber mensagens
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
            @Override
            public void mensagemRecebida(String mensagem) {
                // The payload is only forwarded to AppController as a NovaMensagemEvent; this
                // callback does not touch the adapter itself.
                AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(mensagem));

            }

            @Override
            public void alarmeLocal(LocalInfo localInfo) {
                Utils.showNotificacaoLocal(localInfo, MensagemActivity.this);
            }

            @Override
            public void alarmeChegarLisboa() {
                Toast.makeText(MensagemActivity.this, R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
            }

            // Feedback and plan-start alarms are ignored on this screen.
            @Override
            public void alarmeFeedBack() {

            }

            @Override
            public void alarmeIniciarPlano() {

            }
        });

        // Subscribes syncMensagens to SyncMensagensEvent; removeFromBus in onDestroy undoes it.
        AppController.getmInstance().addToBus(this);
    }

    /**
     * Picks the source by mode: user mode with novo true takes the Mensagem from the intent extra,
     * user mode with novo false asks AppController.getMensagem(nid), and espaço mode asks
     * getMensagemEspaco(nid, nidMensagem) whatever novo is. It then creates a fresh adapter and
     * marks the thread read.
     */
    private void loadMensagens() {
        if (!mensagensEspacos) {
            if (novo) {
                mensagemAux = (Mensagem) getIntent().getSerializableExtra(EXTRA_MENSAGEM_NOVA);
            }else{
                mensagemAux= AppController.getmInstance().getMensagem(nid);
            }

        }else{
            mensagemAux=AppController.getmInstance().getMensagemEspaco(nid,nidMensagem);
        }

        // A new adapter is built on every call and replaces the list's previous one.
        adapter = new ConversaAdapter(MensagemActivity.this,mensagemAux,mensagensEspacos,imgEspaco);
        ((ListView)findViewById(R.id.conversa_listView)).setAdapter(adapter);

        if (mensagensEspacos) {
            // Espaço threads are marked read by destination nid plus message nid; user threads
            // need only the destination nid.
            AppController.getmInstance().marcarMsgComoLidasEspaco(mensagemAux.getNidPara(),mensagemAux.getNidMensagem());
        }else{
            AppController.getmInstance().marcarMsgComoLidas(mensagemAux.getNidPara());
        }
    }

    /**
     * Works only through AppController's local add: if adicionarMsgNova returns false, nothing is
     * sent, logged or shown.
     */
    private void enviarMsgNova(String txt) {

        // msg.getId() is read again inside the server callback, so whatever id msg holds at that
        // point is the key used to attach the returned cid.
        final MensagemTexto msg = new MensagemTexto(-1, new GregorianCalendar(), txt, true, "", AppController.getUser_2().getUid());
        //actualiza localmente
        boolean actualizou = AppController.getmInstance().adicionarMsgNova(msg, mensagemAux, novo);
        if (actualizou) {
            if (novo) {
                // After the first successful send, later sends pass false to adicionarMsgNova, and
                // a later sync reloads from AppController rather than from the intent.
                novo = false;
            }
            adapter.notifyDataSetChanged();

            //google anaytics
            GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
            Tracker mTracker = AppController.getmInstance().getDefaultTracker();

            // The event label is the destination nid of the conversation.
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("UserAction")
                            .setAction("Mensagem Utilizador->Espaco")
                            .setLabel(mensagemAux.getNidPara())
                            .setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo())
                            .build()
            );


            //enviar servidor
            DatabaseHandler.enviarMsgNova(txt,mensagemAux.getNidPara(), new JSONObjectListener() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        JSONObject status = response.getJSONObject("result");
                        if (status!=null) {
                            // A missing "result" or "cid" key throws JSONException, which is only
                            // printed; the message then keeps no cid in the adapter or the
                            // database.
                            String cid = status.getString("cid");


                            //if response ok, actualizar adapter
                            adapter.setCidMsg(msg.getId(),cid);
                            //actualizar msg na bd

                            AppController.getmInstance().getMessageDataSource().updateCidMsg(cid,msg.getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the message added locally stays in place; the
                    // user only sees a toast.
                    Toast.makeText(MensagemActivity.this, R.string.problema_enviar_mesnagem, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same flow as enviarMsgNova, but without the novo flag: the server call also takes
     * nidMensagem, and the cid goes to the space message data source instead of the user message
     * one.
     */
    private void enviarMsgNovaEspaco(String txt) {
        final MensagemTexto msg = new MensagemTexto(-1, new GregorianCalendar(), txt, true, "", AppController.getUser_2().getUid());
        //actualiza localmente
        boolean actualizou = AppController.getmInstance().adicionarMsgNovaEspaco(msg, mensagemAux);
        if (actualizou) {

            adapter.notifyDataSetChanged();

            //google anaytics
            GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
            Tracker mTracker = AppController.getmInstance().getDefaultTracker();

            // Unlike the user path, the label here is the nid from the intent, not
            // mensagemAux.getNidPara().
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("UserAction")
                            .setAction("MensagemEspaco->Utilizador")
                            .setLabel(nid)
                            .setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo())
                            .build()
            );

            //enviar servidor
            DatabaseHandler.enviarMsgNovaEspaco(txt,mensagemAux.getNidMensagem(),mensagemAux.getNidPara(), new JSONObjectListener() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Logs the raw server reply under the "response" tag before parsing it.
                        Log.d("response", response.toString());
                        JSONObject status = response.getJSONObject("result");
                        if (status!=null) {
                            String cid = status.getString("cid");

                            //if response ok, actualizar adapter
                            adapter.setCidMsg(msg.getId(),cid);
                            //actualizar msg na bd

                            AppController.getmInstance().getMessageSpaceDataSource().updateCidMsg(cid,msg.getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MensagemActivity.this, R.string.problema_enviar_mesnagem, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



    /**
     * Replaces the standard bar with the actionbar_custom layout stretched to fill it: its image
     * acts as a back button, its text shows the conversation's getParaNome(), and the bar
     * background is transparent.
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
                // Goes through onBackPressed so the right-slide exit animation runs.
                onBackPressed();
            }
        });

        //change title
        ((TextView) v.findViewById(R.id.custom_actionbar_textView)).setText(mensagemAux.getParaNome());

        //change background
        actionBar.setCustomView(v, lparam);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-right pair applies to the transition out
        // of this screen.
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true while this screen is in the foreground and is set back to false in
        // onPause.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering SyncMensagensEvent to a destroyed activity.
        AppController.getmInstance().removeFromBus(this);
    }

    /**
     * Reloads the conversation through loadMensagens. For example, once a send has set novo to
     * false, a sync in user mode rebuilds from AppController.getMensagem(nid) instead of the
     * intent copy.
     */
    @Subscribe
    public void syncMensagens(SyncMensagensEvent event) {
        //recarregar conversa
        loadMensagens();
    }
}
