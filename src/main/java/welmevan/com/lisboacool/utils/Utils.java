/*
 * Static helpers shared by the app's screens. They cover calendar-day arithmetic, connectivity and
 * session handling, message syncing into local storage, screen and dialog setup, location and map
 * markers, and itinerary activation with its alarms. Many helpers reach shared state through
 * AppController's singleton: the user, data sources, formats and the analytics tracker. Message
 * syncing fetches the messages, then any spaces they reference, and stores and returns the list
 * only once every space request has finished. activarRoteiro drives the alarm helpers: it cancels
 * the alarms of other active itineraries, then schedules place, eve-of-start, arrival and review
 * alarms for the new one.
 */
package welmevan.com.lisboacool.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.AlarmReciever;
import welmevan.com.lisboacool.IniciarSessaoActivity;
import welmevan.com.lisboacool.MainActivity;
import welmevan.com.lisboacool.MensagensActivity;
import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.customviews.CustomRingDialog;
import welmevan.com.lisboacool.database.DatabaseHandler;
import welmevan.com.lisboacool.database.ParserHandler;
import welmevan.com.lisboacool.listeners.JSONArrayListener;
import welmevan.com.lisboacool.listeners.JSONObjectListener;
import welmevan.com.lisboacool.listeners.MensagensListener;
import welmevan.com.lisboacool.model.AquiPertoInfo;
import welmevan.com.lisboacool.model.Country;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Filtro;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Mensagem;
import welmevan.com.lisboacool.model.MapaLocation;
import welmevan.com.lisboacool.model.MensagemJSON;
import welmevan.com.lisboacool.model.MoradaInfo;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.model.Utilizador;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds no instance state; every member, including the constants, is static.
 */
public class Utils {

    //==============================================================================================
    // Datas

    private static long diaUTC(GregorianCalendar data) {
        // Rebuilds the same year, month and day as midnight UTC, so the difference of two results
        // is an exact multiple of 24 hours whatever daylight-saving shifts the caller's zone has.
        // clear() wipes the time fields first, which set() alone would keep.
        GregorianCalendar dia = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        dia.clear();
        dia.set(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
        return dia.getTimeInMillis();
    }

    // numero de dias de calendario entre as duas datas
    public static int daysBetween(GregorianCalendar inicio, GregorianCalendar fim) {
        // Example: 31 March 23:00 to 1 April 01:00 gives midnight values one day apart, so 1, even
        // though only two hours passed. An end before the start gives a negative count.
        return (int) TimeUnit.MILLISECONDS.toDays(diaUTC(fim) - diaUTC(inicio));
    }

    public static boolean isToday(GregorianCalendar data) {
        // Compares year and day of year, each read in the calendar's own zone, against the current
        // date in the default zone.
        GregorianCalendar hoje = new GregorianCalendar();
        return data.get(Calendar.YEAR) == hoje.get(Calendar.YEAR) && data.get(Calendar.DAY_OF_YEAR) == hoje.get(Calendar.DAY_OF_YEAR);
    }

    public static String getStringDateFromDate(GregorianCalendar data) {
        // Uses the shared format objects on AppController's singleton; the patterns are defined
        // there.
        return AppController.getmInstance().dateFormat.format(data.getTime());
    }

    public static String getStringTimeFromDate(GregorianCalendar data) {
        return AppController.getmInstance().hourFormat.format(data.getTime());
    }

    public static long getUnixDate(GregorianCalendar data) {
        // Integer division drops the milliseconds, e.g. 1500 ms gives 1 second.
        return data.getTimeInMillis() / 1000L;
    }

    // roteiros ordenados pela data de chegada
    public static Comparator<Roteiro> getComparatorRoteiros() {
        return new Comparator<Roteiro>() {
            @Override
            public int compare(Roteiro lhs, Roteiro rhs) {
                // Sorts ascending by start date through the date's own compareTo.
                return lhs.getDataInicio().compareTo(rhs.getDataInicio());
            }
        };
    }

    //==============================================================================================
    // Rede e sessao

    public static boolean isOnline(Context context, boolean mostrarAviso) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        // The toast shows only when the caller asks for it.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean online = netInfo != null && netInfo.isConnected();
        if (!online && mostrarAviso) {
            Toast.makeText(context, R.string.sem_ligacao, Toast.LENGTH_SHORT).show();
        }
        return online;
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        notificationManager.cancelAll();
    }

