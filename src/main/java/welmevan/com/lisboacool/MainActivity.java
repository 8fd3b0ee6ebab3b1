package welmevan.com.lisboacool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.FragmentActivityLocation;
import welmevan.com.lisboacool.customviews.SemLocalizacaoDialog;
import welmevan.com.lisboacool.events.ContadorMensagens;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.events.RemoveRoteiroEvent;
import welmevan.com.lisboacool.listeners.EspacoDonosListener;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.listeners.MensagensListener;
import welmevan.com.lisboacool.listeners.SemLocalizacaoListener;
import welmevan.com.lisboacool.model.EspacoDono;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.model.SyncMensagensEvent;
import welmevan.com.lisboacool.utils.DownloadImagesAccaoTask;
import welmevan.com.lisboacool.utils.DownloadImagesTask;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends FragmentActivityLocation implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	public static final String EXTRA_LOCAL_INFO = "EXTRA_LOCAL_INFO";

	private NavigationDrawerFragment mNavigationDrawerFragment;

	private Fragment fragmentActualAP;
	private Fragment fragmentActualR;

	private boolean caixaPesquisaAberta = false;
	private View mainMenu;
	private int totalMsgNaoLidas;
	private MensagensBroadcastReceiver mMessageReceiver;
	private boolean auto = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// durante o beta, a app sao so os slides do beta e a inscricao
		if (AppController.beta) {
			startActivity(new Intent(this, SlideBetaActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		// The dialog is restored by the FragmentManager after a rotation without its listener, so
		// it is found by the same tag used in show and given the listener again.
		SemLocalizacaoDialog semLocalizacao = (SemLocalizacaoDialog) getFragmentManager().findFragmentByTag("SEM LOCALIZACAO");
		if (semLocalizacao != null) {
			semLocalizacao.setListener(semLocalizacaoListener);
		}

		AppController.getmInstance().syncInfoRoteiros();
		AppController.getmInstance().getRateModule(this).init();
		mMessageReceiver = new MensagensBroadcastReceiver(
				new MensagemRecebidaListener() {
					@Override
					public void mensagemRecebida(String mensagem) {
						final NovaMensagemEvent evento = new NovaMensagemEvent(
								mensagem);
						AppController.getmInstance()
								.notifyAllMensagemNova(evento);
					}

					@Override
					public void alarmeLocal(LocalInfo info) {
						Utils.showNotificacaoLocal(info, MainActivity.this);
					}

					@Override
					public void alarmeIniciarPlano() {

					}

					@Override
					public void alarmeFeedBack() {

					}

					@Override
					public void alarmeChegarLisboa() {
						Toast.makeText(MainActivity.this,
								R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT)
								.show();
					}
				});

		String language = Locale.getDefault().getDisplayLanguage();

		if (AppController.getmInstance().isIsLogged()) {
			Utils.getRegId(this);
		}

		Log.d("LINGUA", language);
		// Set up the drawer.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		findViewById(R.id.menu_imageView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openDrawer();
					}
				});

		findViewById(R.id.mapa_imageView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup_main);
						final int checkedId = radioGroup.getCheckedRadioButtonId();
						// The map button follows the selected option, not the visible fragment: on
						// the route option it uses the route of the current route-slot fragment,
						// and nothing opens when that fragment holds none.
						if (checkedId == R.id.option_roteiro) {
							// Verifica para qual roteiro queremos ir para ver
							// no mapa
							Roteiro roteiro = null;
							if (fragmentActualR instanceof ResumoRoteiroFragment) {
								ResumoRoteiroFragment fra = (ResumoRoteiroFragment) fragmentActualR;
								roteiro = fra.getRoteiro();
							}
							if (fragmentActualR instanceof RoteiroFinalFragment) {
								RoteiroFinalFragment fra = (RoteiroFinalFragment) fragmentActualR;
								roteiro = fra.getRoteiro();
							}
							// In the route editor the map shows the edited, possibly unsaved route
							// rather than a stored one.
							if (fragmentActualR instanceof RoteiroFragment) {
								RoteiroFragment fra = (RoteiroFragment) fragmentActualR;
								roteiro = fra.getEditedPossivelRoteiro();
							}

							if (roteiro != null) {

								Intent intent;
								// Offline the same extras go to the offline map, so both map
								// screens must read the same keys.
								if (Utils.isOnline(MainActivity.this, false)) {
									intent = new Intent(MainActivity.this,
											MapaActivity.class);
									intent.putExtra(
											"EXTRA_MODO_ROTEIRO",
											true);
									intent.putExtra("EXTRA_ROTEIRO",
											roteiro);
								} else {
									intent = new Intent(MainActivity.this,
											MapaOfflineActivity.class);
									intent.putExtra(
											"EXTRA_MODO_ROTEIRO",
											true);
									intent.putExtra(
											"EXTRA_ROTEIRO",
											roteiro);
								}

								Utils.openIntent(MainActivity.this, intent,
										R.animator.bottom_up,
										R.animator.stay);
								Log.d("MAPA", "ROTEIRO");
							}

						} else if (fragmentActualAP instanceof AquiPertoFragment) {
							Log.d("MAPA", "AQUI PERTO");

							// Aqui Perto has no offline map; with no connection the button does
							// nothing.
							if (Utils.isOnline(MainActivity.this, false)) {
								Intent intent = new Intent(MainActivity.this,
										MapaActivity.class);
								intent.putExtra(
										"EXTRA_MODO_AQUI_PERTO",
										true);

								intent.putExtra(
										"EXTRA_AQUI_PERTO_FILTROS",
										((AquiPertoFragment) fragmentActualAP)
												.getFiltros());

								intent.putExtra(
										"EXTRA_AQUI_PERTO_VALORES",
										((AquiPertoFragment) fragmentActualAP)
												.getValues());
								intent.putExtra(
										"EXTRA_AQUI_PERTO_PAGINA",
										((AquiPertoFragment) fragmentActualAP)
												.getPagina());
								intent.putExtra(
										"EXTRA_AQUI_PERTO_FILTER_TEXT_POS",
										((AquiPertoFragment) fragmentActualAP)
												.getFilterTextPos());
								intent.putExtra(
										"EXTRA_AQUI_PERTO_LOCATION",
										((AquiPertoFragment) fragmentActualAP)
												.getLocationUsed());

								Utils.openIntent(MainActivity.this, intent,
										R.animator.bottom_up,
										R.animator.stay);

							}

						}
					}
				});

		findViewById(R.id.pesquisar_mensagens_espaco_imageView). setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				trataPesquisaVisibilidade();

			}
		});

		findViewById(R.id.pesquisar_mensagens_espaco__fechar_imageView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trataPesquisaVisibilidade();
				// Closing the search clears the filter before emptying the text, so the message
				// list shows everything again.
				mandaFiltrarMsgEspaco("");
				EditText edit = (EditText) findViewById(R.id.caixa_pesquisa_editText);
				edit.setText("");

			}
		});



		EditText edit = (EditText) findViewById(R.id.caixa_pesquisa_editText);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action filters and hides the keyboard; other editor actions are
				// passed on as unhandled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mandaFiltrarMsgEspaco(v.getText().toString());
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});



		// On recreation the FragmentManager restores the fragments itself, so the first screen is
		// only loaded on a fresh start.
		if (savedInstanceState == null) {
			loadFragmentRoteiro();
		}

		// Registration here is undone in onDestroy; subscriber methods stay live for the whole
		// lifetime of the activity.
		AppController.getmInstance().addToBus(this);
		mostrarAlertaLocal(getIntent());
		verificaAviso();
		actualizarContadorMsg();

		// Carrega os favoritos quando o menu lateral abre.
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				mNavigationDrawerFragment.loadInfoFavoritos();

			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});

		Log.d("ON CREATE", "on create");

		final RadioGroup options = (RadioGroup) findViewById(R.id.radiogroup_main);
		options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (!auto) {
					if (R.id.option_roteiro == checkedId) {
						// Roteiro

						if (fragmentActualR != null) {
							setContainer(fragmentActualR, false);
						} else {
							loadFragmentRoteiro();
						}

						Log.d("aqui", "option roteiro");
						GoogleAnalyticsUser user = AppController
								.getmInstance().getUserGoogleAnalitics();
						Tracker t = AppController.getmInstance()
								.getDefaultTracker();
						t.setScreenName("RoteiroScreen");
						t.send(new HitBuilders.ScreenViewBuilder()
								.setCustomDimension(user.getId(),
										user.getCodigo()).build());

					} else {


						boolean hasPermission = false;


						// Permissions are only checked while online, so offline the option always
						// falls back to the route.
						if (Utils.isOnline(MainActivity.this, true)) {
							hasPermission = checkPermissionsLocation(true);
						}

						if (hasPermission) {
							// Aqui Perto
							if (fragmentActualAP != null) {
								setContainer(fragmentActualAP, false);
							} else {
								setContainer(AquiPertoFragment.newInstance(),
										false);
							}
						} else {
							// Puts the selection back on the route option without reloading a
							// fragment, because the listener skips all work while auto is true.
							auto = true;
							group.check(R.id.option_roteiro);
							auto = false;
						}

						Log.d("aqui", "option aqui perto");
						if (hasPermission) {
							GoogleAnalyticsUser user = AppController
									.getmInstance().getUserGoogleAnalitics();
							Tracker t = AppController.getmInstance()
									.getDefaultTracker();
							t.setScreenName("AquiPertoScreen");
							t.send(new HitBuilders.ScreenViewBuilder()
									.setCustomDimension(user.getId(),
											user.getCodigo()).build());
						}
					}
				} else {
					Log.d("aqui", "auto");
				}
			}
		});

	}

	/**
	 * Returns true only when a location permission is granted, GPS is on and a last known position
	 * exists. With showDialog set, any missing one opens the dialog with a flag for each.
	 */
	private boolean checkPermissionsLocation(final boolean showDialog) {

		boolean hasPermission = true;

		boolean serviceCoarse = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean serviceFine = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		if (!serviceCoarse && !serviceFine) {
			hasPermission = false;
		}

		boolean serviceGPS = Utils.isGPSEnable(this);

		// Ultima localizacao
		final Location lastLoc = getLastKnownLocation();
		boolean serviceWithoutLocation = lastLoc == null;


		if ((!hasPermission || !serviceGPS || serviceWithoutLocation) && showDialog) {
			SemLocalizacaoDialog dialog = new SemLocalizacaoDialog();
			// Permission is missing only when neither coarse nor fine is granted; either one alone
			// is enough.
			dialog.setActivateServices(!serviceCoarse && !serviceFine, !serviceGPS, serviceWithoutLocation);
			dialog.setListener(semLocalizacaoListener);
			dialog.show(MainActivity.this.getFragmentManager(), "SEM LOCALIZACAO" );
		}

		return hasPermission && serviceGPS && !serviceWithoutLocation;
	}

	// o OK do aviso sem localizacao; dado outra vez ao aviso recriado ao rodar o ecra
	private final SemLocalizacaoListener semLocalizacaoListener = new SemLocalizacaoListener() {
		@Override
		public void okClick(boolean askPermissions, boolean activateGPS, boolean noLastPosition) {
			if (askPermissions) {

				askLocationPermissions();
			} else if (activateGPS) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}
	};


	/**
	 * Shows the active route, or the create screen when none is active.
	 */
	private void loadFragmentRoteiro() {

		final Roteiro roteiro = AppController.getmInstance()
				.getRoteiroActivo();
		if (roteiro == null) {
			setContainer(CriarRoteiroFragment.newInstance("", ""), false);

		} else {
			mostrarRoteiro(roteiro);

		}
	}

	/**
	 * MEtodo invocado quando clicando na lupa
	 */
	public void trataPesquisaVisibilidade() {

		if (caixaPesquisaAberta == false) {
			findViewById(R.id.menu_espaco_pesquisa).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_espaco).setVisibility(View.GONE);
			caixaPesquisaAberta = true;
		} else {
			findViewById(R.id.menu_espaco_pesquisa).setVisibility(View.GONE);
			findViewById(R.id.menu_espaco).setVisibility(View.VISIBLE);
			caixaPesquisaAberta = false;
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(final int position) {

	}

	public void openDrawer() {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	public void closeDrawer() {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.closeDrawers();
	}

	/**
	 * Serve para colocar a cena activa no container 
	 *
	 * @param newFragment
	 * @param animated
	 */
	public void setContainer(final Fragment newFragment, final boolean animated) {

		mostraMenuEspaco(false, "");
		showMainMenu();

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		if (animated) {
			trans.setCustomAnimations(R.animator.slide_in_left,
					R.animator.slide_out_right);
		}
		// A slot counts as new unless the incoming fragment equals the one already there, so
		// showing the same instance again never hides it first.
		boolean novoAP = true;
		boolean novoRotRes = true;

		if (fragmentActualAP != null && newFragment.equals(fragmentActualAP)) {
			novoAP = false;
		}
		if (fragmentActualR != null && newFragment.equals(fragmentActualR)) {
			novoRotRes = false;
		}

		/**
		 * Verifica as duas cenas possiveis. Se é do AP ou do R (Roteiro, resumo
		 * roteiro, etc..)
		 */
		if (newFragment instanceof AquiPertoFragment) {
			if (novoAP && fragmentActualAP != null
					&& fragmentActualAP.isAdded()) {
				trans.hide(fragmentActualAP);
			}

			fragmentActualAP = newFragment;
			if (fragmentActualAP.isAdded()) {
				trans.show(fragmentActualAP);
			} else {
				trans.add(R.id.container, fragmentActualAP, "fragmentActualAP");
			}

			// Visibilidade do outro
			if (fragmentActualR != null && fragmentActualR.isAdded()) {
				trans.hide(fragmentActualR);
			}

		} else {
			if (novoRotRes && fragmentActualR != null
					&& fragmentActualR.isAdded()) {
				trans.hide(fragmentActualR);
			}

			fragmentActualR = newFragment;
			if (fragmentActualR.isAdded()) {
				trans.show(fragmentActualR);
			} else {
				trans.add(R.id.container, fragmentActualR, "fragmentActualR");
			}

			// Visibilidade do outro
			if (fragmentActualAP != null && fragmentActualAP.isAdded()) {
				trans.hide(fragmentActualAP);
			}
		}

		trans.commit();

		/**
		 * O botão do mapa só é visível nos roteiros e no aqui perto
		 */
		if (newFragment instanceof ResumoRoteiroFragment
				|| newFragment instanceof RoteiroFinalFragment
				|| newFragment instanceof RoteiroFragment
				|| newFragment instanceof AquiPertoFragment) {

			findViewById(R.id.mapa_imageView).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.mapa_imageView).setVisibility(View.GONE);

		}
		// The option bar is hidden only while waiting for a route to be created.
		if (newFragment instanceof CriarRoteiroEsperaFragment) {
			findViewById(R.id.radiogroup_main).setVisibility(View.GONE);
		} else {
			findViewById(R.id.radiogroup_main).setVisibility(View.VISIBLE);
		}

		// While auto is true the radio group listener only logs, so checking the button here
		// cannot call setContainer again and loop; it must be reset to false at the end of this
		// method.
		auto = true;

		if (newFragment instanceof AquiPertoFragment) {
			((RadioGroup) findViewById(R.id.radiogroup_main))
					.check(R.id.option_aqui_perto);
		} else {
			((RadioGroup) findViewById(R.id.radiogroup_main))
					.check(R.id.option_roteiro);

			/**
			 * Icon para o caso de ter roteiro activo ou em espera
			 */
			int drawable = android.R.color.transparent;
			if (newFragment instanceof RoteiroFinalFragment) {

				final RoteiroFinalFragment roteiroFinal = (RoteiroFinalFragment) newFragment;
				final Roteiro roteiro = roteiroFinal.getRoteiro();

				if (roteiro != null && roteiro.isActivo()) {
					drawable = R.drawable.roteiro_activo_radiobutton;
				}
			} else if (newFragment instanceof ResumoRoteiroFragment) {
				drawable = R.drawable.roteiro_espera_radiobutton;
			}
			((RadioButton) findViewById(R.id.option_roteiro))
					.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			findViewById(R.id.radiogroup_main).invalidate();

		}


		// Aumentar a largura dos menus para serem do mesmo tamanho.
		final int roteiroWidth = findViewById(R.id.option_roteiro).getWidth();
		final int aquiPertoWidth = findViewById(R.id.option_aqui_perto).getWidth();

		if (roteiroWidth > aquiPertoWidth) {
			final RadioButton options = (RadioButton) findViewById(R.id.option_aqui_perto);
			options.setMinimumWidth(roteiroWidth);
			findViewById(R.id.option_aqui_perto).invalidate();
		} else {
			final RadioButton options = (RadioButton) findViewById(R.id.option_roteiro);
			options.setMinimumWidth(aquiPertoWidth);
			findViewById(R.id.option_roteiro).invalidate();
		}



		auto = false;
	}

	public void refreshListaRoteiros() {
		mNavigationDrawerFragment.refreshListaRoteiros();
	}

	public void activarRoteiro(int idToActive) {

		mNavigationDrawerFragment.activarRoteiro(idToActive);
	}

	@Subscribe
	public void removeRoteiroEvent(final RemoveRoteiroEvent event) {
		// So procura por um roteiro se estiver a ver um roteiro mesmo
		if (fragmentActualR instanceof RoteiroFinalFragment
				|| fragmentActualR instanceof ResumoRoteiroFragment) {
			Roteiro roteiro = null;
			if (fragmentActualR instanceof RoteiroFinalFragment) {
				RoteiroFinalFragment fra = (RoteiroFinalFragment) fragmentActualR;
				roteiro = fra.getRoteiro();
			} else if (fragmentActualR instanceof ResumoRoteiroFragment) {
				ResumoRoteiroFragment f = (ResumoRoteiroFragment) fragmentActualR;
				roteiro = f.getRoteiro();
			}

			Roteiro novoRoteiro = AppController.getmInstance()
					.getRoteiroActivo();
			// Caso nao exista outro activo, usa o primeiro agendado
			if (novoRoteiro == null || novoRoteiro.getId() == roteiro.getId()) {
				ArrayList<Roteiro> lista = AppController.getmInstance()
						.getRoteirosAgendados();
				if (lista.isEmpty()) {
					novoRoteiro = null;
				} else {
					novoRoteiro = lista.get(0);
				}
			}

			// With no replacement the create screen is shown; if the replacement has the same id
			// as the one shown, the screen is left as it is.
			if (novoRoteiro == null) {
				setContainer(CriarRoteiroFragment.newInstance("", ""), false);
			} else if (novoRoteiro.getId() != roteiro.getId()) {
				mostrarRoteiro(novoRoteiro);
			}
		}
	}

	/**
	 * Fetches route messages and the messages of every space the user owns; the listeners do
	 * nothing, so the counts are updated elsewhere.
	 */
	private void actualizarContadorMsg() {
		Log.d("ActulizarContadorMsg", "actualizar contador msg");
		totalMsgNaoLidas = 0;

		/**
		 * Actualiza e observa mensagens de roteiros.
		 */
		AppController.getmInstance().actualizarObterListaMensagens(
				new MensagensListener() {
					@Override
					public void mensagensActualizadasSuccess(
							ArrayList<Mensagem> lista) {

					}

					@Override
					public void mensagensActualizadasError(String erro) {

					}
				});

		/*
		 * MSG ESPACOS
		 */
		AppController.getmInstance().getListaEspacosDono(
				new EspacoDonosListener() {

					@Override
					public void listaEspacosDonosOk(ArrayList<EspacoDono> lista) {
						for (EspacoDono espaco : lista) {
							AppController.getmInstance()
									.actualizarObterListaMensagensEspaco(espaco.getLocal().getNid(),
											new MensagensListener() {

												@Override
												public void mensagensActualizadasSuccess(
														ArrayList<Mensagem> lista) {

												}

												@Override
												public void mensagensActualizadasError(
														String erro) {

												}
											});
						}
					}

					@Override
					public void listaEspacosDonosErro(String erro) {

					}
				});
	}

	// a notificacao de um local do roteiro abre o ecra principal com o aviso desse local
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mostrarAlertaLocal(intent);
	}

	private void mostrarAlertaLocal(Intent intent) {
		// Intents without this extra, such as a normal launch, show no alert.
		LocalInfo info = (LocalInfo) intent.getSerializableExtra(EXTRA_LOCAL_INFO);
		if (info != null) {
			showNotificacaoLocal(info);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppController.setAppIsRunning(true);
		verificaAviso();

		// sem sessao, o painel do dono de um espaco deixa o ecra principal
		if (!AppController.getmInstance().isIsLogged() && fragmentActualR instanceof MainEspacoFragment) {
			loadFragmentRoteiro();
		}

		Log.d("ON RESUME", "on resume");

		// Registered in onResume and removed in onPause, so messages and alarms from the receiver
		// arrive only while this screen is in the foreground. The filter action must match the one
		// the broadcasts are sent with.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("coolFriendFilter"));
	}

	public void verificaAviso() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppController.setAppIsRunning(false);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!AppController.beta) {
			AppController.getmInstance().removeFromBus(this);
		}
	}

	/**
	 * Mostra um roteiro.
	 * 
	 * @param roteiro
	 */
	public void mostrarRoteiro(final Roteiro roteiro) {

		// Images are downloaded only online and only when some are still missing.
		if (roteiro != null) {

			final int total = Utils.getTotalImagensDescarregar(roteiro);
			/**
			 * Descarregar imagens dos locais e accao.
			 */
			if (Utils.isOnline(this, false)) {

				if (total > 0) {

					Log.d("IMAGENS", "Descarregar");
					DownloadImagesAccaoTask downTask = new DownloadImagesAccaoTask();
					downTask.setContext(this);
					downTask.execute(roteiro);

					DownloadImagesTask task = new DownloadImagesTask();
					task.setContext(this);
					task.setTotal(total);
					task.execute(roteiro);
				}

			}

			/*
			 * MOSTRAR caixa para cima criar roteiro, resumo roteiro, roteiro em
			 * det
			 */
			Calendar c = new GregorianCalendar();
			long agora = c.getTimeInMillis();
			// Zerar segundos e milisegundos
			GregorianCalendar c1 = new GregorianCalendar();
			c1.setTimeInMillis(roteiro.getDataInicio().getTimeInMillis());
			c1.set(Calendar.SECOND, 0);
			c1.set(Calendar.MILLISECOND, 0);
			GregorianCalendar c2 = new GregorianCalendar();
			c2.setTimeInMillis(roteiro.getDataFim().getTimeInMillis());
			c2.set(Calendar.SECOND, 0);
			c2.set(Calendar.MILLISECOND, 0);

			// Before the start an active route shows its summary and an inactive one the final
			// screen; after the end and while it runs, the final screen is shown with the two
			// flags in different orders.
			if (agora < c1.getTimeInMillis()) {
				if (roteiro.isActivo()) {
					setContainer(ResumoRoteiroFragment.newInstance(roteiro),
							false);
				} else {
					setContainer(
							RoteiroFinalFragment.newInstance(roteiro, false,
									true), false);
				}
			} else if (agora > c2.getTimeInMillis()) {
				setContainer(
						RoteiroFinalFragment.newInstance(roteiro, true, false),
						false);
			} else {
				setContainer(
						RoteiroFinalFragment.newInstance(roteiro, false, true),
						false);
			}

		} else {
			setContainer(CriarRoteiroFragment.newInstance("", ""), false);
		}
	}

	@Override
	public void onBackPressed() {

		// Screens are switched without the back stack, so back always asks to confirm leaving the
		// app.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					finish();

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.cancel();
					// No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tem_a_certeza_sair)
				.setPositiveButton(R.string.sim, dialogClickListener)
				.setNegativeButton(R.string.nao, dialogClickListener).show();
	}

	private void showNotificacaoLocal(final LocalInfo info) {
		Log.d("info", "mostrtar aviso");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogLayout = inflater.inflate(
				R.layout.alerta_proximo_espaco, null);
		builder.setView(dialogLayout);
		final AlertDialog alertDialog = builder.create();

		TextView tempo = (TextView) dialogLayout
				.findViewById(R.id.alerta_prox_espaco_tempo_textView);
		// Shows the time of the stop as hours and minutes in 24-hour form.
		tempo.setText(new SimpleDateFormat("HH:mm").format(info.getHora()
				.getTime()));
		TextView nome = (TextView) dialogLayout
				.findViewById(R.id.alerta_prox_espaco_nome_textView);
		nome.setText(info.getLocal().getNome());
		TextView morda = (TextView) dialogLayout
				.findViewById(R.id.alerta_prox_espaco_morada_textView);
		morda.setText(info.getLocal().getMorada());

		dialogLayout.findViewById(R.id.alerta_proximo_espaco_fechar_imageView)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
		// A tap anywhere on the layout closes the alert as well as the close icon.
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();

	}

	/**
	 * Menu principal
	 */
	public View getMenu() {
		// Looked up once and cached.
		if (mainMenu == null) {
			mainMenu = findViewById(R.id.menu_linearLayout);
		}

		return mainMenu;
	}

	public void hideMainMenu() {
		final View menu = getMenu();
		// Slides the menu up by its own height; before layout the height is 0 and the menu does
		// not move.
		menu.animate().translationY(-menu.getHeight())
				.setInterpolator(new AccelerateInterpolator(2));
	}

	public void showMainMenu() {
		final View menu = getMenu();
		menu.animate().translationY(0)
				.setInterpolator(new DecelerateInterpolator(2));
	}

	public void setNomeMainEspaco(final String nome) {
		final TextView text = (TextView) findViewById(R.id.nome_espaco_textView);
		text.setText(nome);
	}

	/**
	 * Mostra ou esconde o menu usado nos espacos
	 * 
	 * @param mostrar
	 * @param nome
	 */
	public void mostraMenuEspaco(final boolean mostrar, final String nome) {

		// Showing the space menu always starts with the search box closed.
		if (mostrar) {
			caixaPesquisaAberta = false;
			findViewById(R.id.menu_espaco).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_espaco_pesquisa).setVisibility(View.GONE);
			setNomeMainEspaco(nome);
		} else {
			findViewById(R.id.menu_espaco).setVisibility(View.GONE);
			findViewById(R.id.menu_espaco_pesquisa).setVisibility(View.GONE);
		}
	}

	public void mostraPesquisaMenuEspaco(boolean mostrar){
		if (mostrar) {
			findViewById(R.id.pesquisar_mensagens_espaco_imageView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.pesquisar_mensagens_espaco_imageView).setVisibility(View.GONE);
		}
	}
	/**
	 * Filtra as mensagens do espaco visivel
	 *
	 * @param textPesquisa
	 */
	public void mandaFiltrarMsgEspaco(String textPesquisa) {
		if (fragmentActualR instanceof MainEspacoFragment) {
			((MainEspacoFragment) fragmentActualR).mandaFiltrar(textPesquisa);
		}
	}

	public void mostrarMainEspacoDono(final EspacoDono espaco) {
		setContainer(MainEspacoFragment.newInstance(espaco), false);
	}

	@Subscribe
	public void actContadorMensagens(final ContadorMensagens mensagens) {

		// A reset request recounts everything through a full refresh instead of reading the local
		// counts.
		if (!mensagens.isResetContadores()) {

			Log.d("ActulizarContadoEvt", "actualizar contador msg evento");

			totalMsgNaoLidas = 0;

			/**
			 * So conta mensagens de roteiros se o utilizador estiver autenticado
			 */

			int msgRot = 0;
			if (AppController.getmInstance().isIsLogged()) {
				msgRot = AppController.getmInstance().getMessageDataSource()
						.getTotalMsgNaoLidas();
			}
			int msgEspaco = AppController.getmInstance()
					.getMessageSpaceDataSource().getTotalMsgNaoLidas();

			// Example: 3 unread route messages and 2 unread space messages show "5" on the badge.
			// Route messages count only with a session; without one msgRot stays 0.
			totalMsgNaoLidas += msgRot + msgEspaco;
			// The badge is hidden at zero, and the message lists are asked to sync only when
			// something is unread.
			if (totalMsgNaoLidas == 0) {
				((TextView) findViewById(R.id.msg_main_numero_mensagens_textView))
						.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.msg_main_numero_mensagens_textView))
						.setText(totalMsgNaoLidas + "");
				((TextView) findViewById(R.id.msg_main_numero_mensagens_textView))
						.setVisibility(View.VISIBLE);

				/*
				 * Actualiza a lista se visivel
				 */
				final SyncMensagensEvent evento = new SyncMensagensEvent();
				AppController.getmInstance().notifyAllSyncMensagens(evento);
			}

			/*
			 * Menu
			 */
			if (mensagens.isUtilizador()) {
				mNavigationDrawerFragment.actualizarTotalMsg(msgRot);
			}

			// Only the space named in the event has its count refreshed, both in the controller
			// and in the drawer.
			if (mensagens.isEspaco()) {
				int msgEspaco1 = AppController.getmInstance()
						.getMessageSpaceDataSource()
						.getTotalMsgNaoLidasEspaco(mensagens.getNidEspaco());
				AppController
						.getmInstance()
						.actualizarContadorMensagensEspaco(
								mensagens.getNidEspaco(), msgEspaco1);
				mNavigationDrawerFragment.actualizarTotalMsgEspaco(
						mensagens.getNidEspaco(), msgEspaco1);
			}
		} else {
			actualizarContadorMsg();
		}
	}

	@Subscribe
	public void mensagemNovaRecebida(final NovaMensagemEvent event) {
		actualizarContadorMsg();
		Toast.makeText(this, event.getMensagem(), Toast.LENGTH_SHORT).show();
	}
}
