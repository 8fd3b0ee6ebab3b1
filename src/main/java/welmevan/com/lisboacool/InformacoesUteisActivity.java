/*
 * Builds the useful-contacts list at creation, with no adapter. For each category from
 * AppController it inflates a title row, then one row per KeyValue pair, all added in order into a
 * single LinearLayout. A row shows the key as the name and the value as the number.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.CategoriaInfo;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.KeyValue;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Os contactos uteis, por categoria; tocar num numero marca-o.
 */
public class InformacoesUteisActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacoes_uteis);

        //Google Analitics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        // Screen view with the analytics user's custom dimension.
        Tracker mTraker = AppController.getmInstance().getDefaultTracker();
        mTraker.setScreenName("InformacoesUteisScreen");
        mTraker.send(new HitBuilders.ScreenViewBuilder().
                setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).
                build());

        Utils.setupActionBar(this, getString(R.string.menu_informacoes));

        // Rows are inflated with attachToRoot false and added by hand, so they take the list's
        // layout params and keep the category-then-entry order.
        LinearLayout lista = (LinearLayout) findViewById(R.id.informacoes_linearLayout);
        LayoutInflater inflater = getLayoutInflater();
        for (CategoriaInfo categoria : AppController.getmInstance().getInfoUtil()) {
            TextView titulo = (TextView) inflater.inflate(R.layout.item_categoria_info, lista, false);
            titulo.setText(categoria.getNome());
            lista.addView(titulo);

            for (final KeyValue info : categoria.getInfos()) {
                View linha = inflater.inflate(R.layout.item_info_util, lista, false);
                ((TextView) linha.findViewById(R.id.info_nome_textView)).setText(info.getKey());
                ((TextView) linha.findViewById(R.id.info_numero_textView)).setText(info.getValue());
                linha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The raw value goes into the tel: URI; ACTION_DIAL only fills the dialer.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.getValue())));
                    }
                });
                lista.addView(linha);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide transition after leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
