/*
 * Holds two forms, sign in and create account; criarConta and iniciarSessao swap which one is
 * visible. Requests follow three paths: email and password login, Facebook token login, and
 * account creation followed by a login with the same credentials. Each request opens a progress
 * dialog kept in progresso and dismisses it in both callbacks; a successful login finishes the
 * screen. The Facebook result comes back through onActivityResult into callbackManager, then to
 * the registered callback, which calls entrarComFacebook with the access token.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.ImagePagerAdapter;
import welmevan.com.lisboacool.adapter.SpinnerAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.ArrayListener;
import welmevan.com.lisboacool.listeners.AuxLoginListener;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.Country;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.ImagemSlide;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Iniciar sessao (e-mail e palavra-passe, ou Facebook) ou criar uma conta nova.
 */
public class IniciarSessaoActivity extends Activity implements AuxLoginListener {

    /**
     * When true, the screen opens on the create-account form; by default it opens on sign-in.
     */
    public static final String EXTRA_CRIAR_CONTA = "EXTRA_CRIAR_CONTA";

    /**
     * Created before loadSlides and the callback registration, which both use it; onActivityResult
     * also forwards to it.
     */
    private CallbackManager callbackManager;
    /**
     * The dialog of the latest request; mostrarProgresso replaces it each time.
     */
    private ProgressDialog progresso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iniciar_sessao);

        //Google Analitics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTraker = AppController.getmInstance().getDefaultTracker();
        mTraker.setScreenName("IniciarSessaoScreen");
        mTraker.send(new HitBuilders.ScreenViewBuilder().
                setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).
                build());

        Utils.setupActionBar(this, getString(R.string.registar_iniciar_sessao));

        callbackManager = CallbackManager.Factory.create();
        loadSlides();

        // Registered on the shared LoginManager; a cancel does nothing and an error shows a toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                entrarComFacebook(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(IniciarSessaoActivity.this, R.string.erro_facebook, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.login_facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks Facebook for the public_profile and email read permissions.
                LoginManager.getInstance().logInWithReadPermissions(IniciarSessaoActivity.this, Arrays.asList("public_profile", "email"));
            }
        });

        findViewById(R.id.login_entrar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the empty check.
                iniciarSessao(texto(R.id.login_email_editText), texto(R.id.login_pass_editText));
            }
        });
        findViewById(R.id.login_criar_conta_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                criarConta();
            }
        });

        findViewById(R.id.conta_criar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registar();
            }
        });
        findViewById(R.id.conta_iniciar_sessao_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This no-argument form only switches forms; the two-argument overload sends the
                // login.
                iniciarSessao();
            }
        });

        // Countries load asynchronously. Until they arrive, or after an error, the spinner has no
        // adapter, so pais in registar can be null.
        AppController.getmInstance().getPaises(new ArrayListener() {
            @Override
            public void onResponse(List array) {
                ((Spinner) findViewById(R.id.conta_pais_spinner)).setAdapter(
                        new SpinnerAdapter(IniciarSessaoActivity.this, R.layout.item_spinner, (List<Object>) array));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Picks the form to show first.
        if (getIntent().getBooleanExtra(EXTRA_CRIAR_CONTA, false)) {
            criarConta();
        } else {
            iniciarSessao();
        }
    }

    /**
     * Pairs drawable i with text i. The text array sets the count, so the image array needs at
     * least as many entries. The TypedArray is recycled once it has been read.
     */
    private void loadSlides() {
        Resources res = getResources();
        TypedArray imagens = res.obtainTypedArray(R.array.slide_login_imagens);
        String[] textos = res.getStringArray(R.array.slide_login_textos);
        ArrayList<ImagemSlide> slides = new ArrayList<>();
        for (int i = 0; i < textos.length; i++) {
            slides.add(new ImagemSlide(imagens.getDrawable(i), textos[i]));
        }
        imagens.recycle();

        ViewPager viewPager = (ViewPager) findViewById(R.id.login_viewpager);
        viewPager.setAdapter(new ImagePagerAdapter(this, slides, callbackManager));
        ((CirclePageIndicator) findViewById(R.id.login_indicador)).setViewPager(viewPager);
    }

    /**
     * Trimmed text of an EditText.
     */
    private String texto(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    // mostra o formulario de criar conta
    @Override
    public void criarConta() {
        // Shows the create-account form and hides the sign-in form.
        findViewById(R.id.login_sessao_linearLayout).setVisibility(View.GONE);
        findViewById(R.id.login_conta_linearLayout).setVisibility(View.VISIBLE);
    }

    // mostra o formulario de iniciar sessao
    @Override
    public void iniciarSessao() {
        // Shows the sign-in form and hides the create-account form.
        findViewById(R.id.login_conta_linearLayout).setVisibility(View.GONE);
        findViewById(R.id.login_sessao_linearLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Blank or space-only fields stop here with a toast. On success the response body is not read;
     * the screen just finishes.
     */
    private void iniciarSessao(String email, String pass) {
        if (email.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, R.string.campos_obrigatorios, Toast.LENGTH_SHORT).show();
            return;
        }
        mostrarProgresso();
        DatabaseHandler.login(email, pass, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                progresso.dismiss();
                terminar();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progresso.dismiss();
                Toast.makeText(IniciarSessaoActivity.this, R.string.login_errado, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exchanges the Facebook token with the server; on success it calls
     * Utils.updateMobileOSAndLanguage(true, null) before finishing.
     */
    private void entrarComFacebook(String token) {
        mostrarProgresso();
        DatabaseHandler.fboauth_login(token, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                progresso.dismiss();
                Utils.updateMobileOSAndLanguage(true, null);
                terminar();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progresso.dismiss();
                Toast.makeText(IniciarSessaoActivity.this, R.string.erro_facebook, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in order: required fields, then the Patterns.EMAIL_ADDRESS format, then the
     * request. The language sent comes from the R.string.lingua resource.
     */
    private void registar() {
        final String nome = texto(R.id.conta_nome_editText);
        final String email = texto(R.id.conta_email_editText);
        final String pass = texto(R.id.conta_pass_editText);
        if (nome.isEmpty() || email.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, R.string.campos_obrigatorios, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.email_invalido, Toast.LENGTH_SHORT).show();
            return;
        }
        Country pais = (Country) ((Spinner) findViewById(R.id.conta_pais_spinner)).getSelectedItem();

        mostrarProgresso();
        DatabaseHandler.criarNovoUtilizador(pais, getString(R.string.lingua), nome, pass, email, new JSONObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                progresso.dismiss();
                // Chains into the login with the same email and password, which opens a new
                // progress dialog and finishes on success.
                iniciarSessao(email, pass);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progresso.dismiss();
                Toast.makeText(IniciarSessaoActivity.this, R.string.erro_criar_conta, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void mostrarProgresso() {
        progresso = Utils.createRingProgressDialog(this, getString(R.string.por_favor_aguarde), getString(R.string.a_iniciar_sessao));
        progresso.show();
    }

    /**
     * Closes the screen with the slide transition.
     */
    private void terminar() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Facebook SDK, which calls the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
