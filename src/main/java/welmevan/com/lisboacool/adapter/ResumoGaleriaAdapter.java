/*
 * Pager adapter that shows one page per itinerary stop that is not a free hour, in day order and
 * then hour order, each with its picture and place name. The constructor flattens the Roteiro into
 * espacos once. instantiateItem inflates a page, sizes and loads its picture through
 * setImagemTamanho, adds it to the container and returns it. destroyItem removes that same view,
 * and isViewFromObject works because each page view is its own key object.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.DiaRoteiro;
import welmevan.com.lisboacool.model.Hora;
import welmevan.com.lisboacool.model.LocalInfo;
import welmevan.com.lisboacool.model.Roteiro;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class ResumoGaleriaAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<LocalInfo> espacos;

    /**
     * Passed unchanged to Utils.setImagemTamanhoRoteiros for every page picture.
     */
    private int espacoRetirarImagem = 0;


    public ResumoGaleriaAdapter(Context context, Roteiro roteiro, int espacoRetirarImagem) {
        this.context = context;
        this.espacos = new ArrayList<>();


        for (DiaRoteiro diaRoteiro : roteiro.getDias()) {
            //dia
            for (Hora hora : diaRoteiro.getHoras()) {

                // Free hours are skipped, so pager positions do not match the itinerary's hour
                // positions. getItem(position) indexes this filtered list.
                if (!hora.getLocalEscolhido().getLocal().isHoraLivre()) {
                    espacos.add(hora.getLocalEscolhido());
                }
            }
        }

        this.espacoRetirarImagem = espacoRetirarImagem;
    }

    @Override
    public int getCount() {
        return espacos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public LocalInfo getItem(int position){
        return espacos.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated without a parent and attached afterwards through addView.
        itemView = inflater.inflate(R.layout.galeria_resumo_pager_layout, null);

        LocalInfo localInfo = espacos.get(position);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

        setImagemTamanho(localInfo, imageView, progressBar);

        TextView local_nome_textView = (TextView) itemView.findViewById(R.id.local_nome_resumo_pager_textView);

        local_nome_textView.setText(localInfo.getLocal().getNome());


        container.addView(itemView, 0);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Chooses the action's local file, then the action URL, then the place's local file, then the
     * place URL, treating null and empty strings as absent. For example, if the action file is
     * empty and the action URL is set, the action URL is used.
     */
    public void setImagemTamanho(LocalInfo localInfo, ImageView imageView, ProgressBar progressBar) {

        String linkImage = null;

        //escolhe se a imagem é geral do local ou se a utilizada para esta ação
        if (localInfo != null && ((localInfo.getImagemAccaoInterna() != null && !localInfo.getImagemAccaoInterna().isEmpty()) || (localInfo.getImagemAccaoURL() != null && !localInfo.getImagemAccaoURL().isEmpty()))) {
            if(localInfo.getImagemAccaoInterna() != null && !localInfo.getImagemAccaoInterna().isEmpty()){
                linkImage = localInfo.getImagemAccaoInterna();
            }else{
                linkImage = localInfo.getImagemAccaoURL();
            }

        } else {
            //Não tem? vou buscar ao local
            if (localInfo.getLocal().getImagemInterna() != null && !localInfo.getLocal().getImagemInterna().isEmpty()) {
                linkImage = localInfo.getLocal().getImagemInterna();
            } else {
                linkImage = localInfo.getLocal().getImagemUrl();
            }
        }

        boolean temImagem = linkImage != null && !linkImage.isEmpty();

        Utils.setImagemTamanhoRoteiros(context, imageView, espacoRetirarImagem);

        RequestCreator requestCreator = null;
        if (temImagem) {
            progressBar.setVisibility(View.VISIBLE);
            // Any link containing "http" loads as a URL, and anything else loads as a file path.
            // The path-or-URL choice therefore depends on the string itself, not on which field it
            // came from.
            if(linkImage.contains("http")){
                requestCreator = Picasso.with(context).load(linkImage);
            }else{
                requestCreator = Picasso.with(context).load(new File(linkImage));
            }

        } else {
            // Without a link, the placeholder is loaded and the progress bar is left as it is.
            requestCreator = Picasso.with(context).load(R.drawable.sem_imagem);
        }

        requestCreator.fit().centerCrop().into(imageView, createPictureCallBack(imageView, progressBar));
    }

    /**
     * Both outcomes hide the progress bar, and a failed load replaces the picture with the
     * placeholder.
     */
    private Callback createPictureCallBack(final ImageView img, final ProgressBar progressBar) {
        return new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                Picasso.with(context).load(R.drawable.sem_imagem).into(img);
                progressBar.setVisibility(View.GONE);
            }
        };
    }
}
