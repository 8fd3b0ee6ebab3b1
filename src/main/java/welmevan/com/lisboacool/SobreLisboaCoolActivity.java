/*
 * Shows one of two static pages, chosen by a boolean extra: an "about" page with an HTML text, or
 * a criteria page of questions whose answers expand and collapse. onCreate records the page as a
 * Google Analytics screen view, sets up a transparent custom action bar, and sizes the header
 * image so its height keeps a fixed aspect ratio for the screen width. While the user scrolls, the
 * header moves at half the scroll speed, and the action bar hides once the image has almost
 * scrolled away. A broadcast receiver is created in setupActionBar, registered in onResume and
 * unregistered in onPause, so setupActionBar must run before the first onResume.
 */
package welmevan.com.lisboacool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.ObservableScrollView;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.utils.ExpandCollapseAnimation;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SobreLisboaCoolActivity extends Activity implements ObservableScrollView.OnScrollChangedListener {

	/**
	 * When this extra is absent it defaults to false, which shows the about page.
	 */
	public static final String EXTRA_IS_CRITEIROS = "EXTRA_IS_CRITEIROS";

	private MensagensBroadcastReceiver mMessageReceiver;

	/**
	 * Stays 0 if the theme does not resolve actionBarSize; the bar then hides only once the scroll
	 * reaches the full image height.
	 */
	private int actionBarHeight = 0;

	private View imgContainer;
	private ObservableScrollView mScrollView;

	private boolean criteiros;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre_lisboa_cool);


		criteiros = getIntent().getBooleanExtra(EXTRA_IS_CRITEIROS, false);

		// The user object supplies both the custom dimension index and its value for the screen
		// view.
		GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();

		// Get tracker.
		Tracker t = AppController.getmInstance().getDefaultTracker();
		// Set screen name.
		t.setScreenName(criteiros ? "CriteriosLisboaCoolScreen" : "SobreLisboaCoolScreen");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo())
				.build());

		setupActionBar();

		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}


		mScrollView = (ObservableScrollView) findViewById(R.id.scrollView_sobre);
		mScrollView.setOnScrollChangedListener(this);


		imgContainer = findViewById(R.id.imagem_sobre_layout);

		// Criteria mode swaps which layout is visible and uses a 1200x675 image ratio; the about
		// mode uses 1600x900.
		if(criteiros) {
			findViewById(R.id.layout_sobre_lisboa_cool).setVisibility(View.GONE);
			findViewById(R.id.layout_criterios).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.imagem_criterios);
			setImagem(1200,675);
			loadInfoCriteiros();
		} else {
			((TextView)findViewById(R.id.textView9)).setText(Html.fromHtml(getResources().getString(R.string.sobre_lisboa_cool_texto)));
			((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.imagem_historia);
			setImagem(1600,900);
		}
	}

	/**
	 * Inflates one question row and caps the question width at the screen width minus 55 dp. The
	 * answer is made visible so it can be measured. setTextViewLine then stores its height and
	 * hides it, so every row starts collapsed. The click handler later reads that stored height.
	 */
	private void addItemCriterio(int id, String pergunta, String resposta){

		int margin_bottom =  Math.round(getResources().getDimension(R.dimen.espaco_fim_texto_criterios));
		LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view2 = inflater2.inflate(R.layout.item_criterio, null);


		TextView rt = ((TextView)view2.findViewById(R.id.resposta_texto));

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		((TextView)view2.findViewById(R.id.pergunta_texto)).setMaxWidth(width - (int) Utils.dp2px(this, 55));

		((TextView)view2.findViewById(R.id.pergunta_texto)).setText(pergunta);
		rt.setText(Html.fromHtml(resposta));
		// The answer must be visible during the first layout, or its measured height would be 0.
		rt.setVisibility(View.VISIBLE);

		setTextViewLine(rt, margin_bottom);
		((LinearLayout)findViewById(id)).addView(view2);


		// The row's root view is stored in the tag so the click handler can reach the answer. The
		// cast to LinearLayout needs item_criterio's root to be a LinearLayout.
		view2.findViewById(R.id.pergunta_layout).setTag(view2);
		view2.findViewById(R.id.pergunta_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final LinearLayout l = (LinearLayout) v.getTag();

				boolean alreadyExpanded = (l.findViewById(R.id.resposta_texto).getVisibility() == View.VISIBLE);

				final TextView textView = (TextView) l.findViewById(R.id.resposta_texto);

				Animation animation;

				// collapse when visible, expand otherwise
				if (alreadyExpanded) {

					// ExpandCollapseAnimation gets 1 when the answer is showing and 0 when it is
					// hidden, with the same bottom margin and 500 ms in both directions.
					animation = new ExpandCollapseAnimation(textView, 1, margin_bottom);
					animation.setDuration(500);

				} else {

					animation = new ExpandCollapseAnimation(textView, 0, margin_bottom);
					animation.setDuration(500);
				}

				l.findViewById(R.id.resposta_texto).startAnimation(animation);
			}
		});


	}



	/**
	 * The call order is the display order: criteria 1 and 2 go into the first container, and 3 to
	 * 14 into the second.
	 */
	private void loadInfoCriteiros(){
		addItemCriterio(R.id.layout_criterios1,getResources().getString(R.string.criterio_1_p), getResources().getString(R.string.criterio_1_r));
		addItemCriterio(R.id.layout_criterios1,getResources().getString(R.string.criterio_2_p), getResources().getString(R.string.criterio_2_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_3_p), getResources().getString(R.string.criterio_3_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_4_p), getResources().getString(R.string.criterio_4_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_5_p), getResources().getString(R.string.criterio_5_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_6_p), getResources().getString(R.string.criterio_6_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_7_p), getResources().getString(R.string.criterio_7_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_8_p), getResources().getString(R.string.criterio_8_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_9_p), getResources().getString(R.string.criterio_9_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_10_p), getResources().getString(R.string.criterio_10_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_11_p), getResources().getString(R.string.criterio_11_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_12_p), getResources().getString(R.string.criterio_12_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_13_p), getResources().getString(R.string.criterio_13_r));
		addItemCriterio(R.id.layout_criterios2,getResources().getString(R.string.criterio_14_p), getResources().getString(R.string.criterio_14_r));
	}


	/**
	 * Registers a one-shot layout listener that removes itself on its first call, using the older
	 * method name below Jelly Bean. If the text is not empty, it stores the measured height plus
	 * the margin as an Integer tag and hides the view. For example, a height of 120 px and a
	 * margin of 24 px give a tag of 144. An empty text stays visible and gets no tag.
	 */
	public static void setTextViewLine(final TextView tv, final int margin) {
		ViewTreeObserver vto = tv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				ViewTreeObserver obs = tv.getViewTreeObserver();

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeGlobalOnLayoutListener(this);
				} else {
					obs.removeOnGlobalLayoutListener(this);
				}


				if(tv.getText()!= null && !tv.getText().toString().isEmpty()){
					Log.d("teste2",""+margin);
					tv.setTag(tv.getHeight()+margin);
					tv.setVisibility(View.GONE);
				}
			}
		});
	}


	/**
	 * The height is computed as realheight / realwidth * screen width. For example, 900 / 1600 *
	 * 1080 px is 607.5, truncated to 607. The border is 0 dp, so the full screen width is used.
	 */
	private void setImagem(double realwidth, double realheight){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float border = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0 , getResources().getDisplayMetrics());
		double width = size.x - border;

		int height = (int) (realheight / realwidth * width);
		findViewById(R.id.imageView3).setMinimumHeight(height);
		// Both the minimum height and the layout height are set before requestLayout, so the view
		// cannot come out shorter than the computed value.
		findViewById(R.id.imageView3).getLayoutParams().height = height;
		findViewById(R.id.imageView3).requestLayout();
	}


	/**
	 * Hides the standard title, logo and home items and shows a custom view whose image acts as
	 * back and whose text is left empty. The background is transparent over the header image.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);


		ActionBar.LayoutParams layoutParams =new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		ViewGroup  v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.actionbar_custom, null);
		v.findViewById(R.id.custom_actionbar_imageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((TextView)v.findViewById(R.id.custom_actionbar_textView)).setText("");

		actionBar.setCustomView(v, layoutParams);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


		// Only three alarms act here: a new message is forwarded to AppController listeners, a
		// local alarm posts a notification, and an arrival alarm shows a welcome toast. The
		// feedback and start-plan alarms do nothing on this screen.
		mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
			@Override
			public void mensagemRecebida(String mensagem) {
				AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(mensagem));
			}

			@Override
			public void alarmeLocal(LocalInfo local) {
				Utils.showNotificacaoLocal(local, SobreLisboaCoolActivity.this);
			}

			@Override
			public void alarmeFeedBack() {

			}

			@Override
			public void alarmeIniciarPlano() {

			}

			@Override
			public void alarmeChegarLisboa() {
				Toast.makeText(SobreLisboaCoolActivity.this, R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
			}
		});
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is overridden after super.onBackPressed so the closing screen slides out
		// to the right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The running flag is true only between onResume and onPause of this screen.
		AppController.setAppIsRunning(true);
		// The receiver only gets broadcasts sent through LocalBroadcastManager with the
		// "coolFriendFilter" action.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("coolFriendFilter"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppController.setAppIsRunning(false);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onScrollChanged(int l, int t) {
		// Reads the scroll position from the view itself rather than from the parameters. Moving
		// the image down by half the scroll gives a parallax effect: 200 px of scroll shifts it
		// 100 px.
		int scrollY = mScrollView.getScrollY();
		imgContainer.setTranslationY(scrollY * 0.5f);

		// For example, a 600 px image and a 168 px action bar make the bar hide from a scroll of
		// 432 and reappear below it.
		if(scrollY >= (imgContainer.getHeight() - actionBarHeight)){
			if(getActionBar().isShowing()) {
				getActionBar().hide();
			}
		}
		else {
			if(!getActionBar().isShowing())
				getActionBar().show();
		}
	}
}
