/*
 * Replacement for daimajia's AndroidSwipeLayout (not served here): a small working swipe layout with the
 * members that Lisboa Cool calls. Its first child is the bottom view, its last the surface; dragging the
 * surface to the left past a third of the bottom's width opens it, anything less closes it again; a tap on
 * a closed row is the list's item click.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    private float inicioX;
    private boolean arrastar;
    private final int minimo;

    /**
     * Only this two-argument constructor exists in this stub, so the layout can be inflated from
     * XML but not built from a Context alone, unlike the library, which also has one- and
     * three-argument constructors.
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minimo = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View superficie() {
        return getChildAt(getChildCount() - 1);
    }

    private int larguraFundo() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public Status getOpenStatus() {
        float x = superficie().getTranslationX();
        if (x == 0) {
            return Status.Close;
        }
        return -x >= larguraFundo() ? Status.Open : Status.Middle;
    }

    public void open() {
        superficie().animate().translationX(-larguraFundo());
    }

    public void close() {
        superficie().animate().translationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            inicioX = ev.getX();
            arrastar = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - inicioX) > minimo) {
            arrastar = true;
        }
        return arrastar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                inicioX = ev.getX();
                arrastar = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                arrastar |= Math.abs(ev.getX() - inicioX) > minimo;
                // The surface only slides left, by translationX, and stays between minus the
                // bottom's width and zero; the library also supports other drag edges.
                float deslocamento = Math.min(0, Math.max(-larguraFundo(), ev.getX() - inicioX));
                superficie().setTranslationX(deslocamento);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!arrastar && ev.getActionMasked() == MotionEvent.ACTION_UP && getOpenStatus() == Status.Close) {
                    clicarLinha();
                } else if (-superficie().getTranslationX() > larguraFundo() / 3f) {
                    open();
                } else {
                    close();
                }
                arrastar = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void clicarLinha() {
        ViewParent pai = getParent();
        if (pai instanceof AdapterView) {
            AdapterView<?> lista = (AdapterView<?>) pai;
            int posicao = lista.getPositionForView(this);
            if (posicao != AdapterView.INVALID_POSITION) {
                lista.performItemClick(this, posicao, lista.getItemIdAtPosition(posicao));
            }
        }
    }
}
