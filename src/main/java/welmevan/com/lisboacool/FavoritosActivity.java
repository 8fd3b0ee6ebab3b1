/*
 * Lists the user's favourite places from a database cursor and opens a place's detail screen when
 * a row is tapped. onCreate sends an analytics screen view, builds the custom action bar, binds
 * FavoritosCursorAdapter to the favourites cursor and prepares a broadcast receiver. onResume
 * swaps in a fresh cursor so changes made elsewhere show up, updates the empty-state view and
 * registers the receiver, which onPause unregisters. onDestroy gives the adapter a null cursor so
 * it drops its last one.
 */
package welmevan.com.lisboacool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.FavoritosCursorAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FavoritosActivity extends Activity {

    /**
     * Created once in onCreate, but registered only between onResume and onPause, so messages
     * arrive only while this screen is in the foreground.
     */
    private MensagensBroadcastReceiver mMessageReceiver;
    private FavoritosCursorAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);


        //Google Analitics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTraker = AppController.getmInstance().getDefaultTracker();
        mTraker.setScreenName("FavoritosScreen");
        mTraker.send(new HitBuilders.ScreenViewBuilder().
                setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).
                build());

        setupActionBar();

        //Listado de cursor
        Cursor cursor = AppController.getmInstance().getSpaceDataSource().getCursorFavoritos();


        adapter = new FavoritosCursorAdapter(this, cursor);
        ((ListView) findViewById(R.id.favoritos_listView)).setAdapter(adapter);
        //Click no item da lista
        ((ListView) findViewById(R.id.favoritos_listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at position i is cast to Cursor, so the adapter must return its cursor
                // placed on that row; cursorToLocal then reads the Local from it.
                Cursor cursor = (Cursor) ((ListView) findViewById(R.id.favoritos_listView)).getItemAtPosition(i);
                Local local = AppController.getmInstance().getSpaceDataSource().cursorToLocal(cursor);

                Intent intent = new Intent(FavoritosActivity.this, EspacoActivity.class);
                intent.putExtra(EspacoActivity.EXTRA_LOCAL, local);
                // Passes -1 as the itinerary id because the place is opened from favourites, not
                // from an itinerary.
                intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID, -1);
                Utils.openIntent(FavoritosActivity.this, intent, R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });


        verificaElementos();

        // New messages are forwarded to AppController's observers as a NovaMensagemEvent. Place
        // alarms show a notification and the arrival alarm shows a welcome toast, while feedback
        // and start-plan alarms do nothing on this screen.
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
            @Override
            public void mensagemRecebida(String s) {
                AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(s));
            }

            @Override
            public void alarmeFeedBack() {

            }

            @Override
            public void alarmeIniciarPlano() {

            }

            @Override
            public void alarmeLocal(LocalInfo local) {
                Utils.showNotificacaoLocal(local, FavoritosActivity.this);
            }

            @Override
            public void alarmeChegarLisboa() {
                Toast.makeText(FavoritosActivity.this,R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verificaElementos(){
        // Called after the first binding and on every resume, so the empty message follows the
        // current cursor's row count.
        if (adapter.isEmpty()){
            findViewById(R.id.sem_elementos_favoritos).setVisibility(View.VISIBLE);
        }else
            findViewById(R.id.sem_elementos_favoritos).setVisibility(View.GONE);
    }
    /**
     * Replaces the standard action bar with a custom layout made of a back image and a title, over
     * a transparent background.
     */
    private void setupActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.actionbar_custom, null);

        v.findViewById(R.id.custom_actionbar_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the back image plays the same slide-out animation
                // as the system back button.
                onBackPressed();
            }
        });

        ((TextView)v.findViewById(R.id.custom_actionbar_textView)).setText(R.string.menu_favoritos);

        actionBar.setCustomView(v, layoutParams);

        //Cor do fundo da actionBar
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The right-slide animation reverses the left slide used when a place is opened from this
        // list.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is shown but has no items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new cursor is queried on each resume so favourites added or removed on the detail
        // screen appear when the user returns.
        adapter.changeCursor(AppController.getmInstance().getSpaceDataSource().getCursorFavoritos());
        adapter.notifyDataSetChanged();
        verificaElementos();

        // The running flag is true only while this screen is resumed; onPause sets it back to
        // false.
        AppController.setAppIsRunning(true);
        // The filter action must match the action the senders broadcast with, or no messages reach
        // this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("coolFriendFilter")
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.setAppIsRunning(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null cursor leaves the adapter holding no cursor after the activity is destroyed.
        adapter.changeCursor(null);
    }
}
