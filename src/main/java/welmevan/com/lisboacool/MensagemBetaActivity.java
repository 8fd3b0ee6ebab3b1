/*
 * Shows a static confirmation screen with text and image chosen by two int intent extras, and a
 * done button that goes back.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MensagemBetaActivity extends Activity {

    /**
     * Keys for the int extras; both default to -1 when absent.
     */
    public final static String EXTRA_MESSAGE_BETA_TIPO="EXTRA_MESSAGE_BETA_TIPO";
    public final static String EXTRA_MESSAGE_BETA_IMG="EXTRA_MESSAGE_BETA_IMG";
    private int tipo;
    /**
     * Only TIPO_JA_REGISTADO is tested; TIPO_REGISTO, a missing extra (-1) or any other value gets
     * the registered text and a blank second line.
     */
    public final static int TIPO_REGISTO=1;
    public final static int TIPO_JA_REGISTADO=2;
    private int img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem_beta);
        // The action bar is hidden, so the done button is the on-screen way out.
        getActionBar().hide();

        tipo = getIntent().getIntExtra(EXTRA_MESSAGE_BETA_TIPO,-1);
        // Image choice: 0 shows slide_beta1, 1 shows slide_beta2, and anything else, including the
        // default -1, shows slide_beta3.
        img=getIntent().getIntExtra(EXTRA_MESSAGE_BETA_IMG,-1);

        findViewById(R.id.feito_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only goes back; nothing is returned to the caller.
                onBackPressed();
            }
        });

        //altera o text consoante o caso
        if (tipo==TIPO_JA_REGISTADO){


            ((TextView)findViewById(R.id.mensagem1_beta_textView)).setText(R.string.email_beta_ja_existe1);
            ((TextView)findViewById(R.id.mensagem2_beta_textView)).setText(R.string.email_beta_ja_existe2);

        }else{

            ((TextView)findViewById(R.id.mensagem1_beta_textView)).setText(R.string.email_beta_registado1);
            ((TextView)findViewById(R.id.mensagem2_beta_textView)).setText(" ");
        }

        //altera a imagem
        if (img ==0){

            ((ImageView)findViewById(R.id.beta_imageView)).setImageResource(R.drawable.slide_beta1);

        }else if(img==1){

            ((ImageView)findViewById(R.id.beta_imageView)).setImageResource(R.drawable.slide_beta2);

        }else{
            ((ImageView)findViewById(R.id.beta_imageView)).setImageResource(R.drawable.slide_beta3);
        }


    }
}
