/*
 * Lists the user's finished itineraries, read once from the plan data source, and opens a tapped
 * one in RoteiroActivity unless its swipe row is open. When the list is empty, a shared
 * empty-state view is filled with this screen's text and picture. A MensagensBroadcastReceiver
 * built in onCreate turns local broadcasts into a new-message bus event, a place notification or a
 * welcome toast. It is registered only between onResume and onPause, the same span during which
 * AppController is flagged as running. A custom action bar view supplies the title and a back
 * button that reuses onBackPressed's slide animation.
 */
package welmevan.com.lisboacool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.RoteiroListaAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class MeusRoteirosActivity extends Activity {

    /**
     * Created once in onCreate and registered in onResume, so it exists before the first
     * registration.
     */
    private MensagensBroadcastReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meus_roteiros);

        //analytics
        GoogleAnalyticsUser user = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker t = AppController.getmInstance().getDefaultTracker();
        // The screen view hit carries the user's custom dimension, with getId() as its index and
        // getCodigo() as its value.
        t.setScreenName("MeusRoteirosScreen");
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(user.getId(), user.getCodigo())
                .build());

        setupActionBar();

        // The list is read only here; itineraries finished later appear only once the activity is
        // created again.
        ArrayList<Roteiro> roteiros = AppController.getmInstance().getPlanDataSource().getAllRoteirosTerminados();
        RoteiroListaAdapter adapter = new RoteiroListaAdapter(this, roteiros);
        ((ListView) findViewById(R.id.meus_roteiros_listView)).setAdapter(adapter);


        ((ListView) findViewById(R.id.meus_roteiros_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row's root view must be a SwipeLayout, or this cast throws.
                SwipeLayout swipeLayout = (SwipeLayout) view;

                // Only a fully closed row opens the itinerary. A tap on a row whose swipe actions
                // are open or partly revealed does nothing, so swiping never also navigates.
                if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {

                    // Each row's tag holds its Roteiro.
                    Roteiro roteiro = (Roteiro) view.getTag();
                    Intent intent = new Intent(MeusRoteirosActivity.this, RoteiroActivity.class);
                    intent.putExtra(RoteiroActivity.EXTRA_ROTEIRO, roteiro);
                    // EXTRA_MODO set to modoVer tells RoteiroActivity how to present the
                    // itinerary.
                    intent.putExtra(RoteiroActivity.EXTRA_MODO, RoteiroActivity.modoVer);
                    Utils.openIntent(MeusRoteirosActivity.this, intent, R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });
        //set ui
        verificaSemElementos(roteiros);

        //mensagens
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
            @Override
            public void mensagemRecebida(String mensagem) {
                // Wraps the received text in an event and hands it to AppController to notify
                // subscribers.
                NovaMensagemEvent novaMensagemEvent = new NovaMensagemEvent(mensagem);
                AppController.getmInstance().notifyAllMensagemNova(novaMensagemEvent);
            }

            @Override
            public void alarmeLocal(LocalInfo localInfo) {
                // Builds the place notification with this activity as the context.
                Utils.showNotificacaoLocal(localInfo, MeusRoteirosActivity.this);
            }

            @Override
            public void alarmeChegarLisboa() {
                // mostar uma toast
                Toast.makeText(MeusRoteirosActivity.this, R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
            }

            // This alarm and alarmeFeedBack are received but ignored on this screen.
            @Override
            public void alarmeIniciarPlano() {

            }

            @Override
            public void alarmeFeedBack() {

            }
        });

    }

    /**
     * For an empty list, puts this screen's message and image into the shared empty-state view and
     * shows it; otherwise it hides it.
     */
    private void verificaSemElementos(ArrayList<Roteiro> roteiros){
        if(roteiros.isEmpty()){
            ((TextView)findViewById(R.id.sem_elementos_meus_roteiros).findViewById(R.id.sem_elementos_textView)).setText(R.string.sem_meus_roteiros);
            ((ImageView)findViewById(R.id.sem_elementos_meus_roteiros).findViewById(R.id.sem_elementos_imageView)).setImageResource(R.drawable.sem_roteiros_terminados);
            findViewById(R.id.sem_elementos_meus_roteiros).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.sem_elementos_meus_roteiros).setVisibility(View.GONE);
        }
    }


    private void setupActionBar() {


        // getActionBar() returns null when the theme has no action bar, and the calls below would
        // then throw.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // With title, logo, up arrow and home all off, only the inflated custom layout is shown.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);


        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the params passed to setCustomView give its size: the full
        // width and height of the bar.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.actionbar_custom, null);
        v.findViewById(R.id.custom_actionbar_imageView).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image goes through onBackPressed so it gets the same exit animation as
                // the system back key.
                onBackPressed();
            }
        });
        TextView tvTitulo = ((TextView)v.findViewById(R.id.custom_actionbar_textView));
        tvTitulo.setText(R.string.menu_historico_roteiros);
        actionBar.setCustomView(v, params);
        // A transparent background lets the activity's layout show behind the bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-right pair replaces the default transition of the
        // finish. It mirrors the slide_in_left/slide_out_left pair used when this screen opens
        // RoteiroActivity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // No item is handled here; every selection falls through to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as running while this screen is in the foreground; onPause clears the
        // flag.
        AppController.setAppIsRunning(true);
        // Receives only LocalBroadcastManager broadcasts in this process whose action is
        // "coolFriendFilter", and only while resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("coolFriendFilter"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.setAppIsRunning(false);
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

}
