/*
 * Shows a fixed set of slides in a ViewPager. Each page is inflated from pager_layout and gets the
 * slide's drawable and text directly, with no loading step. Pages are their own key objects, added
 * to the container when created and removed when destroyed.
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
import welmevan.com.lisboacool.model.ImagemSlide;

import com.facebook.CallbackManager;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    // Context
    private Context context;

    // Slides to show
    private ArrayList<ImagemSlide> imagens;
    private CallbackManager callbackManager;

    // Constructor
    public ImagePagerAdapter(Context context, ArrayList<ImagemSlide> imagens, CallbackManager callbackManager) {
        this.context = context;
        this.imagens = imagens;
        this.callbackManager = callbackManager;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison matches pages to
        // their keys.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root layout_* attributes are ignored.
        View v = inflater.inflate(R.layout.pager_layout, null);

        // The drawable comes ready from the slide. Nothing is fetched or decoded here.
        ImagemSlide slide = imagens.get(position);

        ((ImageView)v.findViewById(R.id.slide_imageView)).setImageDrawable(slide.getImagem());
        ((TextView)v.findViewById(R.id.slide_textView)).setText(slide.getTextoImagem());


        container.addView(v, 0);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem added for this position.
        container.removeView((View) object);
    }
}
