package welmevan.com.lisboacool.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import welmevan.com.lisboacool.R;

/**
 * O slideshow do resumo: a imagem passa mais devagar do que a pagina e o nome desvanece.
 */
public class CustomPageTransformerResumo implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages fully off screen are left untouched.
        if (position <= -1 || position >= 1) {
            return;
        }
        // Width 1000 at position -0.4 shifts the image by +200, so it moves at half the page's
        // speed.
        page.findViewById(R.id.imageView).setTranslationX(-position * page.getWidth() / 2);
        page.findViewById(R.id.local_nome_resumo_pager_textView).setAlpha(1 - Math.abs(position));
    }
}
