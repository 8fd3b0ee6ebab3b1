/*
 * Pages through a gallery built from a list of image paths or URLs, one page per string.
 * instantiateItem inflates a page and passes its views to setImagemTamanho. That method sizes the
 * ImageView and picks the source. The port flag then chooses between a fitted, cropped image and
 * an unscaled one that gets zoom support once loading ends.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.utils.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EspacoGaleriaAdapter extends PagerAdapter {

    // Context
    Context context;

    /**
     * Passed unchanged to Utils.setImagemTamanhoRoteiros for every page. It defaults to 0 but is
     * always set by the constructor.
     */
    private int espacoRetirarImagem = 0;

    /**
     * Holds only the attacher made last. Each landscape page that finishes loading replaces it.
     */
    PhotoViewAttacher mAttacher;

    // Image paths or URLs
    private ArrayList<String> imagens;
    /**
     * True means fit and center-crop. False loads the image at its own size and attaches
     * PhotoViewAttacher afterwards.
     */
    private boolean port;

    // Constructor
    public EspacoGaleriaAdapter(Context context, ArrayList<String> imagens, boolean port,int espacoRetirarImagem) {
        this.context = context;
        this.imagens = imagens;
        this.port = port;
        this.espacoRetirarImagem = espacoRetirarImagem;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every page is inflated anew, and no page view is reused.
        View v = inflater.inflate(R.layout.galeria_pager_layout, null);
        setImagemTamanho(imagens.get(position), (ImageView)v.findViewById(R.id.imageView), (ProgressBar)v.findViewById(R.id.progressBar));
        container.addView(v, 0);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    /**
     * Sizing runs before the load, so fit() in portrait scales to the size that was just set. A
     * null or empty path falls back to the placeholder drawable.
     */
    public void setImagemTamanho(String caminhoImagem, ImageView imageView, ProgressBar progressBar)
    {

        boolean temImagem = (caminhoImagem != null && !caminhoImagem.isEmpty());

        Utils.setImagemTamanhoRoteiros(context, imageView, espacoRetirarImagem);

        RequestCreator picassoLoadPicture;

        if(temImagem)
        {
            progressBar.setVisibility(View.VISIBLE);

            if (caminhoImagem.contains("http")) {
                picassoLoadPicture = Picasso.with(context).load(caminhoImagem);
            } else {
                picassoLoadPicture = Picasso.with(context).load(new File(caminhoImagem));
            }

        }
        else
        {
            // The progress bar is not shown on this path, but the callback still hides it.
            picassoLoadPicture = Picasso.with(context).load(R.drawable.sem_imagem);

        }

        // Both branches attach the same kind of callback, so the progress bar is hidden whether
        // the load works or fails.
        if(port)
            picassoLoadPicture.fit().centerCrop().into(imageView, createPictureCallBack(imageView, progressBar));
        else
            picassoLoadPicture.into(imageView, createPictureCallBack(imageView, progressBar));
    }

    /**
     * On error, the placeholder is loaded with no callback, so a failing placeholder cannot start
     * another round. Zoom is attached in landscape on both outcomes.
     */
    private Callback createPictureCallBack(final ImageView img, final ProgressBar progressBar){

        return new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);

                // If image is in landscape mode then it enables ZOOM
                if(!port)
                    mAttacher = new PhotoViewAttacher(img);
            }

            @Override
            public void onError() {
                Picasso.with(context).load(R.drawable.sem_imagem).into(img);

                // If image is in landscape mode then it enables ZOOM
                if(!port)
                    mAttacher = new PhotoViewAttacher(img);
                progressBar.setVisibility(View.GONE);
            }
        };
    }
}
