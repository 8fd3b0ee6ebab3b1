/*
 * Adds up vertical scroll in the direction that would change the controls' state and calls onHide
 * or onShow once it passes 20 pixels, flipping controlosVisiveis. While automatico is set, scroll
 * events are ignored. The flag clears when scrolling goes idle, and onStop runs then. Subclasses
 * supply the four callbacks.
 */
package welmevan.com.lisboacool.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Esconde os menus quando o utilizador desce a lista e mostra-os quando sobe; um deslocamento automatico
 * (ir para um dia) nao conta.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private static final int DISTANCIA_MINIMA = 20;

    private int distancia = 0;
    private boolean controlosVisiveis;
    private boolean automatico;

    public HidingScrollListener(boolean controlosVisiveis, boolean automatico) {
        this.controlosVisiveis = controlosVisiveis;
        this.automatico = automatico;
    }

    public void setAutomatico(boolean automatico) {
        this.automatico = automatico;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Clearing here limits an automatic scroll to suppressing events only until it stops.
            automatico = false;
            onStop();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (automatico) {
            return;
        }
        onUserScroll();
        // The check runs before dy is added, so the threshold acts one event late: dy values of 15
        // and 10 reach 25, and the hide happens on the next event.
        if (distancia > DISTANCIA_MINIMA && controlosVisiveis) {
            onHide();
            controlosVisiveis = false;
            distancia = 0;
        } else if (distancia < -DISTANCIA_MINIMA && !controlosVisiveis) {
            onShow();
            controlosVisiveis = true;
            distancia = 0;
        }
        // Only movement toward a change is added; reversing direction leaves the total as it is
        // instead of resetting it.
        if ((controlosVisiveis && dy > 0) || (!controlosVisiveis && dy < 0)) {
            distancia += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();

    public abstract void onStop();

    public abstract void onUserScroll();
}
