/*
 * Slides a view in or out by animating its bottom margin between margem minus the open height and
 * margem, following the animation's progress. The open height is read from the view's tag, which
 * must hold an Integer, and the layout params must be MarginLayoutParams.
 */
package welmevan.com.lisboacool.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Abre (tipo 0) ou fecha (tipo 1) uma vista a deslizar pela margem de baixo. A altura aberta, com a margem,
 * esta na tag da vista.
 */
public class ExpandCollapseAnimation extends Animation {

    private static final int ABRIR = 0;

    private View view;
    private ViewGroup.MarginLayoutParams layoutParams;
    private int tipo;
    private int total;
    private int margem;

    public ExpandCollapseAnimation(View view, int tipo, int margem) {
        this.view = view;
        this.tipo = tipo;
        this.margem = margem;
        // The cast fails if the tag is missing or is not an Integer.
        total = (Integer) view.getTag();
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (tipo == ABRIR) {
            // With tag 300 and margem 16, opening starts at -284 and ends at 16.
            layoutParams.bottomMargin = margem - total;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // At half time with total 300 the shift is 150, which gives -134 both when opening and
        // when closing.
        int deslocamento = (int) (total * interpolatedTime);
        layoutParams.bottomMargin = tipo == ABRIR ? margem - total + deslocamento : margem - deslocamento;
        // The view is hidden only at the end, so it stays visible while it slides.
        if (tipo != ABRIR && interpolatedTime >= 1.0f) {
            view.setVisibility(View.GONE);
        }
        // A margin change only takes effect after a new layout pass.
        view.requestLayout();
    }
}
