/*
 * Pages through the possible places of one Hora, one LocalInfo per page. Each page is inflated and
 * sized, then shows either a free-hour block or an image block. The image block can carry a
 * reservation-warning icon. Its picture comes from the first non-empty source in this order: the
 * action's internal file, the action URL, the local's internal file, the local URL, then the
 * placeholder. Tapping an image page opens EspacoActivity with the local, its info and the image's
 * on-screen position and size, with no transition animation.
 */
package welmevan.com.lisboacool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import welmevan.com.lisboacool.EspacoActivity;
import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.Local;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.utils.TipoEspaco;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class LocaisAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<LocalInfo> locais;

    public LocaisAdapter(Context c, Hora hora) {
        context = c;
        // Page count and page content both come from this list.
        locais = hora.getLocaisPossiveis();
    }

    public int getCount() {
        return locais.size();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root from local_layout must be a LinearLayout, or this cast throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }


    public Object instantiateItem(final ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against container with attachToRoot false keeps its layout params. The view is
        // added to the container at the end of this method.
        View itemView = inflater.inflate(R.layout.local_layout,
                container, false);

        // Both sizing helpers, for the image and for the free-hour block, get the same value, 40.
        Utils.setImagemTamanhoRoteiros(context,(ImageView)itemView.findViewById(R.id.local_imagem_imageView),40);

        Utils.setHoraLivreTamanhoRoteiros(context,itemView.findViewById(R.id.local_hora_livre),40);

        LocalInfo localInfo = locais.get(position);
        final Local local = localInfo.getLocal();

        ((TextView)itemView.findViewById(R.id.local_nome_textView)).setText(local.getNome());

        // On a free-hour page, no image is loaded and no tag or click listener is set, so taps do
        // nothing.
        if(local.isHoraLivre()) {
            itemView.findViewById(R.id.local_imagem_relativeLayout).setVisibility(View.GONE);
            itemView.findViewById(R.id.local_hora_livre).setVisibility(View.VISIBLE);
        }else
        {
            itemView.findViewById(R.id.local_hora_livre).setVisibility(View.GONE);
            itemView.findViewById(R.id.local_imagem_relativeLayout).setVisibility(View.VISIBLE);

            final ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.local_imagem_progressBar);

            // The icon shows only when the warning flag is set and the category passes
            // isTipoAcaoReserva. Otherwise it is hidden.
            if(localInfo.isShowWarningReservation()) {
                if(TipoEspaco.isTipoAcaoReserva(localInfo.getCategoriaEspaco())) {
                    itemView.findViewById(R.id.local_reserva_imageView).setVisibility(View.VISIBLE);
                    // The category is stored on the icon itself, so the listener reads it from the
                    // clicked view instead of closing over localInfo.
                    itemView.findViewById(R.id.local_reserva_imageView).setTag(localInfo.getCategoriaEspaco());
                    itemView.findViewById(R.id.local_reserva_imageView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A category that passes isTipoAcaoAlmoco shows the almoco warning.
                            // Any other category shows the jantar warning.
                            Toast.makeText(context, TipoEspaco.isTipoAcaoAlmoco((String)v.getTag())
                                    ? R.string.reserva_aviso_almoco
                                    : R.string.reserva_aviso_jantar, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    itemView.findViewById(R.id.local_reserva_imageView).setVisibility(View.GONE);
                }
            }else {
                itemView.findViewById(R.id.local_reserva_imageView).setVisibility(View.GONE);
            }

            // The action images come before the local's own images. For example, if the action's
            // internal path is empty but its URL is set, the URL loads and the local's images are
            // ignored.
            if (localInfo.getImagemAccaoInterna() != null && !localInfo.getImagemAccaoInterna().isEmpty()) {
                progress.setVisibility(View.VISIBLE);

                Picasso.with(context).load(new File(localInfo.getImagemAccaoInterna())).fit().centerCrop().into((ImageView) itemView.findViewById(R.id.local_imagem_imageView),
                        Utils.createPictureCallBack(context, (ImageView) itemView.findViewById(R.id.local_imagem_imageView), progress, R.drawable.sem_imagem, null));
            }
            else if (localInfo.getImagemAccaoURL() != null && !localInfo.getImagemAccaoURL().isEmpty()) {
                progress.setVisibility(View.VISIBLE);

                Picasso.with(context).load(localInfo.getImagemAccaoURL()).fit().centerCrop().into((ImageView) itemView.findViewById(R.id.local_imagem_imageView),
                        Utils.createPictureCallBack(context, (ImageView) itemView.findViewById(R.id.local_imagem_imageView), progress, R.drawable.sem_imagem, null));
            }
            else {
                // The local's internal file is used only when neither action source is set.
                if (local.getImagemInterna() != null && !local.getImagemInterna().isEmpty()) {
                    progress.setVisibility(View.VISIBLE);

                    Picasso.with(context).load(new File(local.getImagemInterna())).fit().centerCrop().into((ImageView) itemView.findViewById(R.id.local_imagem_imageView),
                            Utils.createPictureCallBack(context, (ImageView) itemView.findViewById(R.id.local_imagem_imageView), progress, R.drawable.sem_imagem, null));
                } else {
                    if (local.getImagemUrl() != null && !local.getImagemUrl().isEmpty()) {
                        progress.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(local.getImagemUrl()).fit().centerCrop().into((ImageView) itemView.findViewById(R.id.local_imagem_imageView),
                                Utils.createPictureCallBack(context, (ImageView) itemView.findViewById(R.id.local_imagem_imageView), progress, R.drawable.sem_imagem, null));
                    } else {
                        // With no source at all, no callback is passed and the progress bar is
                        // hidden right away.
                        progress.setVisibility(View.GONE);
                        Picasso.with(context).load(R.drawable.sem_imagem).fit().centerCrop().into((ImageView) itemView.findViewById(R.id.local_imagem_imageView));
                    }
                }
            }

            // The tag lets the listener get the LocalInfo back from the clicked view.
            itemView.setTag(localInfo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LocalInfo localInfo = (LocalInfo)v.getTag();
                    // Opens nothing for a free-hour local or a category that passes isVerJogo.
                    if(!localInfo.getLocal().isHoraLivre() && !TipoEspaco.isVerJogo(localInfo.getCategoriaEspaco())) {
                        Intent intent = new Intent(context, EspacoActivity.class);
                        intent.putExtra(EspacoActivity.EXTRA_LOCAL, localInfo.getLocal());
                        // -1 is sent as the route id.
                        intent.putExtra(EspacoActivity.EXTRA_ROTEIRO_ID,-1);
                        intent.putExtra(EspacoActivity.EXTRA_LOCAL_INFO, localInfo);

                        // getLocationOnScreen fills index 0 with x and index 1 with y. These
                        // become the left and top extras.
                        int[] screenLocation = new int[2];

                        v.findViewById(R.id.local_imagem_imageView).getLocationOnScreen(screenLocation);

                        intent.putExtra(EspacoActivity.EXTRA_LEFT, screenLocation[0]);
                        intent.putExtra(EspacoActivity.EXTRA_TOP, screenLocation[1]);
                        intent.putExtra(EspacoActivity.EXTRA_WIDTH,v.findViewById(R.id.local_imagem_imageView).getWidth());
                        intent.putExtra(EspacoActivity.EXTRA_HEIGHT,v.findViewById(R.id.local_imagem_imageView).getHeight());

                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0,0);
                    }
                }
            });
        }

        // Added without an index, so the page goes after the container's existing children.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
