/*
 * Edits the signed-in user's profile: name, email, country, avatar and, for non-Facebook accounts,
 * the password. Saving runs in order: guardar validates, shows a progress dialog and, if an avatar
 * was picked, uploads it first; editar then sends the form and, on success, copies the values into
 * the user and calls AppController.updateUser. avatarNovo is shared: onActivityResult sets it and
 * a successful save clears it. Log out finishes the screen only after the server confirms.
 */
package welmevan.com.lisboacool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.adapter.SpinnerAdapter;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.listeners.ArrayListener;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.model.Country;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Utilizador;
import welmevan.com.lisboacool.utils.CircleTransform;
import welmevan.com.lisboacool.utils.Utils;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * O perfil do utilizador: avatar, nome, e-mail e pais; editar e terminar sessao.
 */
public class PerfilActivity extends Activity {

    /**
     * Request code for the image picker.
     */
    private static final int PEDIDO_AVATAR = 1;

    private Utilizador user;
    /**
     * Image picked but not yet saved; when non-null, guardar uploads it before sending the form.
     */
    private Bitmap avatarNovo;
    private ProgressDialog progresso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        //Google Analitics
        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
        Tracker mTraker = AppController.getmInstance().getDefaultTracker();
        mTraker.setScreenName("PerfilScreen");
        mTraker.send(new HitBuilders.ScreenViewBuilder().
                setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).
                build());

        Utils.setupActionBar(this, getString(R.string.perfil));

        // Expects a signed-in user; the fields are read from it straight away.
        user = AppController.getUser_2();
        ((EditText) findViewById(R.id.perfil_nome_editText)).setText(user.getNome());
        ((EditText) findViewById(R.id.perfil_email_editText)).setText(user.getEmail());
        // quem entrou pelo Facebook nao tem palavra-passe
        findViewById(R.id.perfil_pass_linearLayout).setVisibility(user.isFacebook() ? View.GONE : View.VISIBLE);

        ImageView avatar = (ImageView) findViewById(R.id.perfil_avatar_imageView);
        // A remote avatar is loaded only when its URL is non-empty, cropped to a circle.
        if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
            Picasso.with(this).load(user.getAvatar()).transform(new CircleTransform()).into(avatar);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens any image picker; the result comes back in onActivityResult under
                // PEDIDO_AVATAR.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PEDIDO_AVATAR);
            }
        });

        AppController.getmInstance().getPaises(new ArrayListener() {
            @Override
            public void onResponse(List array) {
                Spinner spinner = (Spinner) findViewById(R.id.perfil_pais_spinner);
                spinner.setAdapter(new SpinnerAdapter(PerfilActivity.this, R.layout.item_spinner, (List<Object>) array));
                // Selects the country whose code matches the user's. The loop does not stop, so
                // the last match wins; with no match the spinner keeps its default.
                for (int i = 0; i < array.size(); i++) {
                    if (((Country) array.get(i)).getCountryCode().equals(user.getCountryCode())) {
                        spinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        findViewById(R.id.perfil_guardar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });

        findViewById(R.id.perfil_terminar_sessao_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when logout succeeds; on error the screen stays open.
                DatabaseHandler.logout(new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
        });
    }

    private String texto(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PEDIDO_AVATAR && resultCode == RESULT_OK && data != null) {
            try {
                // The full bitmap is kept for upload. The circle preview is made from a copy, so
                // avatarNovo itself is never passed to CircleTransform.
                avatarNovo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                ((ImageView) findViewById(R.id.perfil_avatar_imageView)).setImageBitmap(new CircleTransform().transform(avatarNovo.copy(Bitmap.Config.ARGB_8888, false)));
            } catch (IOException e) {
                Toast.makeText(this, R.string.erro_imagem, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // o avatar novo sobe primeiro; depois os dados, com a palavra-passe actual
    private void guardar() {
        // Name and email are required; the current password is required unless the account uses
        // Facebook.
        final String passActual = texto(R.id.perfil_pass_actual_editText);
        if (texto(R.id.perfil_nome_editText).isEmpty() || texto(R.id.perfil_email_editText).isEmpty()
                || (!user.isFacebook() && passActual.isEmpty())) {
            Toast.makeText(this, R.string.campos_obrigatorios, Toast.LENGTH_SHORT).show();
            return;
        }
        progresso = Utils.createRingProgressDialog(this, getString(R.string.por_favor_aguarde), getString(R.string.a_guardar_alteracoes));
        progresso.show();

        if (avatarNovo != null) {
            // Builds a unique file name from the uid and the current millis: uid 42 at 1234 ms
            // gives "avatar_42_1234.jpg".
            final String ficheiro = "avatar_" + user.getUid() + "_" + System.currentTimeMillis() + ".jpg";
            DatabaseHandler.sendAvatarImgToServer(this, ficheiro, avatarNovo, new JSONObjectListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The response's fid and the public URL, built from jsonCaminho and the
                        // file name, go to editar; a missing fid goes to erro.
                        editar(passActual, response.getString("fid"), DatabaseHandler.jsonCaminho + "sites/default/files/pictures/" + ficheiro);
                    } catch (JSONException e) {
                        erro();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    erro();
                }
            });
        } else {
            // With no new avatar, no fid is sent and the current avatar URL is kept.
            editar(passActual, null, user.getAvatar());
        }
    }

    /**
     * Reads the form when called, after any upload. An empty new password becomes null, and
     * Facebook accounts send no current password.
     */
    private void editar(final String passActual, String avatarFID, final String avatar) {
        final String nome = texto(R.id.perfil_nome_editText);
        final String email = texto(R.id.perfil_email_editText);
        final String passNova = texto(R.id.perfil_pass_nova_editText).isEmpty() ? null : texto(R.id.perfil_pass_nova_editText);
        final Country pais = (Country) ((Spinner) findViewById(R.id.perfil_pais_spinner)).getSelectedItem();

        DatabaseHandler.editarUtilizador(pais, user.getUid(), nome, email, user.isFacebook() ? null : passActual, passNova, avatarFID,
                new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progresso.dismiss();
                        user.setNome(nome);
                        user.setEmail(email);
                        user.setAvatar(avatar);
                        if (passNova != null) {
                            user.setPass(passNova);
                        }
                        // The country is copied only when one is selected and its code is
                        // non-empty.
                        if (pais != null && !pais.getCountryCode().isEmpty()) {
                            user.setCountryCode(pais.getCountryCode());
                            user.setCountryName(pais.toString());
                        }
                        // Clearing it stops the next save from uploading the same image again.
                        avatarNovo = null;
                        AppController.getmInstance().updateUser();
                        Toast.makeText(PerfilActivity.this, R.string.perfil_actualizado, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        erro();
                    }
                });
    }

    /**
     * Shared failure path for the upload and the edit: it closes the dialog and shows an error
     * toast.
     */
    private void erro() {
        progresso.dismiss();
        Toast.makeText(this, R.string.erro_actualizar_perfil, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
