/*
 * Animation listener that, when an animation ends, posts a SwapViews runnable with the same flag
 * and both images onto imagem1's queue; start and repeat do nothing.
 */
package welmevan.com.lisboacool.utils;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * No fim de meia volta, troca as duas imagens e completa a volta (SwapViews).
 */
public class DisplayNextView implements Animation.AnimationListener {

    private final boolean primeiraVista;
    private final ImageView imagem1;
    private final ImageView imagem2;

    public DisplayNextView(boolean primeiraVista, ImageView imagem1, ImageView imagem2) {
        this.primeiraVista = primeiraVista;
        this.imagem1 = imagem1;
        this.imagem2 = imagem2;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting rather than running inline defers the swap until the current animation callback
        // has returned.
        imagem1.post(new SwapViews(primeiraVista, imagem1, imagem2));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