    // termina a sessao: o utilizador passa a anonimo
    public static void clearSession() {
        // Replaces the user with a fresh Utilizador rather than null, so code that reads the user
        // afterwards still gets an object.
        AppController.getmInstance().setUser(new Utilizador());
    }

    // envia o sistema operativo e o idioma do telemovel para o perfil do utilizador
    public static void updateMobileOSAndLanguage(boolean facebook, Country pais) {
        Utilizador user = AppController.getUser_2();
        // Facebook accounts send null instead of the password. The result is only logged, so a
        // failure never reaches the caller.
        DatabaseHandler.editarMobileOSLanguage(pais, user.getUid(), AppController.getmInstance().getString(R.string.lingua),
                "android", facebook ? null : user.getPass(), new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("updateMobileOS", "ok");
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("updateMobileOS", "erro");
                    }
                });
    }

    // regista o telemovel para as mensagens push; a chave fica no utilizador (o logout apaga-a)
    public static void getRegId(final Activity activity) {
        // Registration does network I/O, so it runs in doInBackground. onPostExecute runs on the
        // main thread and posts the token.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(activity.getString(R.string.gcm_sender_id));
                } catch (IOException e) {
                    Log.d("getRegId", "sem token: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final String token) {
                // A failed registration leaves a null token and posts nothing.
                if (token == null) {
                    return;
                }
                HashMap<String, Object> param = new HashMap<>();
                param.put("token", token);
                param.put("type", "android");
                DatabaseHandler.postJSONObject("push_notifications", param, new JSONObjectListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The key is stored on the user only after the server accepts it, so a
                        // failed post keeps the previous key.
                        AppController.getUser_2().setNotificationsKey(token);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("getRegId", "erro");
                    }
                }, "getRegId");
            }
        }.execute();
    }

    //==============================================================================================
    // Mensagens

    public static ArrayList<Mensagem> carregarListaMensagensBD() {
        return AppController.getmInstance().getMessageDataSource().getListaMensagen();
    }

    public static ArrayList<Mensagem> carregarListaMensagensEspacoBD(String nidEspaco) {
        return AppController.getmInstance().getMessageSpaceDataSource().getListaMensagens(nidEspaco);
    }

    // vai buscar as mensagens do utilizador, guarda-as na BD local e devolve a lista guardada
    public static void actualizarListaMensagens(final MensagensListener listener) {
        // The listener gets exactly one callback. That is success or error after storing, or error
        // if the list request itself fails.
        DatabaseHandler.getListaMensagens(new JSONArrayListener() {
            @Override
            public void onResponse(JSONArray response) {
                final ArrayList<MensagemJSON> lista = ParserHandler.parseListaMensagens(response);

                // as conversas sao mostradas com o espaco guardado: buscar os que ainda nao existem
                final ArrayList<String> nidsNovos = new ArrayList<>();
                // Collects each distinct space nid not yet in local storage. The contains() check
                // keeps duplicates out, so each space is requested once.
                for (MensagemJSON m : lista) {
                    if (!nidsNovos.contains(m.getSpaceNid())
                            && !AppController.getmInstance().getSpaceDataSource().existeEspacoNid(m.getSpaceNid())) {
                        nidsNovos.add(m.getSpaceNid());
                    }
                }

                // A one-element array acts as a mutable counter that the anonymous listeners can
                // decrement; it counts outstanding space requests. Example: three new nids start
                // it at 3, and the third response, success or error alike, brings it to 0 and
                // triggers the save.
                final int[] emFalta = {nidsNovos.size()};
                // With nothing to fetch, the loop below does not run, so the list is saved right
                // away.
                if (emFalta[0] == 0) {
                    guardarListaMensagens(lista, listener);
                }
                for (String nid : nidsNovos) {
                    DatabaseHandler.getSpaceInfo(nid, new JSONObjectListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Local local = ParserHandler.parseEspaco(response);
                            // The image download starts only when parsing gave a space and
                            // createSpace returned true.
                            if (local != null && AppController.getmInstance().getSpaceDataSource().createSpace(local, false)) {
                                DownloadImageLocalTask task = new DownloadImageLocalTask();
                                task.setContext(AppController.getmInstance().getApplicationContext());
                                task.execute(local);
                            }
                            // Decremented on success and on error alike, so one failed space still
                            // lets the list be saved.
                            if (--emFalta[0] == 0) {
                                guardarListaMensagens(lista, listener);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (--emFalta[0] == 0) {
                                guardarListaMensagens(lista, listener);
                            }
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A server failure is reported with the error's string form, and nothing is
                // stored.
                listener.mensagensActualizadasError(String.valueOf(error));
            }
        });
    }

    private static void guardarListaMensagens(ArrayList<MensagemJSON> lista, MensagensListener listener) {
        // On success the listener receives the list read back from local storage, not the parsed
        // one.
        if (AppController.getmInstance().getMessageDataSource().inserirListaMensagens(lista)) {
            listener.mensagensActualizadasSuccess(carregarListaMensagensBD());
        } else {
            listener.mensagensActualizadasError("erro bd");
        }
    }

    // vai buscar as mensagens de um espaco do utilizador, guarda-as na BD local e devolve a lista guardada
    public static void actualizarListaMensagensEspaco(final String nidEspaco, final MensagensListener listener) {
        DatabaseHandler.getSpaceMessages(nidEspaco, new JSONArrayListener() {
            @Override
            public void onResponse(JSONArray response) {
                // Stores the parsed space messages, then returns only that space's messages read
                // back from storage.
                if (AppController.getmInstance().getMessageSpaceDataSource().createMessages(ParserHandler.parseListaMensagensEspaco(response))) {
                    listener.mensagensActualizadasSuccess(carregarListaMensagensEspacoBD(nidEspaco));
                } else {
                    listener.mensagensActualizadasError("erro bd");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.mensagensActualizadasError(String.valueOf(error));
            }
        });
    }

    //==============================================================================================
    // Ecras

    public static void openIntent(Activity activity, Intent intent, int animacaoEntrada, int animacaoSaida) {
        activity.startActivity(intent);
        // The transition override must follow startActivity to apply to this launch.
        activity.overridePendingTransition(animacaoEntrada, animacaoSaida);
    }

    // a lista de conversas; com um espaco, abre logo a conversa com ele
    public static void abrirMensagens(Activity activity, Local local) {
        Intent intent = new Intent(activity, MensagensActivity.class);
        // Without a space, only the conversation list opens, and the extra is left out entirely
        // rather than set to null.
        if (local != null) {
            intent.putExtra(MensagensActivity.EXTRA_LOCAL, local);
        }
        openIntent(activity, intent, R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public static void abrirIniciarSessaoOuCriarConta(Activity activity, boolean criarConta) {
        Intent intent = new Intent(activity, IniciarSessaoActivity.class);
        intent.putExtra(IniciarSessaoActivity.EXTRA_CRIAR_CONTA, criarConta);
        openIntent(activity, intent, R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public static ProgressDialog createRingProgressDialog(Context context, String titulo, String mensagem) {
        CustomRingDialog dialog = new CustomRingDialog(context);
        dialog.setTitle(titulo);
        dialog.setMessage(mensagem);
        dialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static ProgressDialog createRingProgressDialogNoText(Context context) {
        // Passes a null title, so only the wait message is shown.
        return createRingProgressDialog(context, null, context.getString(R.string.por_favor_aguarde));
    }

    public static float dp2px(Context context, int dp) {
        // Scales by screen density, e.g. 16 dp at density 2.0 is 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // a imagem ocupa a largura do ecra, menos o espaco indicado (dp), na proporcao 16:9
    public static void setImagemTamanhoRoteiros(Context context, ImageView imageView, int espacoRetirar) {
        // Uses the same sizing as a free-hour view.
        setHoraLivreTamanhoRoteiros(context, imageView, espacoRetirar);
    }

    // a hora livre ocupa o mesmo que a imagem de um espaco
    public static void setHoraLivreTamanhoRoteiros(Context context, View view, int espacoRetirar) {
        // Example: a 1080 px wide screen with 16 dp removed at density 3 gives 1080 - 48 = 1032
        // px, so height = 1032 * 9 / 16 = 580 px after integer division. Only the height is set,
        // and the view must already have layout params.
        int largura = context.getResources().getDisplayMetrics().widthPixels - (int) dp2px(context, espacoRetirar);
        view.getLayoutParams().height = largura * 9 / 16;
    }

    // a action bar dos ecras: voltar e o titulo, sobre fundo transparente
    public static void setupActionBar(final Activity activity, CharSequence titulo) {
        ActionBar actionBar = activity.getActionBar();
        // Title, logo, up and home are all turned off, so the inflated custom view is the bar's
        // only content.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ViewGroup v = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.actionbar_custom, null);
        // The back image delegates to onBackPressed, so the activity's own back handling applies.
        v.findViewById(R.id.custom_actionbar_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ((TextView) v.findViewById(R.id.custom_actionbar_textView)).setText(titulo);

        actionBar.setCustomView(v, layoutParams);
        // ColorDrawable(0) is fully transparent.
        actionBar.setBackgroundDrawable(new ColorDrawable(0));
    }

    public static void openUrl(Activity activity, String url) {
        // Opens the URI in whatever app handles ACTION_VIEW for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // esconde o progresso quando a imagem chega; em erro mostra a imagem indicada
    public static Callback createPictureCallBack(final Context context, final ImageView imageView, final ProgressBar progressBar,
                                                 final int imagemErro, final Transformation transformacao) {
        // Both outcomes hide the progress bar. On error, the given resource is loaded with the
        // same transformation, if any, as the remote image would have had.
        return new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                RequestCreator imagem = Picasso.with(context).load(imagemErro);
                if (transformacao != null) {
                    imagem.transform(transformacao);
                }
                imagem.into(imageView);
            }
        };
    }

    // aviso do proximo espaco do roteiro, com a app aberta
    public static void showNotificacaoLocal(final LocalInfo info, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.alerta_proximo_espaco, null);
        builder.setView(dialogLayout);
        // The dialog is created before its views are filled because the close listener needs this
        // reference to dismiss it.
        final AlertDialog alertDialog = builder.create();

        ((TextView) dialogLayout.findViewById(R.id.alerta_prox_espaco_tempo_textView))
                .setText(new SimpleDateFormat("HH:mm").format(info.getHora().getTime()));
        ((TextView) dialogLayout.findViewById(R.id.alerta_prox_espaco_nome_textView)).setText(info.getLocal().getNome());
        ((TextView) dialogLayout.findViewById(R.id.alerta_prox_espaco_morada_textView)).setText(info.getLocal().getMorada());

        View.OnClickListener fechar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        };
        dialogLayout.findViewById(R.id.alerta_proximo_espaco_fechar_imageView).setOnClickListener(fechar);
        // Tapping anywhere on the layout, not only the close icon, dismisses the dialog.
        dialogLayout.setOnClickListener(fechar);

        alertDialog.show();
    }

    //==============================================================================================
    // Localizacao e mapas

    // a ultima localizacao mais recente dos fornecedores activos; null quando nao ha (ou sem permissao)
    public static Location getLastKnownLocation(Context context) {
        // Checks each enabled provider and keeps the fix with the newest timestamp, e.g. a network
        // fix from 10:05 wins over a GPS fix from 10:00.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location ultima = null;
        try {
            for (String fornecedor : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(fornecedor);
                if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
                    ultima = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws, and this is reported as no location.
            return null;
        }
        return ultima;
    }

    public static boolean hasGpsModule(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Tells whether the device has a GPS provider at all, enabled or not, unlike isGPSEnable.
        return locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // os locais escolhidos do dia (sem as horas livres): os que ja passaram e o proximo de hoje
    public static ArrayList<MapaLocation> getMapaLocations(DiaRoteiro dia) {
        ArrayList<MapaLocation> locations = new ArrayList<>();
        GregorianCalendar agora = new GregorianCalendar();
        boolean temActual = false;
        for (Hora hora : dia.getHoras()) {
            LocalInfo info = hora.getLocalEscolhido();
            // Free-hour slots get no marker.
            if (info.getLocal().isHoraLivre()) {
                continue;
            }
            // A place is past when its time is before now. Only the first not-yet-past place that
            // falls today is current, and temActual blocks any later one. Example: at 14:00 today,
            // slots at 10:00, 15:00 and 18:00 give past, current and neither.
            boolean anterior = info.getHora().before(agora);
            boolean actual = !anterior && !temActual && isToday(info.getHora());
            temActual |= actual;
            locations.add(new MapaLocation(info.getLat(), info.getLon(), info.getLocal(), anterior, actual,
                    info.getImagemAccaoInterna(), info.getImagemAccaoURL(), info, null));
        }
        return locations;
    }

    // os espacos do aqui perto, na morada usada
    public static ArrayList<MapaLocation> getMapaLocations(ArrayList<AquiPertoInfo> lista) {
        ArrayList<MapaLocation> locations = new ArrayList<>();
        for (AquiPertoInfo info : lista) {
            // Uses the address on the street the search used, otherwise the space's first address.
            // A space with no addresses gets no marker.
            MoradaInfo morada = info.getLocal().getMoradaInfo(info.getRuaUsada());
            if (morada == null && !info.getLocal().getMoradas().isEmpty()) {
                morada = info.getLocal().getMoradas().get(0);
            }
            if (morada != null) {
                locations.add(new MapaLocation(morada.getLat(), morada.getLon(), info.getLocal(), false, false, null, null, null, info));
            }
        }
        return locations;
    }

    // desenha a vista (um marcador) num bitmap
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Sizes the view to its content, capped by the screen size, then lays it out at the origin
        // so draw() has bounds.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, ...) stops a view that measured zero from giving createBitmap a zero
        // dimension, which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void sendGoogleAnalyticsActionFiltros(ArrayList<Filtro> filtros) {
        GoogleAnalyticsUser user = AppController.getmInstance().getUserGoogleAnalitics();
        // Sends one event per selected filter, labelled with its tid and carrying the user's
        // custom dimension. Unselected filters send nothing.
        for (Filtro filtro : filtros) {
            if (filtro.isSelected()) {
                AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("UserAction")
                        .setAction("Filtro")
                        .setLabel(filtro.getTid())
                        .setCustomDimension(user.getId(), user.getCodigo())
                        .build());
            }
        }
    }

    //==============================================================================================
    // Roteiros

    // a posicao (na lista de dias e horas) do ultimo local escolhido que ja passou; -1 se nenhum
    public static int getPosicaoLocalActual(ArrayList<DiaRoteiro> dias) {
        GregorianCalendar agora = new GregorianCalendar();
        // Positions count each day as one row followed by its hours, as in a flattened list.
        // Example: day A with two hours and day B with one gives 0 (A), 1, 2, 3 (B), 4. If only
        // A's two hours have passed, the result is 2, the last position in list order whose time
        // is before now.
        int posicao = -1;
        int actual = -1;
        for (DiaRoteiro dia : dias) {
            posicao++;
            for (Hora hora : dia.getHoras()) {
                posicao++;
                if (hora.getLocalEscolhido().getHora().before(agora)) {
                    actual = posicao;
                }
            }
        }
        return actual;
    }

    static boolean temImagemPorDescarregar(String url, String interna) {
        // True when there is a remote URL but no stored copy; null and empty strings count alike.
        return url != null && !url.isEmpty() && (interna == null || interna.isEmpty());
    }

    // as imagens dos espacos e das accoes do roteiro que ainda nao estao guardadas
    public static int getTotalImagensDescarregar(Roteiro roteiro) {
        // Space images count once per nid even when a space appears in several slots. Action
        // images count for every possible place of every hour, not only the chosen one.
        ArrayList<String> espacos = new ArrayList<>();
        int total = 0;
        for (DiaRoteiro dia : roteiro.getDias()) {
            for (Hora hora : dia.getHoras()) {
                for (LocalInfo info : hora.getLocaisPossiveis()) {
                    Local local = info.getLocal();
                    if (temImagemPorDescarregar(local.getImagemUrl(), local.getImagemInterna()) && !espacos.contains(local.getNid())) {
                        espacos.add(local.getNid());
                        total++;
                    }
                    if (temImagemPorDescarregar(info.getImagemAccaoURL(), info.getImagemAccaoInterna())) {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    // torna o roteiro o activo: alarmes, sincronizacao e, com o ecra principal, mostra-o
    public static boolean activarRoteiro(Activity activity, Roteiro roteiro, MainActivity mainActivity) {
        // If the database does not activate the plan, nothing else changes and false is returned.
        if (!AppController.getmInstance().getPlanDataSource().activaPlano(roteiro.getId())) {
            return false;
        }
        // os alarmes seguem as escolhas guardadas, que podem ja nao ser as da copia recebida (editar o roteiro activo)
        Roteiro guardado = roteiro;
        // Cancels the alarms of any other itinerary still marked active, picks the stored copy
        // with this id, and marks only this id active. intValue() compares the Integer ids by
        // value, since == on Integer objects compares references outside the small cached range.
        for (Roteiro r : AppController.getmInstance().getRoteirosAgendados()) {
            if (r.isActivo() && r.getId().intValue() != roteiro.getId().intValue()) {
                deleteAllAlarmsForRoteiro(r, activity);
            }
            if (r.getId().intValue() == roteiro.getId().intValue()) {
                guardado = r;
            }
            r.setActivo(r.getId().intValue() == roteiro.getId().intValue());
        }
        // The passed copy's place alarms are cancelled before rescheduling, because its chosen
        // places may differ from the stored ones. Request codes are place ids, so a place dropped
        // from the plan would otherwise keep its alarm.
        deleteAllAlarmsForRoteiro(roteiro, activity);
        roteiro.setActivo(true);

        // anterior carries across day boundaries, so the first place of a day is measured against
        // the last place of the day before. Slots without an id get no alarm but still become
        // anterior.
        LocalInfo anterior = null;
        for (DiaRoteiro dia : guardado.getDias()) {
            for (Hora hora : dia.getHoras()) {
                LocalInfo info = hora.getLocalEscolhido();
                if (info.getId() != null) {
                    scheduleAlarmForEvent(info, anterior, activity, info.getId());
                }
                anterior = info;
            }
        }
        // The plan, arrival and review alarms use the passed copy's start and end dates.
        scheduleAlarmForPlan(roteiro.getDataInicio(), activity, roteiro.getId());
        setAlertaChegarLisboa(activity, roteiro.getDataInicio());
        criarAlarmesReview(roteiro.getDataFim(), activity);

        AppController.getmInstance().syncInfoRoteiros();

        // Without the main screen (null), only the stored state and alarms change.
        if (mainActivity != null) {
            mainActivity.activarRoteiro(roteiro.getId());
            mainActivity.mostrarRoteiro(roteiro);
        }
        return true;
    }

    //==============================================================================================
    // Alarmes

    private static final String ALARME_LOCAL = "welmevan.com.lisboacool.ALARME_LOCAL";
    /**
     * The action strings also keep PendingIntents apart: intents with different actions do not
     * match, so equal request ids under different actions do not replace each other.
     */
    private static final String ALARME_PLANO = "welmevan.com.lisboacool.ALARME_PLANO";
    private static final String ALARME_REVIEW = "welmevan.com.lisboacool.ALARME_REVIEW";
    /**
     * Both use request code 0. They stay separate because their intents differ in action and
     * target class.
     */
    private static final int ID_ALARME_REVIEW = 0;
    private static final int ID_ALERTA_LISBOA = 0;
    /**
     * Place alarms fire this many minutes before the visit.
     */
    private static final int MINUTOS_ANTES_DO_LOCAL = 30;
    private static final int HORAS_DEPOIS_DO_FIM = 2;

    private static PendingIntent alarme(Context context, String accao, int id, LocalInfo info) {
        // AlarmReciever gets a type derived from the action: local, plan start, or anything else
        // as feedback. FLAG_UPDATE_CURRENT keeps one PendingIntent per action and id and replaces
        // its extras, so rebuilding it with the same action and id is how cancelar reaches the
        // scheduled alarm.
        Intent intent = new Intent(context, AlarmReciever.class);
        intent.setAction(accao);
        intent.putExtra(AlarmReciever.ALARM_TYPE, accao.equals(ALARME_LOCAL) ? AlarmReciever.ALARM_TYPE_LOCAL
                : accao.equals(ALARME_PLANO) ? AlarmReciever.ALARM_TYPE_INIT_PLAN : AlarmReciever.ALARM_TYPE_FEEDBACK);
        if (info != null) {
            intent.putExtra(AlarmReciever.LOCAL_INFO, info);
        }
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void agendar(Context context, long quando, PendingIntent pendingIntent) {
        // Times already past are skipped rather than firing at once.
        if (quando > System.currentTimeMillis()) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, quando, pendingIntent);
        }
    }

    private static void cancelar(Context context, PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // Removes the alarm, then invalidates the PendingIntent itself.
        pendingIntent.cancel();
    }

    // antes de cada local escolhido (nunca antes de acabar o anterior); as horas livres nao tem alarme
    public static void scheduleAlarmForEvent(LocalInfo info, LocalInfo anterior, Context context, int id) {
        if (info.getLocal().isHoraLivre()) {
            return;
        }
        // Example: a visit at 15:00 gives 14:30. If the previous place started at 14:00 with a
        // 45-minute visit, the later 14:45 wins.
        long quando = info.getHora().getTimeInMillis() - TimeUnit.MINUTES.toMillis(MINUTOS_ANTES_DO_LOCAL);
        if (anterior != null && !anterior.getLocal().isHoraLivre()) {
            quando = Math.max(quando, anterior.getHora().getTimeInMillis() + TimeUnit.MINUTES.toMillis(anterior.getVisitTime()));
        }
        // The min caps the alarm at the visit time, so a previous visit that runs past 15:00 still
        // fires at 15:00.
        agendar(context, Math.min(quando, info.getHora().getTimeInMillis()), alarme(context, ALARME_LOCAL, id, info));
    }

    // na vespera do inicio do roteiro
    public static void scheduleAlarmForPlan(GregorianCalendar inicio, Context context, int id) {
        // Fires one day before the start. When the start is less than a day away, that time is
        // past and agendar skips it.
        agendar(context, inicio.getTimeInMillis() - TimeUnit.DAYS.toMillis(1), alarme(context, ALARME_PLANO, id, null));
    }

    // a avaliacao, depois do fim do roteiro
    public static void criarAlarmesReview(GregorianCalendar fim, Context context) {
        // Fires two hours after the end. The fixed id means a newer itinerary's review alarm
        // replaces the older one.
        agendar(context, fim.getTimeInMillis() + TimeUnit.HOURS.toMillis(HORAS_DEPOIS_DO_FIM), alarme(context, ALARME_REVIEW, ID_ALARME_REVIEW, null));
    }

    public static void apagaAlarmesReview(Context context) {
        // Rebuilds the matching PendingIntent to cancel it; it does not need to have been
        // scheduled.
        cancelar(context, alarme(context, ALARME_REVIEW, ID_ALARME_REVIEW, null));
    }

    private static PendingIntent alertaLisboa(Context context) {
        // Targets ProximityIntentReceiver explicitly and tags the broadcast as the Lisbon alarm
        // type.
        Intent intent = new Intent(AppController.ACTION_PROXIMITY_ALERT);
        intent.setClass(context, ProximityIntentReceiver.class);
        intent.putExtra(ProximityIntentReceiver.EXTRA_TIPO_ALARME, ProximityIntentReceiver.TIPO_ALARME_LISBOA);
        return PendingIntent.getBroadcast(context, ID_ALERTA_LISBOA, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // avisa quando o utilizador chega a Lisboa, ate ao fim do primeiro dia do roteiro
    public static void setAlertaChegarLisboa(Context context, GregorianCalendar inicio) {
        // The alert lasts until 24 hours after the start, measured from now. Example: a start
        // three hours away gives 27 hours. A start more than a day ago gives no alert.
        long validade = inicio.getTimeInMillis() + TimeUnit.DAYS.toMillis(1) - System.currentTimeMillis();
        if (validade <= 0) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The centre and radius come from AppController's constants.
            locationManager.addProximityAlert(AppController.latitudeLisboa, AppController.longitudeLisboa, AppController.raioLisboa,
                    validade, alertaLisboa(context));
        } catch (SecurityException e) {
            Log.d("setAlertaChegarLisboa", "sem permissao de localizacao");
        }
    }

    public static void deleteAllAlarmsForRoteiro(Roteiro roteiro, Context context) {
        // Each place alarm is rebuilt with the same action and id it was scheduled with, so the
        // cancel matches it. Slots without an id were never scheduled.
        for (DiaRoteiro dia : roteiro.getDias()) {
            for (Hora hora : dia.getHoras()) {
                LocalInfo info = hora.getLocalEscolhido();
                if (info.getId() != null) {
                    cancelar(context, alarme(context, ALARME_LOCAL, info.getId(), info));
                }
            }
        }
        cancelar(context, alarme(context, ALARME_PLANO, roteiro.getId(), null));
        // a avaliacao e o alerta de chegada sao so do roteiro activo
        if (!roteiro.isActivo()) {
            return;
        }
        apagaAlarmesReview(context);
        // Without location permission, removing the alert throws; this is logged and ignored.
        try {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeProximityAlert(alertaLisboa(context));
        } catch (SecurityException e) {
            Log.d("deleteAllAlarms", "sem permissao de localizacao");
        }
    }
}
