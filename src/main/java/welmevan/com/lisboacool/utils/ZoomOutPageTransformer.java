/*
 * Shrinks and fades ViewPager pages as they move off centre, using only the page position.
 */
package welmevan.com.lisboacool.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * As opcoes de cada hora: a pagina que sai encolhe e desvanece.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float ESCALA_MINIMA = 0.85f;
    private static final float ALFA_MINIMO = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one width away are hidden.
        if (position < -1 || position > 1) {
            page.setAlpha(0);
            return;
        }
        // Scale falls with distance but never below 0.85: position 0.1 gives 0.9, and 0.5 gives
        // 0.85.
        float escala = Math.max(ESCALA_MINIMA, 1 - Math.abs(position));
        float margemVertical = page.getHeight() * (1 - escala) / 2;
        float margemHorizontal = page.getWidth() * (1 - escala) / 2;
        page.setTranslationX(position < 0 ? margemHorizontal - margemVertical / 2 : -margemHorizontal + margemVertical / 2);
        page.setScaleX(escala);
        page.setScaleY(escala);
        // Alpha maps scale 0.85..1 onto 0.5..1, so scale 0.9 gives 0.5 + 0.05/0.15 × 0.5 ≈ 0.67.
        page.setAlpha(ALFA_MINIMO + (escala - ESCALA_MINIMA) / (1 - ESCALA_MINIMA) * (1 - ALFA_MINIMO));
    }
}
