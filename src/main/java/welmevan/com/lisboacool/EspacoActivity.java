/*
 * Shows the details of one place, received as a serialized Local in the launch intent, with
 * optional itinerary data (LocalInfo) and nearby-search data (AquiPertoInfo). The two optional
 * objects decide which address and phone are shown and which sections stay visible. onCreate
 * stores the three extras in fields first, because preencherEspaco and every click handler read
 * them; it then fills the views and the gallery and wires the favourite, share, chat and map
 * buttons. When the caller passes the tapped image's screen rectangle, the content grows from that
 * rectangle to full size. A broadcast receiver is registered only while the screen is resumed and
 * passes messages and alarms on.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.EspacoGaleriaAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.events.NovaMensagemEvent;
import welmevan.com.lisboacool.listeners.MensagemRecebidaListener;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.MapaLocation;
import welmevan.com.lisboacool.model.MoradaInfo;
import welmevan.com.lisboacool.utils.MensagensBroadcastReceiver;
import welmevan.com.lisboacool.utils.TipoEspaco;
import welmevan.com.lisboacool.utils.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EspacoActivity extends Activity {

    /**
     * Intent extra keys. EXTRA_LOCAL is required: onCreate calls local.getNome() straight away, so
     * without it the screen fails to open.
     */
    public static final String EXTRA_LOCAL = "EXTRA_LOCAL";
    public static final String EXTRA_ROTEIRO_ID = "EXTRA_ROTEIRO_ID";
    public static final String EXTRA_LOCAL_INFO = "EXTRA_LOCAL_INFO";
    public static final String EXTRA_AQUI_PERTO_INFO = "EXTRA_AQUI_PERTO_INFO";
    public static final String EXTRA_MOSTRAR_CHAT = "EXTRA_MOSTRAR_CHAT";
    /**
     * EXTRA_LEFT, EXTRA_TOP, EXTRA_WIDTH and EXTRA_HEIGHT give the tapped image's rectangle in
     * screen pixels; each is read with a default of 0.
     */
    public static final String EXTRA_LEFT = "EXTRA_LEFT";
    public static final String EXTRA_TOP = "EXTRA_TOP";
    public static final String EXTRA_WIDTH = "EXTRA_WIDTH";
    public static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";

    /**
     * Length of the opening animation in milliseconds.
     */
    private static final int DURACAO_ANIMACAO = 300;

    private Local local;
    private LocalInfo localInfo;
    private AquiPertoInfo aquiPertoInfo;
    private MensagensBroadcastReceiver mMessageReceiver;
    /**
     * True while the description shows all its lines; it starts false and is flipped by the "ler
     * mais" link.
     */
    private boolean descricaoAberta = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_espaco);

        local = (Local) getIntent().getSerializableExtra(EXTRA_LOCAL);
        // localInfo and aquiPertoInfo may be null; each null hides its own section in
        // preencherEspaco.
        localInfo = (LocalInfo) getIntent().getSerializableExtra(EXTRA_LOCAL_INFO);
        aquiPertoInfo = (AquiPertoInfo) getIntent().getSerializableExtra(EXTRA_AQUI_PERTO_INFO);

        //Google Analitics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        // Sends a screen view whose custom dimension index and value come from the analytics user.
        Tracker mTraker = AppController.getmInstance().getDefaultTracker();
        mTraker.setScreenName("EspacoScreen");
        mTraker.send(new HitBuilders.ScreenViewBuilder().
                setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).
                build());

        // These calls read local, localInfo and aquiPertoInfo, so they must come after the extras
        // are read.
        Utils.setupActionBar(this, local.getNome());
        preencherEspaco();
        loadGaleria();

        // o favorito guardado manda sobre o que veio com o espaco
        Local guardado = AppController.getmInstance().getSpaceDataSource().getSpaceNid(local.getNid());
        // If the place is not stored, it shows as not a favourite, even when the incoming object
        // said it was.
        local.setFavorito(guardado != null && guardado.isFavorito());
        findViewById(R.id.espaco_favorito_imageView).setSelected(local.isFavorito());
        findViewById(R.id.espaco_favorito_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the current one. The model, the icon and the
                // toast change only when adicionarRemoverFavoritos returns true; otherwise nothing
                // changes.
                boolean favorito = !local.isFavorito();
                if (AppController.getmInstance().adicionarRemoverFavoritos(local, favorito)) {
                    local.setFavorito(favorito);
                    v.setSelected(favorito);
                    AppController.getmInstance().updateFavorito(local.getId(), favorito);
                    Toast.makeText(EspacoActivity.this, favorito ? R.string.favorito_adicionado : R.string.favorito_removido,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.espaco_partilhar_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share of the name followed by the share URL, sent through a chooser.
                Intent partilha = new Intent(Intent.ACTION_SEND);
                partilha.setType("text/plain");
                partilha.putExtra(Intent.EXTRA_SUBJECT, local.getNome());
                partilha.putExtra(Intent.EXTRA_TEXT, local.getNome() + " " + local.getUrlPartilha());
                startActivity(Intent.createChooser(partilha, getResources().getString(R.string.partilhar)));
            }
        });

        // conversa com o espaco, quando quem abre o permite e o espaco a aceita
        if (getIntent().getBooleanExtra(EXTRA_MOSTRAR_CHAT, false) && local.isChatDisponivel()) {
            // The chat icon works only when the caller sets EXTRA_MOSTRAR_CHAT (default false) and
            // the place accepts chat. On tap, a logged-in user goes to the messages screen and
            // anyone else goes to sign in or create an account.
            findViewById(R.id.espaco_chat_imageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppController.getmInstance().isIsLogged()) {
                        Utils.abrirMensagens(EspacoActivity.this, local);
                    } else {
                        Utils.abrirIniciarSessaoOuCriarConta(EspacoActivity.this, false);
                    }
                }
            });
        } else {
            findViewById(R.id.espaco_chat_imageView).setVisibility(View.GONE);
        }

        // as moradas do espaco no mapa (sem ligacao, no mapa offline)
        findViewById(R.id.espaco_mapa_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one MapaLocation per address, each carrying the same local, localInfo and
                // aquiPertoInfo; a place with 3 addresses gives 3 locations.
                ArrayList<MapaLocation> moradas = new ArrayList<>();
                for (MoradaInfo morada : local.getMoradas()) {
                    moradas.add(new MapaLocation(morada.getLat(), morada.getLon(), local, false, false, null, null, localInfo, aquiPertoInfo));
                }
                // Connectivity is checked at tap time. Both map activities receive the extras
                // under MapaActivity's keys.
                Intent intent = new Intent(EspacoActivity.this, Utils.isOnline(EspacoActivity.this, false) ? MapaActivity.class : MapaOfflineActivity.class);
                intent.putExtra(MapaActivity.EXTRA_MODO_ESPACO, true);
                intent.putExtra(MapaActivity.EXTRA_MAPA_LOCATIONS, moradas);
                intent.putExtra(MapaActivity.EXTRA_TITULO, local.getNome());
                Utils.openIntent(EspacoActivity.this, intent, R.animator.bottom_up, R.animator.stay);
            }
        });

        // Counts this opening in the rate module.
        AppController.getmInstance().getRateModule(this).addOneSpaceOpen();

        // The animation runs only on first creation, so a recreated screen does not replay it.
        // Only EXTRA_WIDTH is checked; the other three fall back to 0.
        if (savedInstanceState == null && getIntent().hasExtra(EXTRA_WIDTH)) {
            abrirDaImagem();
        }

        // The receiver is built here but registered only between onResume and onPause. It turns a
        // new message string into a NovaMensagemEvent for AppController, shows a place alarm as a
        // notification and the arrival alarm as a toast.
        mMessageReceiver = new MensagensBroadcastReceiver(new MensagemRecebidaListener() {
            @Override
            public void mensagemRecebida(String s) {
                AppController.getmInstance().notifyAllMensagemNova(new NovaMensagemEvent(s));
            }

            @Override
            public void alarmeLocal(LocalInfo info) {
                Utils.showNotificacaoLocal(info, EspacoActivity.this);
            }

            @Override
            public void alarmeChegarLisboa() {
                Toast.makeText(EspacoActivity.this, R.string.bem_vindo_lisboa, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void alarmeFeedBack() {

            }

            @Override
            public void alarmeIniciarPlano() {

            }
        });
    }

    /**
     * Writes the place's text into the views and, section by section, either fills a row or hides
     * it with GONE.
     */
    private void preencherEspaco() {
        ((TextView) findViewById(R.id.espaco_nome_textView)).setText(local.getNome());
        ((TextView) findViewById(R.id.espaco_descricao_textView)).setText(Html.fromHtml(local.getDescricao()));

        findViewById(R.id.espaco_ler_mais).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView descricao = (TextView) findViewById(R.id.espaco_descricao_textView);
                // The first tap expands, because descricaoAberta starts false: max lines becomes
                // the current line count. The next tap collapses back to 5 lines.
                descricao.setMaxLines(descricaoAberta ? 5 : descricao.getLineCount());
                descricaoAberta = !descricaoAberta;
                ((TextView) view).setText(descricaoAberta ? R.string.ler_menos : R.string.ler_mais);
            }
        });

        // The cuisine row is hidden when the value is null or empty.
        if (local.getTipoCozinha() != null && !local.getTipoCozinha().isEmpty()) {
            ((TextView) findViewById(R.id.espaco_tipo_cozinha_textView)).setText(local.getTipoCozinha());
        } else {
            findViewById(R.id.espaco_tipo_cozinha_linearLayout).setVisibility(View.GONE);
        }

        // a morada por onde se chega: a do roteiro, a usada no aqui perto, ou todas
        String morada = local.getMorada();
        String telefone = local.getTelefone();
        // The itinerary's address wins only when its lat/lon lookup gives a non-empty string. The
        // nearby case applies only when the used street matches an address, and it also replaces
        // the phone; in every other case both keep the place's defaults.
        if (localInfo != null && !local.getMorada(localInfo.getLat(), localInfo.getLon()).isEmpty()) {
            morada = local.getMorada(localInfo.getLat(), localInfo.getLon());
        } else if (aquiPertoInfo != null && local.getMoradaInfo(aquiPertoInfo.getRuaUsada()) != null) {
            MoradaInfo usada = local.getMoradaInfo(aquiPertoInfo.getRuaUsada());
            morada = usada.getMorada();
            telefone = usada.getTelefone();
        }
        ((TextView) findViewById(R.id.espaco_morada_textView)).setText(morada);

        // The email row needs a non-empty address and isEmailDisponivel(); otherwise the row is
        // hidden.
        if (local.getEmail() != null && !local.getEmail().isEmpty() && local.isEmailDisponivel()) {
            ((TextView) findViewById(R.id.espaco_email_textView)).setText(local.getEmail());
            findViewById(R.id.espaco_email_linearLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mailto intent through a chooser; if an ActivityNotFoundException is thrown,
                    // a toast is shown instead.
                    Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + local.getEmail()));
                    try {
                        startActivity(Intent.createChooser(email, getResources().getString(R.string.enviar_email)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(EspacoActivity.this, R.string.sem_cliente_email, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            findViewById(R.id.espaco_email_linearLayout).setVisibility(View.GONE);
        }

        // Final copy for the listener; it may hold the nearby address's phone instead of the
        // place's.
        final String numero = telefone;
        if (numero != null && !numero.isEmpty() && local.isTelefoneDisponivel()) {
            ((TextView) findViewById(R.id.espaco_telefone_textView)).setText(numero);
            findViewById(R.id.espaco_telefone_linearLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer without calling. Only the first comma-separated
                    // number is used: "111 , 222" dials "tel:111".
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero.split(",")[0].trim())));
                }
            });
        } else {
            findViewById(R.id.espaco_telefone_linearLayout).setVisibility(View.GONE);
        }

        // o espaco como opcao do roteiro: hora, accao, preco e reserva
        if (localInfo != null) {
            // -1 means the category has no action label, so the text is just the 24-hour time, for
            // example "20:30", instead of "20:30 - action".
            int idAccao = TipoEspaco.getNomeAccaoId(localInfo.getCategoriaEspaco());
            ((TextView) findViewById(R.id.espaco_hora_textView)).setText(new SimpleDateFormat("HH:mm").format(localInfo.getHora().getTime())
                    + (idAccao != -1 ? " - " + getString(idAccao) : ""));
            // The average price shows only when it is non-null and positive; intValue drops any
            // fraction, so 12.90 shows as 12.
            if (localInfo.getPrecoMedio() != null && localInfo.getPrecoMedio().signum() > 0) {
                ((TextView) findViewById(R.id.espaco_preco_textView)).setText(getString(R.string.preco_medio, localInfo.getPrecoMedio().intValue()));
            } else {
                findViewById(R.id.espaco_preco_textView).setVisibility(View.GONE);
            }
            // The reservation warning needs both the itinerary flag and a category that TipoEspaco
            // treats as a reservation type.
            findViewById(R.id.espaco_reserva_textView).setVisibility(localInfo.isShowWarningReservation()
                    && TipoEspaco.isTipoAcaoReserva(localInfo.getCategoriaEspaco()) ? View.VISIBLE : View.GONE);
        } else {
            // Without itinerary data the whole itinerary block is hidden.
            findViewById(R.id.espaco_roteiro_linearLayout).setVisibility(View.GONE);
        }

        // o espaco visto no aqui perto: distancia, tempo a pe e se esta aberto
        if (aquiPertoInfo != null) {
            ((TextView) findViewById(R.id.espaco_distancia_textView)).setText(getString(R.string.distancia_km, aquiPertoInfo.getDistanceKm()));
            // If there is no walking time, the time view keeps its layout text.
            if (aquiPertoInfo.getTempoAPe() != null) {
                ((TextView) findViewById(R.id.espaco_tempo_textView)).setText(aquiPertoInfo.getTempoAPeString(this));
            }
            ((TextView) findViewById(R.id.espaco_aberto_textView)).setText(aquiPertoInfo.isAbertoAgora() ? R.string.aberto : R.string.fechado);
        } else {
            // Without nearby data the distance, walking time and open-now block is hidden.
            findViewById(R.id.espaco_aqui_perto_linearLayout).setVisibility(View.GONE);
        }
    }

    /**
     * The first image is the internal image when it is non-empty, otherwise the image URL; the
     * gallery follows. With no gallery there is 1 image and the page indicator is hidden.
     */
    private void loadGaleria() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.espaco_viewpager);
        CirclePageIndicator indicador = (CirclePageIndicator) findViewById(R.id.espaco_indicador);

        ArrayList<String> imagens = new ArrayList<>();
        imagens.add(local.getImagemInterna() != null && !local.getImagemInterna().isEmpty() ? local.getImagemInterna() : local.getImagemUrl());
        imagens.addAll(local.getGaleria());

        viewPager.setAdapter(new EspacoGaleriaAdapter(this, imagens, true, 0));
        if (imagens.size() > 1) {
            indicador.setViewPager(viewPager);
        } else {
            indicador.setVisibility(View.GONE);
        }
    }

    // o ecra abre a partir da imagem em que se tocou
    private void abrirDaImagem() {
        // Waits for the first pre-draw, when the content has a size. It then scales and moves the
        // content from its top-left pivot so it covers the source rectangle, and animates it back
        // to its normal place. Example: content 1080 px wide at x 0 and a source 270 px wide at
        // left 100 give scaleX 0.25 and translationX 100, animated to 1 and 0.
        final View conteudo = findViewById(R.id.espaco_conteudo);
        conteudo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the listener runs once; if the size is still zero, the frame is
                // drawn without any animation.
                conteudo.getViewTreeObserver().removeOnPreDrawListener(this);
                if (conteudo.getWidth() == 0 || conteudo.getHeight() == 0) {
                    return true;
                }
                int[] posicao = new int[2];
                conteudo.getLocationOnScreen(posicao);
                conteudo.setPivotX(0);
                conteudo.setPivotY(0);
                conteudo.setScaleX((float) getIntent().getIntExtra(EXTRA_WIDTH, 0) / conteudo.getWidth());
                conteudo.setScaleY((float) getIntent().getIntExtra(EXTRA_HEIGHT, 0) / conteudo.getHeight());
                conteudo.setTranslationX(getIntent().getIntExtra(EXTRA_LEFT, 0) - posicao[0]);
                conteudo.setTranslationY(getIntent().getIntExtra(EXTRA_TOP, 0) - posicao[1]);
                conteudo.animate().setDuration(DURACAO_ANIMACAO).scaleX(1).scaleY(1).translationX(0).translationY(0);
                // Returning true lets this frame draw with the starting transform already applied.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide transition after the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app-running flag is true only while this screen is resumed.
        AppController.setAppIsRunning(true);
        // Listens for local broadcasts with the "coolFriendFilter" action while resumed; onPause
        // unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("coolFriendFilter"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.setAppIsRunning(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
