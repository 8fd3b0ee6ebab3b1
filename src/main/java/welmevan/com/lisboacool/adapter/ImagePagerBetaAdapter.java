/*
 * Pages through ImagemSlideBeta slides. Each page is inflated from pager_layout_beta and shows the
 * slide's drawable plus two text lines. Pages are their own key objects: each is added to the
 * container when created and removed when destroyed.
 */
package welmevan.com.lisboacool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import welmevan.com.lisboacool.R;
import welmevan.com.lisboacool.model.ImagemSlideBeta;

import java.util.ArrayList;

public class ImagePagerBetaAdapter extends PagerAdapter {

    // Context
    private Context context;

    // Slides to show
    private ArrayList<ImagemSlideBeta> imagens;

    // Constructor
    public ImagePagerBetaAdapter(Context context, ArrayList<ImagemSlideBeta> imagens) {
        this.context = context;
        this.imagens = imagens;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches on identity because the page view is returned as its own key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means the layout's root layout_* attributes are ignored.
        View v = inflater.inflate(R.layout.pager_layout_beta, null);

        // The slide supplies the drawable and both texts, so nothing loads asynchronously.
        ImagemSlideBeta slide = imagens.get(position);

        ((ImageView)v.findViewById(R.id.slide_beta_imageView)).setImageDrawable(slide.getImagem());
        ((TextView)v.findViewById(R.id.slide_beta_textView)).setText(slide.getTextoImagem1());
        ((TextView)v.findViewById(R.id.slide_beta_textView2)).setText(slide.getTextoImagem2());

        // Added at child index 0 of the container.
        container.addView(v, 0);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view returned earlier by instantiateItem.
        container.removeView((View) object);
    }
}
