/*
 * Shows a swipeable slideshow of images with two captions each, built from three parallel resource
 * arrays, plus a form that registers an email address for the beta. A tap on the send button hides
 * the keyboard, checks the address, shows a progress ring and passes the address to
 * DatabaseHandler.registarEmailBeta. The server's "ja_existia" flag then picks which message
 * screen opens, and that screen also gets the slide that was showing. Facebook app events are
 * switched on while the screen is resumed and off when it pauses.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.ImagePagerBetaAdapter;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.ImagemSlideBeta;
import welmevan.com.lisboacool.utils.CustomPageTransformerBeta;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideBetaActivity extends Activity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_beta);


		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setPageTransformer(true, new CustomPageTransformerBeta());
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.titles);

		final ArrayList<ImagemSlideBeta> imagens = getImagens();


		viewPager.setAdapter(new ImagePagerBetaAdapter(this,imagens));
		// The dot indicator is attached only when there are at least two slides, so a single slide
		// shows no dots.
		if(imagens.size() > 1)
			indicator.setViewPager(viewPager);


		findViewById(R.id.email_beta_enviar_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText mailEditText = (EditText)findViewById(R.id.email_beta_editText);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before any branch, so it closes whether the field is
				// empty, invalid or sent.
				imm.hideSoftInputFromWindow(mailEditText.getWindowToken(), 0);
				String email = mailEditText.getText().toString();


				if(email != null && !email.isEmpty()){
					if(!isValidEmail(email)){
						Toast.makeText(SlideBetaActivity.this, R.string.email_invalido, Toast.LENGTH_SHORT).show();;
					} else {
						// Both callbacks dismiss this dialog, so it closes on success and on
						// network failure alike.
						final ProgressDialog ringD = Utils.createRingProgressDialogNoText(SlideBetaActivity.this);
						ringD.show();
						DatabaseHandler.registarEmailBeta(email, new JSONObjectListener() {
							@Override
							public void onResponse(JSONObject response) {
								ringD.dismiss();
								try {

									// A value of 0 counts as a new registration, which clears the
									// field. Any other value opens the already-registered message
									// and keeps the text. A missing key throws JSONException,
									// which is only printed, so no screen opens.
									if( response.getInt("ja_existia") == 0){
										mostrarMensagem(false);
										((EditText)findViewById(R.id.email_beta_editText)).setText("");
									} else {
										mostrarMensagem(true);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								ringD.dismiss();
								Toast.makeText(SlideBetaActivity.this, R.string.problema_beta, Toast.LENGTH_SHORT).show();;
							}
						});

					}
				} else {
					Toast.makeText(SlideBetaActivity.this, R.string.sem_email_beta, Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Picks the registered or already-registered type and passes the current ViewPager page index,
	 * so the message screen learns which slide was in view.
	 */
	private void mostrarMensagem(boolean jaExistia){
		Intent intent = new Intent(this, MensagemBetaActivity.class);
		intent.putExtra(MensagemBetaActivity.EXTRA_MESSAGE_BETA_TIPO, jaExistia ? MensagemBetaActivity.TIPO_JA_REGISTADO : MensagemBetaActivity.TIPO_REGISTO);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		intent.putExtra(MensagemBetaActivity.EXTRA_MESSAGE_BETA_IMG,viewPager.getCurrentItem());
		startActivity(intent);
	}


	/**
	 * A null target returns false. Otherwise the whole string must match Android's built-in
	 * EMAIL_ADDRESS pattern; a partial match is not enough.
	 */
	public final static boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public ArrayList<ImagemSlideBeta> getImagens(){
		ArrayList<ImagemSlideBeta> lista = new ArrayList<>();
		Resources r = getResources();
		TypedArray imagens = r.obtainTypedArray(R.array.slide_beta_imagens);
		TypedArray text1 = r.obtainTypedArray(R.array.slide_beta_textos1);
		TypedArray text2 = r.obtainTypedArray(R.array.slide_beta_textos2);

		// The loop length comes from the image array, so each text array needs an entry at every
		// image index. All three arrays are recycled only after every drawable and string has been
		// read.
		for(int i = 0 ; i < imagens.length() ; i++){
			lista.add(new ImagemSlideBeta(imagens.getDrawable(i),text1.getString(i),text2.getString(i)));
		}
		imagens.recycle();
		text1.recycle();
		text2.recycle();
		return lista;
	}


	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
