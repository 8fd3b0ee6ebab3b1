package welmevan.com.lisboacool.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import welmevan.com.lisboacool.R;

/**
 * Os slides beta: a imagem passa mais devagar do que a pagina e os textos desvanecem.
 */
public class CustomPageTransformerBeta implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages fully off screen keep their last values.
        if (position <= -1 || position >= 1) {
            return;
        }
        // Moves the image against the page by half its offset. Width 1000 at position 0.5 shifts
        // it by -250.
        page.findViewById(R.id.slide_beta_imageView).setTranslationX(-position * page.getWidth() / 2);
        // 1 when centred, 0.5 when half off, 0 at the edge.
        float alpha = 1 - Math.abs(position);
        page.findViewById(R.id.slide_beta_textView).setAlpha(alpha);
        page.findViewById(R.id.slide_beta_textView2).setAlpha(alpha);
    }
}
