/*
 * Shows a summary of the Roteiro passed in the launching Intent: a bold date range and a grid of
 * its summary entries, with a close button and a share action. Sharing takes a snapshot of the
 * summary layout from its drawing cache and writes it as a PNG to external storage. It then offers
 * the file through a send chooser. The cache is enabled in onCreate so the share handler can read
 * it later, and it is destroyed after each share attempt.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.ResumoGridAdapter;
import welmevan.com.lisboacool.customviews.ExpandableHeightGridView;
import welmevan.com.lisboacool.model.Roteiro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;

public class ResumoActivity extends Activity {

    /**
     * Key under which callers put the Serializable Roteiro in the Intent extras. onCreate reads it
     * with no default, so launching without it fails.
     */
    public static final String EXTRA_ROTEIRO = "EXTRA_ROTEIRO";

    private Roteiro roteiro;

    private DateFormat formatoData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumo);

        getActionBar().hide();

        // Enabling the cache here lets getDrawingCache in the share handler build a bitmap from
        // the layout as currently drawn.
        findViewById(R.id.resumo_roteiro_linearLayout).setDrawingCacheEnabled(true);

        Bundle extras = getIntent().getExtras();
        roteiro = (Roteiro) extras.getSerializable(EXTRA_ROTEIRO);

        findViewById(R.id.fechar_resumo_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The long date format follows the device locale and is used for both the start and end
        // dates.
        formatoData = android.text.format.DateFormat.getLongDateFormat(getApplicationContext());

        // The bold tags wrap the whole "from X to Y" text and are rendered by Html.fromHtml below.
        String data = "<b>";
        data +=  getResources().getString(R.string.De) + " "  + formatoData.format(roteiro.getDataInicio().getTime());
        data += " " + getResources().getString(R.string.a) + " " + formatoData.format(roteiro.getDataFim().getTime());
        data += "</b>";

        TextView dataText = (TextView) findViewById(R.id.resumo_data_textView);
        dataText.setText(Html.fromHtml(data));

        ExpandableHeightGridView gridLocais = (ExpandableHeightGridView) findViewById(R.id.locais_gridview);
        gridLocais.setExpanded(true);
        ResumoGridAdapter adapter = new ResumoGridAdapter(ResumoActivity.this, roteiro.getResumo());
        gridLocais.setAdapter(adapter);

        findViewById(R.id.partilha_resumo_roteiro_linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = findViewById(R.id.resumo_roteiro_linearLayout).getDrawingCache();
                File path = Environment.getExternalStorageDirectory();
                // The file name comes from a string resource, so each share overwrites the same
                // file.
                File file = new File(path, getResources().getString(R.string.nome_imagem_partilha)); // the File to save to
                FileOutputStream fOut = null;

                try {
                    fOut = new FileOutputStream(file);

                    // PNG is lossless, so the quality argument of 95 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, fOut);
                    fOut.close();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The subject is a plural resource chosen by the number of days; for example,
                    // a one-day itinerary picks the singular form.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getQuantityString(R.plurals.subject_partilha_resumo_roteiro, roteiro.getDias().size()));
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    sendIntent.setType("image/*");

                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.partilhar_por)));
                }
                catch (IOException ex){
                    Toast.makeText(ResumoActivity.this, R.string.problema_partilhar, Toast.LENGTH_SHORT).show();
                }

                // Runs after both success and failure, so the next share rebuilds the snapshot
                // from current content.
                findViewById(R.id.resumo_roteiro_linearLayout).destroyDrawingCache();
            }
        });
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
}
