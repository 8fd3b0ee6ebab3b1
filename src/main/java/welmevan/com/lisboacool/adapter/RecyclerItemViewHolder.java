/*
 * Binds one itinerary stop (a LocalInfo inside a Roteiro) into a RecyclerView row and opens that
 * place's detail screen when the row is tapped. newInstance looks up each child view once and
 * passes them to the constructor, which keeps them in final fields and registers the holder as the
 * row's click listener. setLocal must run before a tap has any effect, because it stores the
 * LocalInfo and Roteiro that onClick later reads. setLocal also fills the time, name, category
 * icon and picture, and can wire up a feedback radio group that saves the choice and sends an
 * analytics event. setUltimoEspacoExtra and setLinhaFimEspaco toggle trailing decorations
 * separately from setLocal.
 */
package welmevan.com.lisboacool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.EspacoActivity;
import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.application.AppController;
import welmevan.com.lisboacool.model.GoogleAnalyticsUser;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.TipoEspaco;
import welmevan.com.lisboacool.utils.Utils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.DateFormat;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView item_roteiro_final_tipo_espaco_imageView;
    private final TextView local_hora_textView;
    private final ImageView local_imagem_imageView;
    private final TextView local_nome_textView;
    private final View local_hora_livre;
    private final View local_imagem_relativeLayout;
    private final RadioGroup feedBack_radiogroup;
    private final View espaco_final_criar;
    private final View linha_fim_espaco;
    private final ProgressBar local_imagem_progressBar;
    private final View feedBack_linearLayout;
    private final View linear_layout_final_item;
    private final View mensagem_hora_livre_textView;
    private final View feedback_pos_radio;
    private final View feedback_neg_radio;
    private final View local_reserva_imageView;

    /**
     * Set once in the constructor and reused for every bind of this recycled holder.
     */
    private Picasso picasso;
    private Context context;

    /**
     * Both stay null until setLocal runs, and onClick checks localInfo for null before it reads
     * either one.
     */
    private LocalInfo localInfo;
    private Roteiro roteiro;

    /**
     * Read from the application singleton when the holder is created, so every row formats hours
     * the same way.
     */
    private DateFormat horaFormato = AppController.getmInstance().hourFormat;

    public RecyclerItemViewHolder(Context context, View rootView, ImageView item_roteiro_final_tipo_espaco_imageView, TextView local_hora_textView,
                                  ImageView local_imagem_imageView, ProgressBar local_imagem_progressBar, TextView local_nome_textView, View local_imagem_relativeLayout,
                                  View local_hora_livre, View feedBack_linearLayout, RadioGroup feedBack_radiogroup, View linear_layout_final_item,
                                  View espaco_final_criar, View mensagem_hora_livre_textView, View linha_fim_espaco, View feedback_pos_radio, View feedback_neg_radio,
                                  View local_reserva_imageView) {
        super(rootView);
        this.item_roteiro_final_tipo_espaco_imageView = item_roteiro_final_tipo_espaco_imageView;
        this.local_hora_textView = local_hora_textView;
        this.local_imagem_imageView = local_imagem_imageView;
        this.local_imagem_progressBar = local_imagem_progressBar;
        this.local_nome_textView = local_nome_textView;

        this.local_imagem_relativeLayout = local_imagem_relativeLayout;
        this.local_hora_livre = local_hora_livre;
        this.feedBack_linearLayout = feedBack_linearLayout;
        this.feedBack_radiogroup = feedBack_radiogroup;
        this.linear_layout_final_item = linear_layout_final_item;
        this.espaco_final_criar = espaco_final_criar;
        this.mensagem_hora_livre_textView = mensagem_hora_livre_textView;
        this.linha_fim_espaco = linha_fim_espaco;
        this.feedback_pos_radio = feedback_pos_radio;
        this.feedback_neg_radio = feedback_neg_radio;
        this.local_reserva_imageView = local_reserva_imageView;

        this.context = context;

        picasso = Picasso.with(context);

        // The whole row is the click target, but onClick does nothing until setLocal has stored a
        // LocalInfo.
        rootView.setOnClickListener(this);
    }

    /**
     * Resolves each child by id before building the holder. The methods here call into these views
     * without null checks, so the inflated layout must contain every one of these ids.
     */
    public static RecyclerItemViewHolder newInstance(Context context, View rootView) {

        TextView local_hora_textView = (TextView) rootView.findViewById(R.id.local_hora_textView);
        ImageView item_roteiro_final_tipo_espaco_imageView = (ImageView) rootView.findViewById(R.id.item_roteiro_final_tipo_espaco_imageView);
        ImageView local_imagem_imageView = (ImageView) rootView.findViewById(R.id.local_imagem_imageView);
        ProgressBar local_imagem_progressBar = (ProgressBar) rootView.findViewById(R.id.local_imagem_progressBar);
        TextView local_nome_textView = (TextView) rootView.findViewById(R.id.local_nome_textView);
        View local_imagem_relativeLayout = rootView.findViewById(R.id.local_imagem_relativeLayout);
        View local_hora_livre = rootView.findViewById(R.id.local_hora_livre);
        View feedBack_linearLayout = rootView.findViewById(R.id.feedBack_linearLayout);
        RadioGroup feedBack_radiogroup = (RadioGroup) rootView.findViewById(R.id.feedBack_radiogroup);
        View linear_layout_final_item = rootView.findViewById(R.id.linear_layout_final_item);
        View espaco_final_criar = rootView.findViewById(R.id.espaco_final_criar);
        View mensagem_hora_livre_textView = rootView.findViewById(R.id.mensagem_hora_livre_textView);
        View linha_fim_espaco = rootView.findViewById(R.id.linha_fim_espaco);
        View feedback_pos_radio = rootView.findViewById(R.id.feedback_pos_radio);
        View feedback_neg_radio = rootView.findViewById(R.id.feedback_neg_radio);
        View local_reserva_imageView = rootView.findViewById(R.id.local_reserva_imageView);


        RecyclerItemViewHolder viewHolder = new RecyclerItemViewHolder(context, rootView, item_roteiro_final_tipo_espaco_imageView, local_hora_textView, local_imagem_imageView, local_imagem_progressBar,
                local_nome_textView, local_imagem_relativeLayout, local_hora_livre, feedBack_linearLayout, feedBack_radiogroup, linear_layout_final_item,
                espaco_final_criar, mensagem_hora_livre_textView, linha_fim_espaco, feedback_pos_radio, feedback_neg_radio, local_reserva_imageView);

        return viewHolder;
    }

    /**
     * Called on each bind, so every view whose state varies is set on every path. If a branch
     * leaves a view untouched, the recycled row keeps whatever the previous item showed.
     */
    public void setLocal(LocalInfo localInfo, Roteiro roteiro, int pos, boolean mostrarFeedBack) {
        this.localInfo = localInfo;
        this.roteiro = roteiro;

        Local local = localInfo.getLocal();
        // The row position is kept as a tag on this layout so anything holding the view can tell
        // which item it belongs to.
        linear_layout_final_item.setTag(pos);

        // The old picture is cleared and any pending Picasso load on this ImageView is cancelled.
        // Without this, a slow load started for an earlier item could finish into this recycled
        // row.
        local_imagem_imageView.setImageDrawable(null);
        picasso.cancelRequest(local_imagem_imageView);

        // A result of -1 means no action name. For example, with an hour format that gives
        // "13:00", the text is just "13:00" for -1, and otherwise "13:00 - " followed by that
        // string resource.
        int idNomeAccao = TipoEspaco.getNomeAccaoId(localInfo.getCategoriaEspaco());

        local_nome_textView.setText(local.getNome());
        local_hora_textView.setText(horaFormato.format(localInfo.getHora().getTime()) + (idNomeAccao != -1 ? " - " + context.getString(idNomeAccao) : ""));

        // Free-hour stops hide the picture block and show the free-hour view with its message
        // hidden. No picture load is started in this case.
        if (local.isHoraLivre()) {
            local_imagem_relativeLayout.setVisibility(View.GONE);
            local_hora_livre.setVisibility(View.VISIBLE);
            mensagem_hora_livre_textView.setVisibility(View.GONE);
        } else {
            local_hora_livre.setVisibility(View.GONE);

            // The reservation icon appears only when the warning flag is set and the category is a
            // reservation type. Both other paths hide it, so a recycled row never keeps an icon
            // from a previous item.
            if (localInfo.isShowWarningReservation()) {
                if (TipoEspaco.isTipoAcaoReserva(localInfo.getCategoriaEspaco())) {

                    local_reserva_imageView.setVisibility(View.VISIBLE);
                    // The category travels as the view's tag so the listener reads it at click
                    // time. Lunch categories show the lunch warning, and every other category
                    // shows the dinner one.
                    local_reserva_imageView.setTag(localInfo.getCategoriaEspaco());
                    local_reserva_imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(context, TipoEspaco.isTipoAcaoAlmoco((String) view.getTag()) ? R.string.reserva_aviso_almoco : R.string.reserva_aviso_jantar, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    local_reserva_imageView.setVisibility(View.GONE);
                }
            } else {
                local_reserva_imageView.setVisibility(View.GONE);
            }

            // Picture source priority is the action's local file, then the action URL, then the
            // place's local file, then the place URL, then a placeholder. Null and empty strings
            // both count as absent. For example, with an action URL and a place file both set, the
            // action URL wins.
            if (localInfo.getImagemAccaoInterna() != null && !localInfo.getImagemAccaoInterna().isEmpty()) {
                local_imagem_progressBar.setVisibility(View.VISIBLE);
                // fit() waits until the ImageView is measured and resizes to its bounds, and
                // centerCrop fills it without distortion.
                picasso.load(new File(localInfo.getImagemAccaoInterna())).fit().centerCrop().into(local_imagem_imageView, Utils.createPictureCallBack(context, local_imagem_imageView, local_imagem_progressBar, R.drawable.sem_imagem, null));
            } else if (localInfo.getImagemAccaoURL() != null && !localInfo.getImagemAccaoURL().isEmpty()) {
                picasso.load(localInfo.getImagemAccaoURL()).fit().centerCrop().into(local_imagem_imageView, Utils.createPictureCallBack(context, local_imagem_imageView, local_imagem_progressBar, R.drawable.sem_imagem, null));
            } else if (local.getImagemInterna() != null && !local.getImagemInterna().isEmpty()) {
                local_imagem_progressBar.setVisibility(View.VISIBLE);
                picasso.load(new File(local.getImagemInterna())).fit().centerCrop().into(local_imagem_imageView, Utils.createPictureCallBack(context, local_imagem_imageView, local_imagem_progressBar, R.drawable.sem_imagem, null));
            } else if (local.getImagemUrl() != null && !local.getImagemUrl().isEmpty()) {
                picasso.load(local.getImagemUrl()).fit().centerCrop().into(local_imagem_imageView, Utils.createPictureCallBack(context, local_imagem_imageView, local_imagem_progressBar, R.drawable.sem_imagem, null));
            } else {
                // With no source at all, the progress bar is hidden and the placeholder is loaded
                // without a callback.
                local_imagem_progressBar.setVisibility(View.GONE);
                picasso.load(R.drawable.sem_imagem).fit().centerCrop().into(local_imagem_imageView);
            }
            local_imagem_relativeLayout.setVisibility(View.VISIBLE);
            local_hora_livre.setVisibility(View.GONE);
        }


        // The category icon is set on every bind, free hours included.
        this.item_roteiro_final_tipo_espaco_imageView.setImageResource(TipoEspaco.getImagemEspaco(localInfo.getCategoriaEspaco()));


        if (!mostrarFeedBack) {
            this.feedBack_linearLayout.setVisibility(View.GONE);
        } else {
            this.feedBack_linearLayout.setVisibility(View.VISIBLE);
            // The LocalInfo is stored on the group under R.id.tag_elemento, and the listener reads
            // it back from the tag. A recycled group therefore always updates the item it
            // currently shows.
            this.feedBack_radiogroup.setTag(R.id.tag_elemento, localInfo);
            // The listener is detached before the saved state is restored. Otherwise check() would
            // fire onCheckedChanged, rewriting the database and sending another analytics event on
            // every bind.
            feedBack_radiogroup.setOnCheckedChangeListener(null);
            // The feedback is a three-state Boolean: null clears the group, true checks the
            // positive radio and false checks the negative one.
            if (localInfo.getFeedBackPos() != null) {
                if (localInfo.getFeedBackPos()) {
                    feedBack_radiogroup.check(R.id.feedback_pos_radio);
                } else {
                    feedBack_radiogroup.check(R.id.feedback_neg_radio);
                }
            } else {
                feedBack_radiogroup.clearCheck();
            }

            feedBack_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    LocalInfo localInfo1 = (LocalInfo) radioGroup.getTag(R.id.tag_elemento);

                    // Any checked id other than the positive radio counts as negative feedback.
                    boolean positivoSelecionado = (i == R.id.feedback_pos_radio);

                    // The in-memory LocalInfo is updated first, so rebinding this item shows the
                    // new choice. The same value is then saved under the item's id.
                    localInfo1.setFeedBackPos(positivoSelecionado);

                    //Actualizar na BD
                    AppController.getmInstance().getVisitDataSource().actualizaFeedBack(localInfo1.getId(), positivoSelecionado);

                    // Both branches send a "UserAction" event with value 1, labelled with the
                    // place's nid and tagged with the analytics user's custom dimension. The
                    // positive branch pulses its radio before sending, and the negative branch
                    // pulses after.
                    if (positivoSelecionado) {
                        YoYo.with(Techniques.Pulse).duration(300).playOn(feedback_pos_radio);

                        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
                        AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("UserAction")
                                .setAction("ReviewEspacoPos")
                                .setLabel(localInfo1.getLocal().getNid())
                                .setValue(1)
                                .setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).build());
                    } else {
                        GoogleAnalyticsUser userGoogleAnalitics = AppController.getmInstance().getUserGoogleAnalitics();
                        AppController.getmInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("UserAction")
                                .setAction("ReviewEspacoNeg")
                                .setLabel(localInfo1.getLocal().getNid())
                                .setValue(1)
                                .setCustomDimension(userGoogleAnalitics.getId(), userGoogleAnalitics.getCodigo()).build());

                        YoYo.with(Techniques.Pulse).duration(300).playOn(feedback_neg_radio);

                    }
                }
            });
        }
    }

    /**
     * Returns the same picture view whose position and size onClick sends to the detail screen.
     */
    public ImageView getLocal_imagem_imageView() {
        return local_imagem_imageView;
    }

    public View getLocal_hora_livre() {
        return local_hora_livre;
    }

    /**
     * Free hours and the categories TipoEspaco.isVerJogo accepts are ignored. Any other place
     * opens EspacoActivity with the place, the itinerary id, the full LocalInfo and the chat flag
     * set to true.
     */
    @Override
    public void onClick(View v) {

        if (localInfo != null) {

            Local localClick = localInfo.getLocal();

            //horas livres e jogos não abrem o detalhe do espaço
            if (!localClick.isHoraLivre() && !TipoEspaco.isVerJogo(localInfo.getCategoriaEspaco())) {
                // Local and LocalInfo are put in as extras, so both types must be Serializable or
                // Parcelable.
                Intent myIntent = new Intent(context, EspacoActivity.class);
                myIntent.putExtra(EspacoActivity.EXTRA_LOCAL, localClick);
                myIntent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID, roteiro.getId());
                myIntent.putExtra(EspacoActivity.EXTRA_MOSTRAR_CHAT, true);
                myIntent.putExtra(EspacoActivity.EXTRA_LOCAL_INFO, localInfo);

                // getLocationOnScreen fills index 0 with x and index 1 with y. These, together
                // with the picture's width and height, give the detail screen the picture's
                // on-screen bounds.
                int[] screenLocation = new int[2];
                local_imagem_imageView.getLocationOnScreen(screenLocation);

                myIntent.putExtra(EspacoActivity.EXTRA_LEFT, screenLocation[0]);
                myIntent.putExtra(EspacoActivity.EXTRA_TOP, screenLocation[1]);
                myIntent.putExtra(EspacoActivity.EXTRA_WIDTH, local_imagem_imageView.getWidth());
                myIntent.putExtra(EspacoActivity.EXTRA_HEIGHT, local_imagem_imageView.getHeight());

                // The default activity transition is switched off with
                // overridePendingTransition(0, 0), which only applies when called right after
                // startActivity.
                context.startActivity(myIntent);

                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * GONE removes the trailing block from layout entirely, so rows that are not last take no
     * extra space.
     */
    public void setUltimoEspacoExtra(boolean isUltimo) {
        espaco_final_criar.setVisibility(isUltimo ? View.VISIBLE : View.GONE);
    }

    /**
     * This uses INVISIBLE instead of GONE, so a hidden line keeps its space and rows keep the same
     * height.
     */
    public void setLinhaFimEspaco(boolean show) {
        linha_fim_espaco.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
